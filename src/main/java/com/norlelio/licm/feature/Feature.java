package com.norlelio.licm.feature;

/**
 * Feature: one licensed feature, identified by its id
 *  
 */
public class Feature {

    private String id;
    private String name;

    public Feature(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }
}

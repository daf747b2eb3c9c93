package com.norlelio.licm.feature;

import java.util.ArrayList;
import java.util.List;

/**
 * Default implementation of FeatureSet, backed by a list
 *  
 */
public class DefaultFeatureSet implements FeatureSet {

    private List features = new ArrayList();

    public List getFeatures() {
        return features;
    }

    public void addFeature(Feature feature) {
        features.add(feature);
    }
}

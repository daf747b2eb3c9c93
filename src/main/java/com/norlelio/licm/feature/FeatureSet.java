package com.norlelio.licm.feature;

import java.util.List;

/**
 * Feature Set: the features of a license, in the order they were added
 *  
 */
public interface FeatureSet {

    List getFeatures();

    void addFeature(Feature feature);

}

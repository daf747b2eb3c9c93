/*
 * Reads entitlements from the entitlements.xml on the test classpath and expects the features of
 * the named entitlement, in file order, with an unknown name giving an empty set.
 */
package com.norlelio.licm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.norlelio.licm.feature.Feature;

import java.util.List;

import org.junit.Test;

public class EntitlementsConfigReaderTest {

    @Test
    public void readsFeaturesInFileOrder() {
        EntitlementsConfigReader.read("enterprise");
        List features = EntitlementsConfigReader.getFeatureSet().getFeatures();
        assertEquals(3, features.size());
        assertEquals("core", ((Feature) features.get(0)).getId());
        assertEquals("monitoring", ((Feature) features.get(1)).getId());
        assertEquals("clustering", ((Feature) features.get(2)).getId());
    }

    @Test
    public void unknownEntitlementGivesEmptySet() {
        // A known entitlement is read first, so an empty result shows the unknown name replaced
        // the earlier features instead of keeping them.
        EntitlementsConfigReader.read("standard");
        EntitlementsConfigReader.read("no-such-entitlement");
        assertTrue(EntitlementsConfigReader.getFeatureSet().getFeatures().isEmpty());
    }
}

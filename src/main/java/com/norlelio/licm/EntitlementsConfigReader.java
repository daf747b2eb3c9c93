/*
 * Finds the first entitlement element in the classpath resource entitlements.xml whose name
 * attribute matches the requested entitlement, and copies each of its feature elements, in
 * document order, into a new DefaultFeatureSet kept in one static field. read must run before
 * getFeatureSet gives anything useful, since the field starts as an empty set. Both methods lock
 * on the class, so getFeatureSet can't see a set that another thread's read is still filling. A
 * missing file, a parse failure or an unknown name is logged, not thrown, and leaves the set
 * empty.
 */
package com.norlelio.licm;

import com.norlelio.licm.feature.DefaultFeatureSet;
import com.norlelio.licm.feature.Feature;
import com.norlelio.licm.feature.FeatureSet;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads the features of a named entitlement from entitlements.xml on the classpath
 *  
 */
public final class EntitlementsConfigReader {

    private static final Logger logger = LoggerFactory.getLogger(EntitlementsConfigReader.class);

    private static final String ENTITLEMENTS_FILE = "/entitlements.xml";

    /**
     * State shared by every caller. Each read replaces it, so a set returned earlier is not
     * changed by later reads.
     */
    private static FeatureSet featureSet = new DefaultFeatureSet();

    private EntitlementsConfigReader() {}

    /**
     * Replaces the feature set with the features of the named entitlement, in file order. An
     * entitlement the file doesn't hold, or a file that can't be read, leaves the set empty.
     */
    public static synchronized void read(String entitlement) {
        // The field is replaced before anything can fail, so every early return leaves an empty
        // set rather than the previous entitlement's features.
        featureSet = new DefaultFeatureSet();
        boolean found = false;
        try {
            InputStream in = EntitlementsConfigReader.class.getResourceAsStream(ENTITLEMENTS_FILE);
            // getResourceAsStream gives null rather than throwing when the resource isn't on the
            // classpath.
            if (in == null) {
                logger.error("Couldn't find " + ENTITLEMENTS_FILE + "!");
                return;
            }
            Document document;
            try {
                document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
            } finally {
                in.close();
            }
            NodeList entitlements = document.getElementsByTagName("entitlement");
            // Once found is set the loop stops, so a later entitlement with the same name is
            // ignored.
            for (int i = 0; i < entitlements.getLength() && !found; i++) {
                Element element = (Element) entitlements.item(i);
                if (element.getAttribute("name").equals(entitlement)) {
                    found = true;
                    // getElementsByTagName searches all descendants in document order, so the file
                    // order of features carries into the set.
                    NodeList features = element.getElementsByTagName("feature");
                    for (int j = 0; j < features.getLength(); j++) {
                        Element feature = (Element) features.item(j);
                        featureSet.addFeature(new Feature(feature.getAttribute("id"),
                            feature.getAttribute("name")));
                    }
                }
            }
        } catch (Exception e) {
            // Parsing finishes before any feature is added, so a failure caught here leaves the
            // set empty.
            logger.error("Couldn't read " + ENTITLEMENTS_FILE + "!", e);
            return;
        }
        // Also reached when the file holds no entitlement elements at all.
        if (!found) {
            logger.error("Unknown entitlement - '" + entitlement + "'!");
        }
    }

    public static synchronized FeatureSet getFeatureSet() {
        return featureSet;
    }
}

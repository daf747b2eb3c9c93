/*
 * Runs the manager from LicenseManagementFactory against the user preferences node named by
 * TrueLicenseHelper.COM_NORLELIO_LICM, so each test reads and changes the stored "license" key and
 * that state outlasts the test. nextRun reads the same node through a new MulePreferencesFactory,
 * which loads from the files on disk, so its assertions check what was actually written. The last
 * test calls the helper's pack and unpack through reflection to check that a request survives
 * being turned into license content and back into a key.
 */
package com.norlelio.licm.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.norlelio.licm.EnterpriseLicenseKey;
import com.norlelio.licm.EnterpriseLicenseKeyRequest;
import com.norlelio.licm.LicenseKeyException;
import com.norlelio.licm.LicenseManagementFactory;
import com.norlelio.licm.LicenseManager;
import com.norlelio.licm.feature.Feature;
import com.norlelio.licm.pref.MulePreferencesFactory;

import de.schlichtherle.license.LicenseContent;

import java.lang.reflect.Method;
import java.util.Date;
import java.util.prefs.Preferences;

import org.junit.Before;
import org.junit.Test;

/**
 * Runs the license manager as LicenseManagementFactory joins it. No key store is part of the
 * source, so every check that needs one refuses.
 */
public class DefaultLicenseManagerTest {

    private LicenseManagementFactory factory = LicenseManagementFactory.getInstance();

    private LicenseManager manager;

    private Preferences preferences;

    @Before
    public void setUp() throws Exception {
        manager = factory.createLicenseManager(LicenseManagementFactory.MULE_EE);
        // Each test gets the node again because earlier tests may have changed its "license" key.
        preferences = Preferences.userRoot().node(TrueLicenseHelper.COM_NORLELIO_LICM);
    }

    private static Preferences nextRun() {
        // A new factory has no cached root, so the node is built afresh from prefs.properties and
        // shows only what was written to disk.
        return new MulePreferencesFactory().userRoot().node(TrueLicenseHelper.COM_NORLELIO_LICM);
    }

    /**
     * Builds a complete request with two features; only the contact name varies, which lets the
     * last test change the evaluation result.
     */
    private EnterpriseLicenseKeyRequest request(String contactName) throws Exception {
        EnterpriseLicenseKeyRequest request = factory.createLicenseRequest(LicenseManagementFactory.MULE_EE);
        request.setContactName(contactName);
        request.setContactCompany("Acme");
        request.setContactEmailAddress("jane@example.com");
        request.setContactTelephone("5551234");
        request.setContactCountry("US");
        request.setExpirationDate(new Date(1830297600000L));
        request.setLicenseKeyFile("target/acme.lic");
        request.addFeature(new Feature("core", "Core Runtime"));
        request.addFeature(new Feature("clustering", "Clustering"));
        return request;
    }

    @Test
    public void validateCleansStoredLicenseThenRefuses() {
        // Removing the key first makes the first validate run with nothing stored, whatever an
        // earlier test left.
        preferences.remove("license");
        try {
            manager.validate(LicenseManagementFactory.MULE_EE);
            fail("validated with nothing installed");
        } catch (LicenseKeyException e) {
            assertTrue(e instanceof InvalidLicenseKeyException);
        }

        // A stored value that holds a space, a newline and a tab.
        preferences.put("license", "ab c\nd\te");
        try {
            manager.validate(LicenseManagementFactory.MULE_EE);
            fail("validated a license without a key store");
        } catch (LicenseKeyException e) {
            assertTrue(e instanceof InvalidLicenseKeyException);
        }
        // Even though validation fails, validate is expected to have stored the value with all
        // whitespace removed: "ab c\nd\te" becomes "abcde".
        assertEquals("abcde", preferences.get("license", null));
    }

    @Test
    public void unInstallRemovesLicenseForNextRun() throws Exception {
        preferences.put("license", "abcd");
        preferences.put("kept", "yes");
        // The value put through the live node is already on disk before uninstall, so the later
        // null from nextRun shows uninstall removed it.
        assertEquals("abcd", nextRun().get("license", null));

        // Only "license" is expected to go; "kept" stays on disk.
        manager.unInstall();
        assertNull(preferences.get("license", null));
        assertNull(nextRun().get("license", null));
        assertEquals("yes", nextRun().get("kept", null));
    }

    @Test
    public void installRefuses() throws Exception {
        EnterpriseLicenseKey key = factory.createLicenseKey(LicenseManagementFactory.MULE_EE);
        key.setLicenseKeyFile("target/no-such.lic");
        try {
            manager.install(key);
            fail("installed a missing license file");
        } catch (LicenseKeyException e) {
            // An install refusal is expected to be a plain LicenseKeyException, distinct from the
            // InvalidLicenseKeyException that validate throws.
            assertFalse(e instanceof InvalidLicenseKeyException);
        }
        try {
            // A null key is expected to fail at once with an unchecked IllegalArgumentException
            // rather than a LicenseKeyException.
            manager.install(null);
            fail("installed a null key");
        } catch (IllegalArgumentException e) {
            assertEquals("Null license key!", e.getMessage());
        }
    }

    /**
     * Any subtype of LicenseKeyException thrown by create satisfies this.
     */
    @Test(expected = LicenseKeyException.class)
    public void createStopsAtKeyStore() throws Exception {
        manager.create(request("Jane Doe"));
    }

    @Test
    public void factoryRefusesNullType() throws Exception {
        // A request made for a product reports that product back from getProduct.
        assertEquals(LicenseManagementFactory.MULE_EE,
            factory.createLicenseRequest(LicenseManagementFactory.MULE_EE).getProduct());
        try {
            factory.createLicenseManager(null);
            fail("made a manager of no type");
        } catch (IllegalArgumentException e) {
            assertEquals("Missing license manager type!", e.getMessage());
        }
    }

    @Test
    public void verifiedContentIsRebuiltIntoKey() throws Exception {
        // The cast ties this test to the factory returning a DefaultLicenseManager.
        TrueLicenseHelper helper = ((DefaultLicenseManager) manager).getTrueLicenseHelper();
        Method unpack = TrueLicenseHelper.class.getDeclaredMethod("unpack", EnterpriseLicenseKeyRequest.class);
        Method pack = TrueLicenseHelper.class.getDeclaredMethod("pack", LicenseContent.class, String.class);
        // getDeclaredMethod matches the exact parameter types, and setAccessible lets the test
        // call these methods whatever their access.
        unpack.setAccessible(true);
        pack.setAccessible(true);

        EnterpriseLicenseKeyRequest request = request("Jane Doe");
        // unpack turns the request into license content and pack rebuilds a key for the product;
        // contact fields, expiration and feature order must survive, so index 1 is the second
        // feature added.
        LicenseContent content = (LicenseContent) unpack.invoke(helper, request);
        EnterpriseLicenseKey key = (EnterpriseLicenseKey) pack.invoke(helper, content,
            LicenseManagementFactory.MULE_EE);
        assertEquals("Jane Doe", key.getContactName());
        assertEquals("Acme", key.getContactCompany());
        assertEquals("jane@example.com", key.getContactEmailAddress());
        assertEquals("5551234", key.getContactTelephone());
        assertEquals("US", key.getContactCountry());
        assertEquals(request.getExpirationDate(), key.getExpirationDate());
        assertEquals(2, key.getFeatures().getFeatures().size());
        assertEquals("clustering", ((Feature) key.getFeatures().getFeatures().get(1)).getId());
        assertFalse(key.isEvaluation());

        content = (LicenseContent) unpack.invoke(helper, request("NorleLio Support"));
        key = (EnterpriseLicenseKey) pack.invoke(helper, content, LicenseManagementFactory.MULE_EE);
        // The only change from the first request is the contact name, which alone turns the
        // rebuilt key into an evaluation key.
        assertTrue(key.isEvaluation());
    }
}

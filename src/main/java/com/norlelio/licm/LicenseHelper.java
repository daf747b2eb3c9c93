package com.norlelio.licm;

/**
 * License Helper: the license key operations a LicenseManager delegates to
 *  
 */
public interface LicenseHelper {

    EnterpriseLicenseKey createLicenseKey(EnterpriseLicenseKeyRequest request) throws LicenseKeyException;

    void installLicenseKey(EnterpriseLicenseKey key) throws LicenseKeyException;

    void unInstallLicenseKey() throws LicenseKeyException;

    EnterpriseLicenseKey validateLicenseKey(String product) throws LicenseKeyException;

}

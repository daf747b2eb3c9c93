package com.norlelio.licm;

/**
 * License Manager: creates, installs, uninstalls and validates license keys
 *  
 */
public interface LicenseManager {

    EnterpriseLicenseKey create(EnterpriseLicenseKeyRequest request) throws LicenseKeyException;

    void install(EnterpriseLicenseKey key) throws LicenseKeyException;

    void unInstall() throws LicenseKeyException;

    EnterpriseLicenseKey validate(String product) throws LicenseKeyException;

}

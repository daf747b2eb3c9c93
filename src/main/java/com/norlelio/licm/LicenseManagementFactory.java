/*
 * Hands out a single factory instance and builds license managers, key requests and keys for a
 * type string. Each method checks only that the type is non-null, throwing
 * IllegalArgumentException otherwise, and then returns the default implementation. The request is
 * the only object that records the type, storing it as its product.
 */
package com.norlelio.licm;

import com.norlelio.licm.impl.DefaultLicenseKey;
import com.norlelio.licm.impl.DefaultLicenseKeyRequest;
import com.norlelio.licm.impl.DefaultLicenseManager;

/** 
 * LicenseManagementFactory 
 *  
 */
public final class LicenseManagementFactory {

    public static final String MULE_EE = "mule-ee";

    private static LicenseManagementFactory instance;

    private LicenseManagementFactory() {}

    /**
     * Synchronized so that concurrent first calls can't create two instances.
     */
    public static synchronized LicenseManagementFactory getInstance() {
        if(instance == null) {
            instance = new LicenseManagementFactory();
        }
        return instance;
    }
    
    /**
     * Any non-null value, recognized or not, yields a new DefaultLicenseManager.
     */
    public LicenseManager createLicenseManager(String licenseManagerType) throws LicenseKeyException {
        if(licenseManagerType == null) {
            throw new IllegalArgumentException("Missing license manager type!");
        }
        return new DefaultLicenseManager();
    }
    
    public EnterpriseLicenseKeyRequest createLicenseRequest(String licenseRequestType) throws LicenseKeyException {
        if(licenseRequestType == null) {
            throw new IllegalArgumentException("Missing license key request type!");
        }
        EnterpriseLicenseKeyRequest request = new DefaultLicenseKeyRequest();
        request.setProduct(licenseRequestType);
        return request;
    }
    
    public EnterpriseLicenseKey createLicenseKey(String licenseKeyType) throws LicenseKeyException {
        if(licenseKeyType == null) {
            throw new IllegalArgumentException("Missing license key type!");
        }
        return new DefaultLicenseKey();
    }
}

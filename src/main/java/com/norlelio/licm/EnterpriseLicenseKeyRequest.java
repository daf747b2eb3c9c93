package com.norlelio.licm;

/**
 * Enterprise License Key Request, from which a license key is created
 *  
 */
public interface EnterpriseLicenseKeyRequest extends EnterpriseLicense {

}

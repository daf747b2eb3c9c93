package com.norlelio.licm;

/**
 * Enterprise License Key, as created from a request or rebuilt from a verified license
 *  
 */
public interface EnterpriseLicenseKey extends EnterpriseLicense {

}

package com.norlelio.licm;

/**
 * License Key Exception: a license key operation failed
 *  
 */
public class LicenseKeyException extends Exception {

    private static final long serialVersionUID = 1L;

    public LicenseKeyException(Throwable cause) {
        super(cause);
    }
}

package com.norlelio.licm.impl;

import com.norlelio.licm.LicenseKeyException;

/**
 * Invalid License Key Exception: the installed license key could not be validated
 *  
 */
public class InvalidLicenseKeyException extends LicenseKeyException {

    private static final long serialVersionUID = 1L;

    public InvalidLicenseKeyException(Throwable cause) {
        super(cause);
    }
}

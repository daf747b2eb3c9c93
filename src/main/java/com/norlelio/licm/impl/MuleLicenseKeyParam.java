package com.norlelio.licm.impl;

import de.schlichtherle.license.CipherParam;
import de.schlichtherle.license.DefaultKeyStoreParam;
import de.schlichtherle.license.KeyStoreParam;
import de.schlichtherle.license.LicenseContent;
import de.schlichtherle.license.ftp.AbstractLicenseParam;

import java.util.prefs.Preferences;

/**
 * License parameters of both TrueLicense managers. The free trial key store is named so that the
 * manager accepts the parameters, but no free trial is ever granted.
 */
public final class MuleLicenseKeyParam extends AbstractLicenseParam {

    private static final int FTP_DAYS = 30;

    public MuleLicenseKeyParam(String subject, Preferences preferences,
        KeyStoreParam keyStoreParam, CipherParam cipherParam) {
        super(subject, preferences, keyStoreParam, new DefaultKeyStoreParam(TrueLicenseHelper.class,
            TrueLicenseHelper.PUBLIC_KEYSTORE, TrueLicenseHelper.EVAL_ALIAS,
            TrueLicenseHelper.STORE_PASSWORD, TrueLicenseHelper.KEY_PASSWORD), FTP_DAYS, cipherParam);
    }

    /**
     * Always false, so verifying with no license installed ends in NoLicenseInstalledException.
     */
    public boolean isFTPEligible() {
        return false;
    }

    public void removeFTPEligibility() {}

    public void ftpGranted(LicenseContent content) {}
}

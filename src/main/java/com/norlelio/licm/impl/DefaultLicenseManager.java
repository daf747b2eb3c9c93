/*
 * Checks arguments for null and passes create, install, uninstall and validate calls to one
 * TrueLicenseHelper owned by this manager. A null argument raises IllegalArgumentException before
 * the helper is reached. Failures from the helper surface as LicenseKeyException.
 */
package com.norlelio.licm.impl;

import com.norlelio.licm.EnterpriseLicenseKey;
import com.norlelio.licm.EnterpriseLicenseKeyRequest;
import com.norlelio.licm.LicenseKeyException;
import com.norlelio.licm.LicenseManager;

/** 
 * Default implementation of LicenseManager
 *  
 */
public final class DefaultLicenseManager  implements LicenseManager {
   
    private TrueLicenseHelper licHelper = new TrueLicenseHelper();

    /**
     * Returns the manager's own helper, so callers work with the same instance that the manager's
     * methods use.
     */
    public TrueLicenseHelper getTrueLicenseHelper() {
        return licHelper;
    }

    public EnterpriseLicenseKey create(EnterpriseLicenseKeyRequest request) throws LicenseKeyException { 
      if (request == null) {  
          throw new IllegalArgumentException("Null license request!");  
       }  
       return licHelper.createLicenseKey(request);
    }

    public void install(EnterpriseLicenseKey key) throws LicenseKeyException {
        if (key == null) {  
            throw new IllegalArgumentException("Null license key!");  
        }  
        licHelper.installLicenseKey(key);
    }

    /**
     * Takes no argument, so it delegates without any check.
     */
    public void unInstall() throws LicenseKeyException {
     licHelper.unInstallLicenseKey();
    }
    
    public EnterpriseLicenseKey validate(String product) throws LicenseKeyException {
        if(product == null) {
            throw new IllegalArgumentException("Null key type!");
        }
        return licHelper.validateLicenseKey(product);
    }

}

package com.norlelio.licm;

import com.norlelio.licm.feature.Feature;
import com.norlelio.licm.feature.FeatureSet;

import java.util.Date;

/**
 * Enterprise License  
 *  
 */
public interface EnterpriseLicense {
        
    /**
     * Implementations only store the file name; they neither open nor check the file.
     */
    void setLicenseKeyFile(String licenseFile);

    String getLicenseKeyFile();
    
    boolean isEvaluation();

    Date getExpirationDate();

    String getContactName();

    String getContactEmailAddress();

    String getContactTelephone();
    
    String getContactCompany();
    
    String getContactCountry();
    
    String getProduct();
    
    void setContactName(String contactName);
    
    void setContactCompany(String contactCompany);
    
    void setContactEmailAddress(String contactEmailAddress);
    
    void setContactCountry(String contactCountry);
    
    void setContactTelephone(String contactTelephone);
    
    void setProduct(String product);
    
    void setExpirationDate(Date expirationDate);
    
    /**
     * Implementations may ignore this value: DefaultLicenseKeyRequest discards it and always
     * reports false from isEvaluation.
     */
    void setEvaluation(boolean eval);
    
    /*
     * Returns the FeatureSet as defined in this Enterprise License
     */
    FeatureSet getFeatures();

    /*
     * Adds the given Feature to this Enterprise License
     * @param feature The Feature to be added to this License
     */
    void addFeature(Feature feature);


}

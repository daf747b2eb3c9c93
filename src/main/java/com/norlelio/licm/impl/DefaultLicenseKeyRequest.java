/*
 * Mutable carrier for the fields a key is created from: contact details, expiration date, product,
 * key file name and requested features. The factory sets the product when it creates the request,
 * and the generator fills in the rest before passing it to a license manager.
 */
package com.norlelio.licm.impl;

import com.norlelio.licm.EnterpriseLicenseKeyRequest;
import com.norlelio.licm.feature.DefaultFeatureSet;
import com.norlelio.licm.feature.Feature;
import com.norlelio.licm.feature.FeatureSet;

import java.util.Date;

/**
 * New License Key Request  
 *  
 */
public final class DefaultLicenseKeyRequest implements EnterpriseLicenseKeyRequest {
  
    private String contactEmailAddress;
    private String contactName;
    private String contactTelephone;
    private String contactCompany;
    private String contactCountry;
    private Date expirationDate;
    private String product;
    private String licenseKeyFile;
    /**
     * Starts empty for each request; features added through addFeature or through the set returned
     * by getFeatures end up in this one set.
     */
    private FeatureSet featureSet = new DefaultFeatureSet();
    
    public String getContactEmailAddress() {
        return contactEmailAddress;
    }

    public String getContactName() {
        return contactName;
    }

    public String getContactTelephone() {
        return contactTelephone;
    }

    public Date getExpirationDate() {
        return expirationDate;
    }
   
    public void setContactEmailAddress(String contactEmailAddress) {
        this.contactEmailAddress = contactEmailAddress;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public void setContactTelephone(String contactTelephone) {
        this.contactTelephone = contactTelephone;
    }

    public void setExpirationDate(Date expirationDate) {
        this.expirationDate = expirationDate;
    }

    public String getContactCompany() {
        return contactCompany;
    }

    public String getContactCountry() {
        return contactCountry;
    }

    public void setContactCompany(String contactCompany) {
        this.contactCompany = contactCompany;
    }

    public void setContactCountry(String contactCountry) {
        this.contactCountry = contactCountry;
    }

    public String getProduct() {
        return product;
    }

    public void setProduct(String product) {
        this.product = product;
    }
    
    public void setLicenseKeyFile(String licenseKeyFile) {
        this.licenseKeyFile = licenseKeyFile;
    }
    
    public String getLicenseKeyFile() {
        return licenseKeyFile;
    }

    /**
     * Always false, and setEvaluation below discards its argument, so a request of this class
     * never asks for an evaluation key.
     */
    public boolean isEvaluation() {
        return false;
    }

    public void setEvaluation(boolean eval) {}
    
        
    public FeatureSet getFeatures() {
        return featureSet;
    }

    public void addFeature(Feature feature) {
        featureSet.addFeature(feature);

    }
    
}

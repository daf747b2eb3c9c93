/*
 * Mutable in-memory license key holding the product, contact details, expiration date, evaluation
 * flag, key file name and a set of features. Setters and getters store and return fields without
 * any checks. toString renders all of it as one line for display.
 */
package com.norlelio.licm.impl;

import com.norlelio.licm.EnterpriseLicenseKey;
import com.norlelio.licm.feature.DefaultFeatureSet;
import com.norlelio.licm.feature.Feature;
import com.norlelio.licm.feature.FeatureSet;

import java.util.Date;
import java.util.Iterator;

/**
 * New License Key  
 *  
 */
public final class DefaultLicenseKey implements EnterpriseLicenseKey {

    private String licenseFile;
    private boolean evaluation;
    private Date expirationDate;
    private String contactName;
    private String contactEmailAddress;
    private String contactTelephone;
    private String contactCompany;
    private String contactCountry;
    private String product;
    /**
     * Each key starts with its own empty feature set; getFeatures returns this same instance, so
     * features added through it appear on the key.
     */
    private FeatureSet featureSet = new DefaultFeatureSet();

    public String getLicenseKeyFile() {
        return licenseFile;
    }


    public void setLicenseKeyFile(String licenseFile) {
        this.licenseFile = licenseFile;
    }
    
    public boolean isEvaluation() {
        return evaluation;
    }

    public Date getExpirationDate() {
        return expirationDate;
    }

    public String getContactName() {
        return contactName;
    }

    public String getContactEmailAddress() {
        return contactEmailAddress;
    }

    public String getContactTelephone() {
        return contactTelephone;
    }
    
    public String getContactCompany() {
        return contactCompany;
    }

    public String getContactCountry() {
        return contactCountry;
    }

    public void setEvaluation(boolean evaluation) {
        this.evaluation = evaluation;
    }

    public void setExpirationDate(Date expirationDate) {
        this.expirationDate = expirationDate;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public void setContactEmailAddress(String contactEmailAddress) {
        this.contactEmailAddress = contactEmailAddress;
    }

    public void setContactTelephone(String contactTelephone) {
        this.contactTelephone = contactTelephone;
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
    
    /**
     * Builds a comma-separated summary in which the license file is left out when null, while any
     * other unset field prints as null. Feature ids follow Entitlements = and are joined by commas
     * without spaces. Features with ids a and b give Entitlements = a,b, and an empty set leaves
     * the text ending after the equals sign.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
      if(licenseFile != null) {
        sb.append("License File = ").append(licenseFile).append(", ");
      }
      sb.append("Evaluation = ").append(evaluation).append(", ");
      sb.append("Expiration Date = ").append(expirationDate).append(", ");
      sb.append("Contact Name = ").append(contactName).append(", ");
      sb.append("Contact Email Address = ").append(contactEmailAddress).append(", ");
      sb.append("Contact Telephone = ").append(contactTelephone).append(", ");
      sb.append("Contact Company = ").append(contactCompany).append(", ");
      sb.append("Contact Country = ").append(contactCountry).append(", ");
      sb.append("Product = ").append(product).append(", ");
      sb.append("Entitlements = ");
      Iterator iterator = getFeatures().getFeatures().iterator();
      int count = 0;
      while (iterator.hasNext()) {
          // count is nonzero for every feature after the first, so a separator goes only between
          // ids and never before the first or after the last.
          if(count != 0) sb.append(",");
          Feature feature =  (Feature) iterator.next();
          sb.append(feature.getId());
          count++;
      }
      return new String(sb);
    }
    
    public FeatureSet getFeatures() {
        return featureSet;
    }

    /**
     * Delegates to the feature set, so duplicate handling is whatever that set does.
     */
    public void addFeature(Feature feature) {
        featureSet.addFeature(feature);

    }
  }

/*
 * Turns license requests into signed license files and reads installed licenses back into
 * EnterpriseLicenseKey objects. A private-key manager signs content built by unpack, while one
 * public-key manager, made in the constructor, installs, uninstalls and verifies licenses. Both
 * managers keep their data in the same user preferences node. The holder's contact details travel
 * as an X.500 distinguished name that getContactDetails writes and pack splits again by position.
 * Feature ids travel as one comma-joined string in the license's extra field.
 */
package com.norlelio.licm.impl;

import com.norlelio.licm.EnterpriseLicenseKey;
import com.norlelio.licm.EnterpriseLicenseKeyRequest;
import com.norlelio.licm.LicenseHelper;
import com.norlelio.licm.LicenseKeyException;
import com.norlelio.licm.LicenseManagementFactory;
import com.norlelio.licm.feature.Feature;

import de.schlichtherle.license.CipherParam;
import de.schlichtherle.license.DefaultCipherParam;
import de.schlichtherle.license.DefaultKeyStoreParam;
import de.schlichtherle.license.KeyStoreParam;
import de.schlichtherle.license.LicenseContent;
import de.schlichtherle.license.ftp.LicenseManager;
import de.schlichtherle.license.ftp.LicenseParam;
import de.schlichtherle.util.ObfuscatedString;

import java.io.File;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.prefs.Preferences;

import javax.security.auth.x500.X500Principal;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Creates, installs, removes and checks license keys. Keys are signed with the private key store
 * and verified with the public one. Both managers share one preferences node, COM_NORLELIO_LICM.
 */
public final class TrueLicenseHelper implements LicenseHelper {

    /**
     * Written as the consumer type of every license that unpack builds.
     */
    private static final String CONSUMER_TYPE_USER = "User";

    /**
     * Preferences path that both license managers use; installLicenseKey flushes this same node.
     */
    public static final String COM_NORLELIO_LICM = "/com/norlelio/licm";

    private static final Logger logger = LoggerFactory.getLogger(TrueLicenseHelper.class);

    // Obfuscated strings
    static final String LICENSE_FILENAME = new ObfuscatedString(
        new long[]{2567689666287027504L, 7571102930542246248L, 891622748666324148L}).toString();

    static final String EE_LICENSE_SUBJECT = new ObfuscatedString(
        new long[]{-3254803630658522186L, 4372668514193182718L, 2120109490415471982L,
            8255382039641265964L, 6727999851427064623L}).toString();

    private static final String TOKEN_EQUALS = "=";

    private static final String TOKEN_COMMA = ",";

    private static final String ISSUER_NAME = new ObfuscatedString(
        new long[]{2704688197150496879L, -2527711156313550070L, 5057411696480662388L}).toString();

    /**
     * Left empty, so the issuer name carries an OU attribute with no value.
     */
    private static final String ISSUER_ORG_UNIT = "";

    private static final String ISSUER_ORG = new ObfuscatedString(
        new long[]{-780151298978682376L, 3083042961914990977L, -4653250834363743035L}).toString();

    private static final String ISSUER_STATE = new ObfuscatedString(new long[]{-7595650996749030035L,
        8028113129664595791L}).toString();

    private static final String ISSUER_COUNTRY = new ObfuscatedString(new long[]{7913832245473866679L,
        11029016661882372L}).toString();

    // Default keystore locations
    static final String PUBLIC_KEYSTORE = new ObfuscatedString(
        new long[]{7705941984805823268L, -3579672483132657778L, 3159639124448009302L}).toString();

    private static final String PRIVATE_KEYSTORE = new ObfuscatedString(
        new long[]{7705941984805823268L, -3578816045345393778L, 418367546878349393L,
            -7933358811414542732L}).toString();

    private static final String ALIAS = new ObfuscatedString(new long[]{6191372810839210336L,
        8249895125876067117L}).toString();

    static final String EVAL_ALIAS = new ObfuscatedString(
        new long[]{-243190734359859638L, 6762427657292449438L, 5162874349276728161L}).toString();

    // Obfuscated key and store passwords
    static final String KEY_PASSWORD = new ObfuscatedString(
        new long[]{9014802640676881324L, -4376777182916986442L}).toString();

    static final String STORE_PASSWORD = new ObfuscatedString(
        new long[]{9014802640676881324L, -4376777182916986442L}).toString();

    static final String EVAL_MARKER_FILE = new ObfuscatedString(
        new long[]{-2126260494122954528L, -4154772698143024571L, -6712149154842436163L}).toString();

    static final String PREF_MULE_EVALUATION = new ObfuscatedString(
        new long[]{669395911307505858L, 5598302316042481220L, 1247997160028081142L}).toString();

    /**
     * Supplies the empty key object for a product name, both when creating and when validating.
     */
    private LicenseManagementFactory factory;

    /**
     * Made once in the constructor and shared by install, uninstall and validate. createLicenseKey
     * builds its own private manager on each call instead.
     */
    private LicenseManager publicManager;

    /**
     * Defaults to true; when false, installLicenseKey installs without flushing the preferences
     * node.
     */
    private boolean saveProperties = true;

    /**
     * Creates the helper with a license manager that verifies license keys against the
     * public key store.
     */
    public TrueLicenseHelper() {

        // Set before createLicenseManagerParameters asks for the first Preferences node, so the
        // JDK uses this factory when it chooses the preferences implementation.
        System.setProperty("java.util.prefs.PreferencesFactory",
            "com.norlelio.licm.pref.MulePreferencesFactory");

        LicenseParam publicManagerParameters = createLicenseManagerParameters(true);

        publicManager = new LicenseManager(publicManagerParameters);

        factory = LicenseManagementFactory.getInstance();
    }

    public EnterpriseLicenseKey createLicenseKey(EnterpriseLicenseKeyRequest request)
        throws LicenseKeyException {

        if (request == null) {
            throw new IllegalArgumentException("Missing license request!");
        }

        // Called outside the try block, so a factory LicenseKeyException reaches the caller as it
        // is, without the error log.
        EnterpriseLicenseKey key = factory.createLicenseKey(request.getProduct());

        try {

            // Signing needs the private key, so a separate manager is built from the private key
            // store.
            LicenseParam privateManagerParameters = createLicenseManagerParameters(false);
            LicenseManager privateManager = new LicenseManager(privateManagerParameters);

            LicenseContent content = unpack(request);

            File licenseFile = new File(request.getLicenseKeyFile());
            // Writes the signed content to the requested path, but the key stores only the last
            // name part; for example "/opt/keys/a.lic" is stored as "a.lic".
            privateManager.store(content, licenseFile);
            key.setLicenseKeyFile(licenseFile.getName());

            key.setEvaluation(false);
            key.setContactName(request.getContactName());
            key.setContactEmailAddress(request.getContactEmailAddress());
            key.setContactTelephone(request.getContactTelephone());
            key.setContactCompany(request.getContactCompany());
            key.setContactCountry(request.getContactCountry());
            key.setExpirationDate(request.getExpirationDate());

            // The returned key takes its features from the request directly and does not read them
            // back from the file just written.
            Iterator iterator = request.getFeatures().getFeatures().iterator();
            while (iterator.hasNext()) {
                Feature feature = (Feature) iterator.next();
                key.addFeature(feature);
            }

            return key;

        }
        catch (Exception e) {
            // Any failure while signing or writing is logged and rethrown as a LicenseKeyException
            // that wraps the cause.
            logger.error("Couldn't create license key!");
            throw new LicenseKeyException(e);
        }
    }

    public void installLicenseKey(EnterpriseLicenseKey key) throws LicenseKeyException {

        if (key == null) {
            throw new IllegalArgumentException("Missing license key!");
        }
        try {

            // Reads the file from the name stored in the key. Any error from the manager ends up
            // in the LicenseKeyException below.
            publicManager.install(new File(key.getLicenseKeyFile()));

            // Persist the license preferences
            if (saveProperties) {
                // Flushes the shared node so the installed license data reaches the backing store.
                Preferences preferences = Preferences.userRoot().node(COM_NORLELIO_LICM);
                preferences.flush();
            }

        }
        catch (Exception e) {
            logger.error("Couldn't install license key!");
            throw new LicenseKeyException(e);
        }

    }

    public void unInstallLicenseKey() throws LicenseKeyException {
        try {
            // Removes the license that the public manager installed. Any failure is logged and
            // rethrown as a LicenseKeyException.
            publicManager.uninstall();
        }
        catch (Exception e) {
            logger.error("Couldn't uninstall license key!");
            throw new LicenseKeyException(e);
        }
    }

    public EnterpriseLicenseKey validateLicenseKey(String product) throws InvalidLicenseKeyException {

        if (product == null) {
            throw new IllegalArgumentException("Missing key type!");
        }

        EnterpriseLicenseKey validLicenseKey = null;

        try {

            // Remove newlines and whitespace from the stored license data before
            // the license is validated
            String test = publicManager.getLicenseParam().getPreferences().get("license", null);
            // Checks the stored "license" value before verifying it. Newlines are removed whenever
            // one is present, and all whitespace is removed only when the original also holds a
            // space. For example "AB\nC D" becomes "ABCD", while "AB\tC" stays as it is.
            if (test != null) {
                String newtest = test;
                if (test.indexOf("\n") != -1) {
                    newtest = test.replaceAll("\n", "");
                }
                if (test.indexOf(" ") != -1) {
                    newtest = newtest.replaceAll("\\s", ""); // For matching white space
                }
                // The cleaned value is written back only when it differs from the stored one, so a
                // value that is already compact leaves the preferences untouched.
                if (newtest.compareToIgnoreCase(test) != 0) {
                    logger.debug("Applied license workaround");
                    publicManager.getLicenseParam().getPreferences().put("license", newtest);
                }
            }

            // Verifies the installed license with the public key and returns its content. Any
            // failure becomes an InvalidLicenseKeyException.
            LicenseContent content = publicManager.verify();

            validLicenseKey = pack(content, product);

        }
        catch (Exception e) {
            logger.error("Couldn't validate license key!");
            throw new InvalidLicenseKeyException(e);
        }
        return validLicenseKey;
    }

    public boolean isSaveProperties() {
        return saveProperties;
    }

    public void setSaveProperties(boolean saveProperties) {
        this.saveProperties = saveProperties;
    }

    /**
     * Rebuilds a key from verified content by taking holder fields at fixed positions: 0 name, 2
     * company, 3 email, 4 telephone, 5 country. Position 1 is the empty OU that getContactDetails
     * writes. The assertions only run when assertions are enabled.
     */
    private EnterpriseLicenseKey pack(LicenseContent content, String product) {

        assert content != null;
        assert product != null;

        EnterpriseLicenseKey key = null;

        try {
            key = factory.createLicenseKey(product);
        }
        catch (LicenseKeyException e) {
            logger.error("Invalid License Key type!");
            // An unknown product gives a null key, which validateLicenseKey passes on to its
            // caller.
            return key;
        }

        String distinguishedName = content.getHolder().getName();
        assert distinguishedName != null;

        // X500 Distinguished name consists of key value pairs separated by commas
        // Separate name value pairs
        String[] kvPairs = distinguishedName.split(TOKEN_COMMA);

        // Retrieve customer contact name from name/value pair ( Element 0 - Format = CN=<name> )
        String[] contactNameKV = kvPairs[0].split(TOKEN_EQUALS);
        String contactName = contactNameKV[1];
        key.setContactName(contactName);

        // If customer is "NorleLio Support" this is an Evaluation Key from NorleLio.
        if (contactName.equals("NorleLio Support")) {
            // A holder named exactly "NorleLio Support" marks the key as an evaluation key. Any
            // other name marks it as a full key.
            key.setEvaluation(true);
        }
        else {
            key.setEvaluation(false);
        }

        // Retrieve company name from name/value pair ( Element 2 - Format = O=<company> )
        String[] contactCompanyKV = kvPairs[2].split(TOKEN_EQUALS);
        String contactCompany = contactCompanyKV[1];
        key.setContactCompany(contactCompany);

        // Retrieve email address from name/value pair ( Element 3 - Format = UID=<email> )
        String[] contactEmailAddressKV = kvPairs[3].split(TOKEN_EQUALS);
        String contactEmailAddress = contactEmailAddressKV[1];
        key.setContactEmailAddress(contactEmailAddress);

        // Retrieve phone number from name/value pair ( Element 4 - Format = L=<telephone> )
        String[] contactTelephoneKV = kvPairs[4].split(TOKEN_EQUALS);
        String contactTelephone = contactTelephoneKV[1];
        key.setContactTelephone(contactTelephone);

        // Retrieve country code from name/value pair ( Element 5 - Format = C=<country code> )
        String[] contactCountryKV = kvPairs[5].split(TOKEN_EQUALS);
        String contactCountry = contactCountryKV[1];
        key.setContactCountry(contactCountry);

        // The expiration date comes from the content's not-after date, which unpack set from the
        // request.
        key.setExpirationDate(content.getNotAfter());

        // Add License Key extra info (enabled EE features)
        if (content.getExtra() != null) {
            // StringTokenizer skips empty tokens, so an empty extra string adds no features. "a,b"
            // adds two features, each built with its id for both constructor arguments.
            StringTokenizer st = new StringTokenizer((String) content.getExtra(),
                TrueLicenseHelper.TOKEN_COMMA);
            while (st.hasMoreTokens()) {
                String featureId = st.nextToken();
                Feature temp = new Feature(featureId, featureId);
                key.addFeature(temp);
            }
        }

        return key;
    }

    /**
     * The public variant gives the key store no key password, so it can only verify. The private
     * variant also passes KEY_PASSWORD, so it can sign.
     */
    private LicenseParam createLicenseManagerParameters(boolean isPublic) {

        KeyStoreParam keyStoreParam = null;

        if (isPublic) {
            keyStoreParam = new DefaultKeyStoreParam(getClass(), PUBLIC_KEYSTORE, ALIAS,
                STORE_PASSWORD, null);
        }
        else {
            keyStoreParam = new DefaultKeyStoreParam(getClass(), PRIVATE_KEYSTORE, ALIAS,
                STORE_PASSWORD, KEY_PASSWORD);
        }
        return createLicenseManagerParameters(keyStoreParam);
    }

    private LicenseParam createLicenseManagerParameters(final KeyStoreParam keyStoreParam) {

        assert keyStoreParam != null;

        // Both managers get the same cipher parameter, so content stored by one can be read by the
        // other.
        CipherParam cipherParam = new DefaultCipherParam(KEY_PASSWORD);

        // Both managers use this node, which is where the public manager reads the "license" value
        // in validateLicenseKey.
        Preferences preferences = Preferences.userRoot().node(COM_NORLELIO_LICM);

        LicenseParam licenseManagerParameters = new MuleLicenseKeyParam(EE_LICENSE_SUBJECT,
            preferences, keyStoreParam, cipherParam);

        return licenseManagerParameters;
    }

    private LicenseContent unpack(EnterpriseLicenseKeyRequest request) {

        assert request != null;

        // Fills in the subject, holder, issuer, issue time, expiry, consumer type and feature list
        // that pack later reads back.
        LicenseContent content = new LicenseContent();

        content.setSubject(EE_LICENSE_SUBJECT);

        X500Principal licenseHolder = getContactDetails(request);
        content.setHolder(licenseHolder);

        X500Principal licenseIssuer = getIssuerDetails();
        content.setIssuer(licenseIssuer);

        // The issue time is the moment of creation.
        content.setIssued(new Date());

        content.setNotAfter(request.getExpirationDate());

        content.setConsumerType(CONSUMER_TYPE_USER);

        // Embed the features comprising the license in the license key
        List featuresList = request.getFeatures().getFeatures();
        Iterator iterator = featuresList.iterator();
        StringBuffer buffer = new StringBuffer();
        // A comma goes before every id except the first, so the ids "a", "b" and "c" become
        // "a,b,c", and an empty list becomes "".
        int count = 0;
        while (iterator.hasNext()) {
            if (count != 0) {
                buffer.append(TOKEN_COMMA);
            }
            Feature feature = (Feature) iterator.next();
            buffer.append(feature.getId());
            count++;
        }
        content.setExtra(buffer.toString());

        return content;
    }

    private X500Principal getContactDetails(EnterpriseLicenseKeyRequest request) {

        assert request != null;

        // Generate distinguished name for the contact
        StringBuffer dnBuffer = new StringBuffer();
        // The attribute order here must match the positions that pack reads: CN, OU, O, UID, L, C.
        dnBuffer.append("CN=").append(request.getContactName()).append(", ");
        // The empty OU keeps the company at position 2 for pack.
        dnBuffer.append("OU=").append("").append(", ");
        dnBuffer.append("O=").append(request.getContactCompany()).append(", ");
        dnBuffer.append("UID=").append(request.getContactEmailAddress()).append(", ");
        dnBuffer.append("L=").append(request.getContactTelephone()).append(", ");
        dnBuffer.append("C=").append(request.getContactCountry());

        String distinguishedName = new String(dnBuffer);

        return new X500Principal(distinguishedName);
    }

    static X500Principal getIssuerDetails() {

        // Generate distinguished name for the issuer
        StringBuffer dnBuffer = new StringBuffer();
        // The issuer name has no UID attribute, so it has five attributes where the holder has
        // six.
        dnBuffer.append("CN=").append(ISSUER_NAME).append(", ");
        dnBuffer.append("OU=").append(ISSUER_ORG_UNIT).append(", ");
        dnBuffer.append("O=").append(ISSUER_ORG).append(", ");
        dnBuffer.append("L=").append(ISSUER_STATE).append(", ");
        dnBuffer.append("C=").append(ISSUER_COUNTRY);

        String distinguishedName = new String(dnBuffer);

        return new X500Principal(distinguishedName);
    }

}

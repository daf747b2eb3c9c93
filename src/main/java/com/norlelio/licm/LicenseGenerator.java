/*
 * Command-line tool that turns options into a license key request and asks a license manager to
 * create the key. main parses the arguments. process copies the product, expiration date, contact
 * details, key file name and entitlement features into a request held in instance fields. Only if
 * that succeeds does createLicenseKey hand the request to a manager made for the same product. A
 * parse failure, a missing mandatory option or a key creation error ends with exit status 1, while
 * success prints the key's file name and text form and exits with status 0.
 */
package com.norlelio.licm;

import com.norlelio.licm.feature.Feature;
import com.norlelio.licm.feature.FeatureSet;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.GnuParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Options;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** 
 * LicenseGenerator 
 *  
 */
public final class LicenseGenerator {
    
    private static final Logger logger = LoggerFactory.getLogger(LicenseGenerator.class);
    
    /**
     * Four-digit year, then two-digit month and day, separated by hyphens.
     */
    private static final String SUPPORTED_DATE_FORMAT = "yyyy-MM-dd";
    /**
     * Built by the factory in process once the product option is read and null until then, so
     * createLicenseKey must not run before a successful process.
     */
    private EnterpriseLicenseKeyRequest request;
    private LicenseManagementFactory factory = LicenseManagementFactory.getInstance();
    /**
     * Raw value of the p option; createLicenseKey passes it to the factory so the manager is
     * chosen for the same product the request was made for.
     */
    private String product;
    
    public static void main(String [] args) {
        LicenseGenerator licGen = new LicenseGenerator();
        // setup command line options
        Options options = setupCommandLineOptions(args);
        // Returns null when the arguments don't parse, after help has already been printed, so the
        // tool exits with status 1 without running process.
        CommandLine line = parseCommandLineOptions(options,args);
        if(line != null) {
            boolean rc = licGen.process(line,options);
            EnterpriseLicense key = null;
            if(rc) {
                // Only reached after process returned true, which means both product and request
                // have been set.
                key = licGen.createLicenseKey();
            }
            if(key != null) {
                System.out.println();
                System.out.println("License key generated successfully to file: "+key.getLicenseKeyFile()+".");
                System.out.println(key);
                System.exit(0);
            } else {
                // Status 1 covers both a rejected command line and a failed key creation, since
                // createLicenseKey returns null on error.
                System.exit(1);
            }
        } else {
            System.exit(1);
        }
    }
    
    /**
     * Returns the created key, or null when the manager throws LicenseKeyException; the error is
     * logged rather than rethrown so main can turn it into an exit status.
     */
    private EnterpriseLicense createLicenseKey() {
        EnterpriseLicense key = null;
        try {
            LicenseManager licManager = factory.createLicenseManager(product);
            key = licManager.create(request);
        } catch(LicenseKeyException e) {
            logger.error("Couldn't generate license key!",e);
        }
        return key;
    }
    
    /**
     * Checks options in a fixed order and stops at the first problem; the product comes first
     * because every later setter writes into the request it creates. Returns true once all
     * mandatory options are copied, and returns false whenever h is given.
     */
    private boolean process(CommandLine line, Options options) {
        boolean rc = false;
        // any failed check leaves rc false so the help message is printed
        checks:
        if(!line.hasOption("h")) {
            if(line.hasOption("p")) {
                product = line.getOptionValue("p");
                try {
                    request = factory.createLicenseRequest(product);
                } catch(LicenseKeyException e) {
                    logger.error("Unrecognized product value!",e);
                    break checks;
                }
            } else {
                logger.error("Missing option - 'p'!");
                break checks;
            }

            if(line.hasOption("d")) {
                SimpleDateFormat dateFormat = new SimpleDateFormat(SUPPORTED_DATE_FORMAT);
                // Strict parsing rejects an out-of-range month or day instead of rolling it over
                // into the next month.
                dateFormat.setLenient(false);
                Date expirationDate = null;
                try {
                    String dateStr = line.getOptionValue("d");
                    expirationDate = dateFormat.parse(dateStr);
                } catch(ParseException e) {
                    logger.error("Invalid date format!",e);
                    break checks;
                }
                request.setExpirationDate(expirationDate);
            } else {
                logger.error("Missing option - 'd'!");
                break checks;
            }

            if(line.hasOption("n")) {
                String name = line.getOptionValue("n");
                request.setContactName(name);
            } else {
                logger.error("Missing option - 'n'!");
                break checks;
            }

            if(line.hasOption("e")) {
                String email = line.getOptionValue("e");
                request.setContactEmailAddress(email);
            } else {
                logger.error("Missing option - 'e'!");
                break checks;
            }

            if(line.hasOption("t")) {
                String telephone = line.getOptionValue("t");
                request.setContactTelephone(telephone);
            } else {
                logger.error("Missing option - 't'!");
                break checks;
            }

            if(line.hasOption("c")) {
                String company = line.getOptionValue("c");
                request.setContactCompany(company);
            } else {
                logger.error("Missing option - 'c'!");
                break checks;
            }

            if(line.hasOption("C")) {
                String country = line.getOptionValue("C");
                request.setContactCountry(country);
            } else {
                logger.error("Missing option - 'C'!");
                break checks;
            }

            if(line.hasOption("f")) {
                String file = line.getOptionValue("f");
                request.setLicenseKeyFile(file);
            } else {
                logger.error("Missing option - 'f'!");
                break checks;
            }

            // Unlike the other options, a missing en is only logged; the request keeps an empty
            // feature set and rc still becomes true.
            if(line.hasOption("en")) {
                String entitlement = line.getOptionValue("en");

                // The entitlement value is given to read before getFeatureSet is queried, and each
                // listed feature is copied into the request in list order; an element that isn't a
                // Feature would fail the cast.
                EntitlementsConfigReader.read(entitlement);
                FeatureSet featureSet = EntitlementsConfigReader.getFeatureSet();
                List featuresList = featureSet.getFeatures(); 
                Iterator iterator = featuresList.iterator();
                while (iterator.hasNext()) {
                    Feature feature =  (Feature) iterator.next();
                    request.addFeature(feature);
                }
            } else {
                logger.error("Missing option - 'en'! Entitlements disabled!");
            }  
            rc = true;
        }
        if(!rc) {
            printHelp(options);
        }
        return rc;
    }    
    
    /**
     * Declares every option except h as taking a value; the args parameter is not used. The
     * Mandatory markings are only help text, and the checks in process are what enforce them.
     */
    private static Options setupCommandLineOptions(String[] args) {
        Options options = new Options();
        options.addOption("h","help",false,"Help Message");
        options.addOption("p","product",true,"Product [mule-ee|...] <Mandatory>");
        options.addOption("d","date",true,"Expiration Date [yyyy-MM-dd], <Mandatory>");
        options.addOption("n","name",true,"Contact Name, <Mandatory>");
        options.addOption("e","email",true,"Contact Email Address, <Mandatory>");
        options.addOption("t","telephone-number",true,"Contact Telephone Number, <Mandatory>");
        options.addOption("c","company",true,"Contact Company Name, <Mandatory>");
        options.addOption("C","country",true,"Contact Country, <Mandatory>");
        options.addOption("f","license-file",true,"License Key File, <Mandatory>");
        options.addOption("en","entitlement",true,"Entitlement, <Mandatory> (as per options in entitlements.xml)");
        return options;
    }
    
    private static CommandLine parseCommandLineOptions(Options options, String[] args) {
        CommandLine commandLine = null;
        try {
            // GnuParser matches a whole token such as -en against the declared options, so the
            // two-letter option en is recognized as itself.
            CommandLineParser parser = new GnuParser();
            commandLine = parser.parse(options, args);           
        }
        catch(org.apache.commons.cli.ParseException e) {
            logger.error("Parsing failed!",e);
            // Help is printed here, so main only has to exit on the null return.
            printHelp(options);
        }
        return commandLine;
    }
    
    private static void printHelp(Options options) {
        HelpFormatter formatter = new HelpFormatter();
        formatter.printHelp("LicenseGenerator", options);
    }
}

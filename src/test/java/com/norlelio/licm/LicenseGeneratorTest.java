/*
 * Starts LicenseGenerator in a separate JVM with the same Java, home folder and classpath,
 * captures its combined output and exit code, and checks the text it prints. One test passes every
 * option and expects the run to get past option checks but fail at key creation. Others check
 * help, refused input and the case with no entitlement option. Every case expects exit code 1.
 */
package com.norlelio.licm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * Runs LicenseGenerator as a user does, in a child JVM, since main calls System.exit.
 */
public class LicenseGeneratorTest {

    private static final String[] ALL = {"-p", "mule-ee", "-d", "2027-12-31", "-n", "Jane Doe",
        "-e", "jane@example.com", "-t", "5551234", "-c", "Acme", "-C", "US", "-f",
        "target/acme.lic", "-en", "standard"};

    /**
     * Set by run; each test reads it right after its own run call.
     */
    private int exitCode;

    private String run(String[] args) throws Exception {
        List command = new ArrayList();
        command.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
        // The child gets the parent's user.home, so any files it uses under the home folder are
        // the same ones the test JVM sees.
        command.add("-Duser.home=" + System.getProperty("user.home"));
        command.add("-cp");
        command.add(System.getProperty("java.class.path"));
        command.add(LicenseGenerator.class.getName());
        command.addAll(Arrays.asList(args));
        // Errors are merged into standard output, so one string holds both the messages and the
        // usage text.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = process.getInputStream();
        byte[] buffer = new byte[4096];
        // The output is read to end of stream before waitFor, so the child can't block on a full
        // pipe while the test waits for it to exit.
        for (int n; (n = in.read(buffer)) != -1;) {
            out.write(buffer, 0, n);
        }
        exitCode = process.waitFor();
        return out.toString();
    }

    @Test
    public void everyOptionReachesKeyCreation() throws Exception {
        String out = run(ALL);
        // Passing the output as the assertion message shows what the child printed when an
        // assertion fails.
        assertTrue(out, out.contains("Couldn't generate license key!"));
        assertFalse(out, out.contains("Missing option"));
        assertFalse(out, out.contains("License key generated successfully"));
        assertEquals(1, exitCode);
    }

    @Test
    public void helpPrintsEveryOption() throws Exception {
        String out = run(new String[]{"-h"});
        // The trailing comma makes each check exact: without it "-e" would also match inside
        // "-en", and "-c" inside "-cp".
        String[] options = {"-c,", "-C,", "-d,", "-e,", "-en,", "-f,", "-h,", "-n,", "-p,", "-t,"};
        for (int i = 0; i < options.length; i++) {
            assertTrue(out, out.contains(options[i]));
        }
        assertEquals(1, exitCode);
    }

    @Test
    public void refusedInput() throws Exception {
        String out = run(new String[]{"-p", "mule-ee", "-n", "Jane Doe"});
        assertTrue(out, out.contains("Missing option - 'd'!"));
        assertTrue(out, out.contains("usage: LicenseGenerator"));
        assertEquals(1, exitCode);

        String[] args = (String[]) ALL.clone();
        // ALL holds the -d value at index 3 (after "-p", "mule-ee", "-d"); month 13 must be
        // refused before any key creation is tried.
        args[3] = "2026-13-01";
        out = run(args);
        assertTrue(out, out.contains("Invalid date format!"));
        assertFalse(out, out.contains("Couldn't generate license key!"));
        assertEquals(1, exitCode);

        out = run(new String[]{"-x"});
        assertTrue(out, out.contains("Parsing failed!"));
        assertTrue(out, out.contains("usage: LicenseGenerator"));
        assertEquals(1, exitCode);
    }

    @Test
    public void noEntitlementOnlyDisablesEntitlements() throws Exception {
        // Drops the last two elements, "-en" and "standard", so only the entitlement option is
        // missing; the run is still expected to reach key creation.
        String out = run((String[]) Arrays.copyOf(ALL, ALL.length - 2));
        assertTrue(out, out.contains("Entitlements disabled!"));
        assertTrue(out, out.contains("Couldn't generate license key!"));
        assertEquals(1, exitCode);
    }
}

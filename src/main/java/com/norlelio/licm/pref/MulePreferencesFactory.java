package com.norlelio.licm.pref;

import java.io.File;
import java.util.prefs.Preferences;
import java.util.prefs.PreferencesFactory;

/**
 * Preferences factory named by TrueLicenseHelper. Both trees are kept as properties files under
 * the folder .norlelio-licm in the user's home.
 */
public class MulePreferencesFactory implements PreferencesFactory {

    static final String PREFERENCES_FOLDER = ".norlelio-licm";

    private Preferences userRoot;

    private Preferences systemRoot;

    public synchronized Preferences userRoot() {
        if (userRoot == null) {
            userRoot = new MulePreferences(null, "", rootFolder("user"));
        }
        return userRoot;
    }

    public synchronized Preferences systemRoot() {
        if (systemRoot == null) {
            systemRoot = new MulePreferences(null, "", rootFolder("system"));
        }
        return systemRoot;
    }

    private static File rootFolder(String tree) {
        return new File(new File(System.getProperty("user.home"), PREFERENCES_FOLDER), tree);
    }
}

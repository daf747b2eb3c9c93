/*
 * Backs a preferences node with its own folder. The constructor loads prefs.properties from that
 * folder if it exists; after that the in-memory Properties answers every read. Each put or remove
 * rewrites the whole file at once, so nothing waits for a flush. Children are the sub folders
 * found on disk, and childSpi builds a node for one, named after its folder. The node folder is
 * created only on the first write.
 */
package com.norlelio.licm.pref;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.prefs.AbstractPreferences;
import java.util.prefs.BackingStoreException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Preferences node kept in a folder of its own: its keys in a properties file there, its children
 * in sub folders. Each change is written at once.
 */
class MulePreferences extends AbstractPreferences {

    private static final Logger logger = LoggerFactory.getLogger(MulePreferences.class);

    private static final String PREFERENCES_FILE = "prefs.properties";

    /**
     * A child's folder is its parent's folder plus the child name, so the folder tree mirrors the
     * node tree.
     */
    private File folder;

    private File file;

    /**
     * In-memory copy of the node's keys; getSpi and keysSpi read only this, never the file.
     */
    private Properties properties = new Properties();

    MulePreferences(MulePreferences parent, String name, File folder) {
        super(parent, name);
        this.folder = folder;
        this.file = new File(folder, PREFERENCES_FILE);
        // A node whose folder or file doesn't exist yet starts empty, and the file isn't created
        // until the first write.
        if (file.isFile()) {
            try {
                InputStream in = new FileInputStream(file);
                try {
                    properties.load(in);
                } finally {
                    in.close();
                }
            } catch (IOException e) {
                // Logged and not thrown, so the node still opens even when its file can't be read.
                logger.error("Couldn't read preferences from " + file + "!", e);
            }
        }
    }

    protected void putSpi(String key, String value) {
        properties.setProperty(key, value);
        // putSpi can't throw a checked exception, so a write failure is only logged here; flushSpi
        // is where a failure is reported.
        write();
    }

    protected String getSpi(String key) {
        return properties.getProperty(key);
    }

    protected void removeSpi(String key) {
        properties.remove(key);
        write();
    }

    protected void removeNodeSpi() throws BackingStoreException {
        // The file is deleted first because File.delete removes a folder only when it is empty; a
        // folder already gone passes the exists check and counts as removed.
        file.delete();
        if (!folder.delete() && folder.exists()) {
            logger.error("Couldn't remove preferences folder " + folder + "!");
            throw new BackingStoreException("Couldn't remove " + folder);
        }
    }

    protected String[] keysSpi() {
        // Keys come only from setProperty or from the loaded file, so each one is a String and the
        // array cast holds.
        return (String[]) properties.keySet().toArray(new String[0]);
    }

    protected String[] childrenNamesSpi() {
        List names = new ArrayList();
        // listFiles gives null when the folder is missing or unreadable; the loop guard then
        // yields no children.
        File[] files = folder.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            // Only directories count, so prefs.properties itself is never taken for a child.
            if (files[i].isDirectory()) {
                names.add(files[i].getName());
            }
        }
        return (String[]) names.toArray(new String[0]);
    }

    protected AbstractPreferences childSpi(String name) {
        // Only builds the object; the child's folder appears on disk at its first write.
        return new MulePreferences(this, name, new File(folder, name));
    }

    /**
     * Every change is already written, so there is nothing to read back.
     */
    protected void syncSpi() {}

    protected void flushSpi() throws BackingStoreException {
        if (!write()) {
            throw new BackingStoreException("Couldn't write " + folder);
        }
    }

    /**
     * mkdirs creates this node's folder and any missing ancestors, then the whole Properties is
     * stored over the old file. Returns false instead of throwing so that putSpi and removeSpi can
     * just log the failure.
     */
    private boolean write() {
        try {
            folder.mkdirs();
            OutputStream out = new FileOutputStream(file);
            try {
                properties.store(out, null);
            } finally {
                out.close();
            }
            return true;
        } catch (IOException e) {
            logger.error("Couldn't write preferences to " + file + "!", e);
            return false;
        }
    }
}

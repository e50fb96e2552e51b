/*
 * Keeps a most-recently-used list of up to ten files in the module's preferences. The list is
 * stored as a count plus one absolute path per numbered key. Reading rebuilds File objects from
 * those keys; inserting reads the list, moves the given file to the front and rewrites the keys.
 */
package edu.evralin.motras.model;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import org.openide.util.Exceptions;
import org.openide.util.NbPreferences;

public class RecentFiles {
    private static final String PREFS_NODE = "RecentFiles";
    private static final String PROP_ITEM_COUNT = "ItemCount";
    private static final String PROP_URL = "URL";
    private static final int MAX_SIZE = 10;
    
    public static List<File> getRecentFiles() {
        Preferences prefs = NbPreferences.forModule(RecentFiles.class).node(PREFS_NODE);
        // Only keys below the stored count are read, so leftover keys from a longer earlier list
        // are ignored; empty paths are skipped.
        final int size = prefs.getInt(PROP_ITEM_COUNT, 0);
        if (size == 0) {
            return Collections.emptyList();
        }
        
        List<File> files = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            String url = prefs.get(PROP_URL+"."+i, "");
            if (!url.isEmpty()) {
                files.add(new File(url));
            }
        }
        
        return files;
    }

    public static void insert(final File file) {
        try {
            List<File> files = getRecentFiles();
            // A file already in the list is dropped here so it is not stored twice; on the empty
            // list returned for a zero count, remove just returns false.
            files.remove(file);
            
            int i = 0; 
            int size = files.size() + 1;
            if (size > MAX_SIZE) {
                size = MAX_SIZE;
            }
            
            Preferences prefs = NbPreferences.forModule(RecentFiles.class).node(PREFS_NODE);
            prefs.putInt(PROP_ITEM_COUNT, size);
            prefs.put(PROP_URL+"."+i++, file.getAbsolutePath());
            
            // With ten files stored and a new one inserted, size stays at 10: the new path goes to
            // URL.0 and only the first nine old files fill URL.1 to URL.9, so the last one is
            // dropped.
            for (File f : files.subList(0, size-1)) {
                prefs.put(PROP_URL+"."+i++, f.getAbsolutePath());
            }
            
            prefs.flush();
        } catch (BackingStoreException ex) {
            Exceptions.printStackTrace(ex);
        }
    }
    
    private RecentFiles() { }
}

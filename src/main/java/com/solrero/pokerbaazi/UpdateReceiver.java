/*
 * Wipes app-local files when a broadcast arrives: onReceive clears the app's data directory (the
 * parent of its internal cache directory), then its external cache directory. Both go through
 * clearDirContents, which spares the top-level databases, shared_prefs and lib-main entries and
 * passes every other entry to deleteRecursively.
 */
package com.solrero.pokerbaazi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.io.File;

public class UpdateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        File parentCacheDir = context.getCacheDir();
        // These checks make the internal wipe a no-op when there is no cache directory or it has
        // no parent path.
        if (parentCacheDir != null && parentCacheDir.getParent() != null) {
            File cache = new File(parentCacheDir.getParent());
            clearDirContents(cache);

        }

        File externalCacheDir = context.getExternalCacheDir();
        // A null result is ignored inside clearDirContents, which skips null or missing
        // directories.
        clearDirContents(externalCacheDir);
    }

    private void clearDirContents(File dir) {
        // keeps databases, shared preferences and lib-main, wipes everything else
        if (dir != null && dir.exists()) {
            String[] children = dir.list();
            if (children != null) {
                for (String child : children) {
                    if (!child.equals("databases") && !child.equals("shared_prefs") && !child.equals("lib-main"))
                        deleteRecursively(new File(dir, child));
                }
            }
        }
    }

    /**
     * Delete a file, or all the contents of a directory. The directory itself is kept.
     *
     * @return true if everything was successfully deleted, false
     * otherwise
     */
    public static boolean deleteRecursively(File dir) {
        if (dir != null) {
            if (dir.isDirectory()) {
                boolean success = true;
                String[] children = dir.list();
                if (children != null) {
                    for (String child : children) {
                        boolean childDeleted = deleteRecursively(new File(dir, child));
                        // Once any child fails, success stays false, but the loop still visits the
                        // remaining children.
                        if (!childDeleted || !success) {
                            success = false;
                        }
                    }
                }
                // A directory whose listing fails, so that list returns null, counts as success.
                // The directory itself is never deleted, so nested folders remain as empty
                // directories.
                return success;
            } else {
                return dir.delete();
            }
        } else {
            // Null means there is nothing to delete, so it counts as success.
            return true;
        }
    }
}

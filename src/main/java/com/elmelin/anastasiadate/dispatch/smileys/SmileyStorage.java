/*
 * Keeps smiley pictures under a "smileys" folder in the app's files directory and fetches the ones
 * that are missing. updateSmileys first makes sure the folder exists and asks ApiServer for the
 * list in the background. For each basic and extended smiley whose file is absent, it asks
 * ApiServer to download it. Paths are built from the smiley's name, with the format added as the
 * extension for extended ones. Every path lookup creates the folder if needed and throws
 * IllegalAccessException when it can't.
 */
package com.elmelin.anastasiadate.dispatch.smileys;

import android.util.Log;

import com.elmelin.anastasiadate.DateApplication;
import com.elmelin.anastasiadate.data.ErrorList;
import com.elmelin.anastasiadate.data.smiley.BasicSmiley;
import com.elmelin.anastasiadate.data.smiley.ExtendedSmiley;
import com.elmelin.anastasiadate.data.smiley.SmileyList;
import com.elmelin.anastasiadate.dispatch.configuration.ConfigurationManager;
import com.elmelin.anastasiadate.dispatch.server.ApiReceiver;
import com.elmelin.anastasiadate.dispatch.server.ApiServer;

import java.io.File;

/**
 * The smiley pictures kept in the app's files; IllegalAccessException when that folder can't be
 * used.
 */
public class SmileyStorage {
    /**
     * Single shared instance; it holds no state of its own.
     */
    private static final SmileyStorage _instance = new SmileyStorage();

    public interface OnSmileyDownloadedListener {
        void onSmileyDownloaded(String filePath);
    }

    public static SmileyStorage instance() {
        return _instance;
    }

    public String getSmileyPath(BasicSmiley smiley) throws IllegalAccessException {
        // Basic smileys are stored under their bare name, with no extension.
        return new File(directory(), smiley.name()).getPath();
    }

    public String getSmileyPath(ExtendedSmiley smiley) throws IllegalAccessException {
        // For example, name "smile" with format "gif" gives ".../smileys/smile.gif".
        return new File(directory(), smiley.name() + "." + smiley.format()).getPath();
    }

    /**
     * Asks the server for its smileys and downloads the pictures not kept yet; the listener (may
     * be null) hears of each one saved.
     */
    public void updateSmileys(final OnSmileyDownloadedListener listener) throws IllegalAccessException {
        // Called only for its check, so a folder that can't be made fails here, in the caller,
        // before any request is sent.
        directory();
        ApiServer.instance().getSmileys(ConfigurationManager.instance(), new ApiReceiver<SmileyList>() {
            @Override
            public void receive(int code, SmileyList list, ErrorList errors) {
                // A failed answer or a null body leaves the storage as it is, and nothing is
                // retried.
                if (code != 200 || list == null) {
                    return;
                }
                try {
                    for (BasicSmiley smiley : list.smileys()) {
                        // Only absent files are fetched, so repeated updates skip pictures already
                        // saved.
                        if (!new File(getSmileyPath(smiley)).exists()) {
                            ApiServer.instance().downloadSmiley(smiley, listener);
                        }
                    }
                    for (ExtendedSmiley smiley : list.extendedSmileys()) {
                        if (!new File(getSmileyPath(smiley)).exists()) {
                            ApiServer.instance().downloadSmiley(smiley, listener);
                        }
                    }
                } catch (IllegalAccessException e) {
                    // If the folder can't be made while the answer is handled, the warning is
                    // logged and the remaining smileys are skipped.
                    Log.w("SmileyStorage", e);
                }
            }
        }).inBackGround();
    }

    private File directory() throws IllegalAccessException {
        final File directory = new File(DateApplication.getContext().getFilesDir(), "smileys");
        // isDirectory is checked first so mkdirs runs only when needed. If a plain file already
        // holds the name, both checks fail and the exception is thrown.
        if (!directory.isDirectory() && !directory.mkdirs()) {
            throw new IllegalAccessException("No smiley folder: " + directory);
        }
        return directory;
    }
}

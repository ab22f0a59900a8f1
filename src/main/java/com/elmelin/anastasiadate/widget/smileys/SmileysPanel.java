/*
 * Fills a six-column grid of images from the server's smiley list. load asks the API server for
 * the list in the background. For each smiley it records the storage path by name, and when that
 * file is absent it starts a download whose completion just refreshes the grid. getView reads each
 * picture from disk on demand, so a smiley shows blank until its file exists.
 */
package com.elmelin.anastasiadate.widget.smileys;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.elmelin.anastasiadate.data.smiley.BasicSmiley;
import com.elmelin.anastasiadate.data.smiley.ExtendedSmiley;
import com.elmelin.anastasiadate.dispatch.configuration.ConfigurationManager;
import com.elmelin.anastasiadate.dispatch.server.ApiServer;
import com.elmelin.anastasiadate.dispatch.smileys.SmileyStorage;
import com.welrotec.mdtlib.operation.Operation;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The grid of the server's smileys; their pictures come from the smiley storage, downloaded when
 * missing. A tap tells the listener the smiley's name.
 */
public class SmileysPanel extends GridView {
    public interface OnSmileyClickListener {
        void onSmileyClick(String name);
    }

    /**
     * Maps name to local file path in first-insertion order; a name seen again keeps its first
     * position but takes the newer path.
     */
    private final Map<String, String> _paths = new LinkedHashMap<>();
    /**
     * The adapter's rows, rebuilt from the keys of _paths at the end of each load, so positions
     * follow insertion order and each name appears once.
     */
    private final List<String> _names = new ArrayList<>();

    private final BaseAdapter _adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return _names.size();
        }

        @Override
        public Object getItem(int position) {
            return _names.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled ImageView when the grid offers one; this adapter only ever returns
            // ImageViews, so the cast holds.
            final ImageView image = convertView == null ? new ImageView(getContext()) : (ImageView) convertView;
            image.setImageDrawable(picture(_names.get(position)));
            image.setContentDescription(_names.get(position));
            return image;
        }
    };

    public SmileysPanel(Context context, final OnSmileyClickListener listener) {
        super(context);
        setNumColumns(6);
        setAdapter(_adapter);
        // Maps the tapped position back to the name at that index of _names.
        setOnItemClickListener((parent, view, position, id) -> listener.onSmileyClick(_names.get(position)));
    }

    /**
     * The smiley's picture, or null while it is not downloaded.
     */
    public Drawable picture(String name) {
        final String path = _paths.get(name);
        // Decodes the file on every call, with no cache; a name with no recorded path, or whose
        // file is not yet written, gives null.
        return path != null && new File(path).exists() ? Drawable.createFromPath(path) : null;
    }

    public Operation load() {
        return ApiServer.instance().getSmileys(ConfigurationManager.instance(), (code, list, errors) -> {
            // Without a list nothing changes and the grid keeps what it had.
            if (list == null) {
                return;
            }
            // One listener is shared by all downloads; each finished download redraws the whole
            // grid, letting getView pick up the new file.
            final SmileyStorage.OnSmileyDownloadedListener onDownloaded = path -> _adapter.notifyDataSetChanged();
            try {
                for (BasicSmiley smiley : list.smileys()) {
                    // add records the path first and then reports whether the file is missing;
                    // only missing files are downloaded.
                    if (add(smiley.name(), SmileyStorage.instance().getSmileyPath(smiley))) {
                        ApiServer.instance().downloadSmiley(smiley, onDownloaded);
                    }
                }
                for (ExtendedSmiley smiley : list.extendedSmileys()) {
                    if (add(smiley.name(), SmileyStorage.instance().getSmileyPath(smiley))) {
                        ApiServer.instance().downloadSmiley(smiley, onDownloaded);
                    }
                }
            } catch (IllegalAccessException e) {
                // An IllegalAccessException stops the remaining smileys, but names added so far
                // still reach the grid below.
                Log.w("SmileysPanel", e);
            }
            // Clearing and refilling keeps _names in the same order as _paths; smileys from
            // earlier loads stay, since _paths is never cleared.
            _names.clear();
            _names.addAll(_paths.keySet());
            _adapter.notifyDataSetChanged();
        }).inBackGround();
    }

    /**
     * Keeps the smiley; true when its picture is still to be downloaded.
     */
    private boolean add(String name, String path) {
        _paths.put(name, path);
        // Checked after put, so the path is kept even when no download is needed.
        return !new File(path).exists();
    }
}

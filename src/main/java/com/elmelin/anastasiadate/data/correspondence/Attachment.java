package com.elmelin.anastasiadate.data.correspondence;

import com.elmelin.anastasiadate.dispatch.server.RemoteServer;

import java.io.Serializable;

/**
 * A photo attached to a letter. A paid or not yet fetched photo has no path.
 */
public class Attachment implements Serializable {
    private long _id;
    private boolean _free;
    private String _path;

    public long id() {
        return _id;
    }

    public boolean free() {
        return _free;
    }

    /**
     * The photo's URL on that server, or null when it is not open.
     */
    public String url(RemoteServer server) {
        // Null for a null or empty path. Otherwise host and path are joined with nothing between
        // them: host "a" and path "/b.jpg" give "a/b.jpg".
        return _path == null || _path.isEmpty() ? null : server.clientHost() + _path;
    }

    /**
     * Takes the details of the same attachment fetched again.
     */
    public void update(Attachment fetched) {
        // The id is kept, so pass only the same attachment fetched again.
        _free = fetched._free;
        _path = fetched._path;
    }
}

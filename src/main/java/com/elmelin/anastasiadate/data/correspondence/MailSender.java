package com.elmelin.anastasiadate.data.correspondence;

import com.elmelin.anastasiadate.data.member.Person;
import com.elmelin.anastasiadate.dispatch.server.RemoteServer;

/**
 * The lady a letter is from or to.
 */
public class MailSender extends Person {
    private String _photoBaseName;
    private String _thumbnail;

    public String photoBaseName() {
        return _photoBaseName;
    }

    /**
     * The thumbnail's URL on that server, or null when she has none.
     */
    public String thumbnailUri(RemoteServer server) {
        // An empty thumbnail counts as none too; otherwise the stored value is appended to the
        // client host with no separator added.
        return _thumbnail == null || _thumbnail.isEmpty() ? null : server.clientHost() + _thumbnail;
    }
}

package com.elmelin.anastasiadate.stubs;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in API server's letter parts beyond the folders: the system letters' templates, each
 * handed out as one text of its type, subject and body on separate lines.
 */
public class StubCorrespondence {
    private final List<String> _templates = new CopyOnWriteArrayList<>();

    StubCorrespondence(StubApiServer server) {
        server.route("GET", "/mail/templates", call -> StubApiServer.Reply.json(200, _templates));
    }

    public void addTemplate(String type, String subject, String body) {
        _templates.add(type + "\n" + subject + "\n" + body);
    }
}

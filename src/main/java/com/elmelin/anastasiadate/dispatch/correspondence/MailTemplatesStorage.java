/*
 * Fetches the templates as plain strings and turns each one into a MailTemplate before handing the
 * list to the caller's receiver. A single shared instance is reached through instance(), and
 * nothing is kept between calls.
 */
package com.elmelin.anastasiadate.dispatch.correspondence;

import com.elmelin.anastasiadate.data.ErrorList;
import com.elmelin.anastasiadate.data.correspondence.MailTemplate;
import com.elmelin.anastasiadate.dispatch.server.ApiReceiver;
import com.elmelin.anastasiadate.dispatch.server.ApiServer;
import com.welrotec.mdtlib.operation.Operation;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * The system letters' templates as the server gives them: each one text, its type, subject and
 * body on the first, second and following lines.
 */
public class MailTemplatesStorage {
    private static final MailTemplatesStorage _instance = new MailTemplatesStorage();

    public static MailTemplatesStorage instance() {
        return _instance;
    }

    public Operation getMailTemplates(final ApiReceiver<List<MailTemplate>> receiver) {
        return ApiServer.instance().getMailsTemplates(new ApiReceiver<ArrayList<String>>() {
            @Override
            public void receive(int code, ArrayList<String> data, ErrorList errors) {
                // Stays null on failure or an empty body, so the receiver then gets null together
                // with the errors.
                List<MailTemplate> templates = null;
                if (code == HttpURLConnection.HTTP_OK && data != null) {
                    templates = new ArrayList<>();
                    for (String text : data) {
                        // The limit of 3 keeps later newlines inside the body:
                        // "A\nB\nfirst\nsecond" splits into "A", "B" and "first\nsecond".
                        final String[] parts = text.split("\n", 3);
                        // A template of exactly two lines gets an empty body.
                        templates.add(new MailTemplate(parts[0], parts[1], parts.length > 2 ? parts[2] : ""));
                    }
                }
                receiver.receive(code, templates, errors);
            }
        }).inForeGround();
    }
}

package com.elmelin.anastasiadate.data.correspondence;

import java.io.Serializable;

/**
 * The subject and text of the system letters of one type (e.g. "system:lady-birthday"); the text
 * holds the placeholders LettersUtils fills.
 */
public class MailTemplate implements Serializable {
    private String _type;
    private String _subject;
    private String _body;

    /**
     * All three values are stored as given, so the body keeps its placeholders unfilled and one
     * template can serve every letter of its type.
     */
    public MailTemplate(String type, String subject, String body) {
        _type = type;
        _subject = subject;
        _body = body;
    }

    public String type() {
        return _type;
    }

    public String subject() {
        return _subject;
    }

    public String body() {
        return _body;
    }
}

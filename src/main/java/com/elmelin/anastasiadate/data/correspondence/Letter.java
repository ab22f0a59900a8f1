package com.elmelin.anastasiadate.data.correspondence;

import com.elmelin.anastasiadate.data.member.Person;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A letter of the member's mail; letters are equal when their ids are.
 */
public class Letter implements Serializable {
    private long _id;
    private MailSender _lady;
    private Person _from;
    private long _date;
    private String _type;
    private String _tag;
    private String _subject;
    private String _body;
    private boolean _read;
    private List<Attachment> _attachments;
    private Data _data;

    public long id() {
        return _id;
    }

    public MailSender lady() {
        return _lady;
    }

    /**
     * The sender; null for a letter of the member's own.
     */
    public Person from() {
        return _from;
    }

    /**
     * When it was sent, in milliseconds since the epoch.
     */
    public long date() {
        return _date;
    }

    /**
     * "letter", or the kind of a system letter such as "system:lady-birthday".
     */
    public String type() {
        return _type;
    }

    /**
     * The folder it lies in, e.g. "trash".
     */
    public String tag() {
        return _tag;
    }

    public String subject() {
        return _subject;
    }

    public String body() {
        return _body;
    }

    public boolean read() {
        return _read;
    }

    public List<Attachment> attachments() {
        // Never null. A missing list gives a new empty list on each call, so anything added to it
        // is not kept.
        return _attachments == null ? new ArrayList<Attachment>() : _attachments;
    }

    public Data data() {
        return _data;
    }

    @Override
    public boolean equals(Object other) {
        // Equal by id alone. Two fetches of one letter that differ in other fields, such as the
        // read flag, are equal, so lists and sets find the stored copy.
        return other instanceof Letter && ((Letter) other)._id == _id;
    }

    @Override
    public int hashCode() {
        // Hashes the id only, to agree with equals.
        return Long.hashCode(_id);
    }

    /**
     * What a letter carries besides its text.
     */
    public static class Data implements Serializable {
        private VirtualGift _virtualGift;

        /**
         * Null when the letter carries no gift.
         */
        public VirtualGift virtualGift() {
            return _virtualGift;
        }
    }

    public static class VirtualGift implements Serializable {
        private String _uri;

        public String uri() {
            return _uri;
        }
    }
}

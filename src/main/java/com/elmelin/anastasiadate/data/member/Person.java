/*
 * Holds what every person the member deals with shares: two ids, name, age, location, thumbnail
 * name and photo URI. The fields are private and have no setters here; subclasses such as Member
 * and MailSender add their own details.
 */
package com.elmelin.anastasiadate.data.member;

import java.io.Serializable;

/**
 * Anyone the member deals with: ids, name and the card details.
 */
public class Person implements Serializable {
    private long _id;
    private long _publicId;
    private String _name;
    private int _age;
    private String _location;
    private String _thumbName;
    private String _photoUri;

    public long id() {
        return _id;
    }

    public long publicId() {
        return _publicId;
    }

    public String name() {
        return _name;
    }

    public int age() {
        return _age;
    }

    public String location() {
        return _location;
    }

    public String thumbName() {
        return _thumbName;
    }

    public String photoUri() {
        return _photoUri;
    }
}

package com.elmelin.anastasiadate.data.member;

import java.io.Serializable;

/**
 * A child of a lady; either detail may be unknown.
 */
public class Child implements Serializable {
    private String _gender;
    /**
     * Integer rather than int, so an unknown birth year stays null.
     */
    private Integer _birthYear;

    public String gender() {
        return _gender;
    }

    public Integer birthYear() {
        return _birthYear;
    }
}

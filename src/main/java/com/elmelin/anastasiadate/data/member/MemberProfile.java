/*
 * Extends the list card of a lady with flags for being enabled and open to direct calls or cam
 * share, with descriptive fields kept as the server's strings, and with lists of interviews,
 * children, profile photos and chat photos. Every list getter turns a null field into an empty
 * list, so callers can loop over the result without a null check.
 */
package com.elmelin.anastasiadate.data.member;

import java.util.ArrayList;
import java.util.List;

/**
 * A lady's full profile.
 */
public class MemberProfile extends Member {
    private boolean _enabled;
    private boolean _availableForDirectCall;
    private boolean _availableForCamShare;
    /**
     * The list fields stay null until the data fills them; their getters hide that.
     */
    private List<String> _interviews;
    /**
     * Kept as the raw string and never parsed here.
     */
    private String _birthDate;
    private String _height;
    private String _weight;
    private String _eyeColor;
    private String _hairColor;
    private String _occupation;
    private String _education;
    private String _maritalStatus;
    private List<Child> _children;
    private String _drinking;
    private String _smoking;
    private String _otherLanguages;
    private String _englishSkills;
    private String _character;
    private String _interests;
    private String _typeOfMan;
    /**
     * Both photo lists hold FullPhotoInfo; each entry's type tells public, private, paid and
     * payment-process apart.
     */
    private List<FullPhotoInfo> _photos;
    private List<FullPhotoInfo> _chatPhotos;

    public boolean isEnabled() {
        return _enabled;
    }

    public boolean isAvailableForDirectCall() {
        return _availableForDirectCall;
    }

    public boolean isAvailableForCamShare() {
        return _availableForCamShare;
    }

    public List<String> interviews() {
        // When the field is null, each call makes a new empty list, and anything added to it is
        // lost. When the field is set, the list itself is returned, so a change to it shows in the
        // profile.
        return _interviews == null ? new ArrayList<String>() : _interviews;
    }

    public String birthDate() {
        return _birthDate;
    }

    public String height() {
        return _height;
    }

    public String weight() {
        return _weight;
    }

    public String eyeColor() {
        return _eyeColor;
    }

    public String hairColor() {
        return _hairColor;
    }

    public String occupation() {
        return _occupation;
    }

    public String education() {
        return _education;
    }

    public String maritalStatus() {
        return _maritalStatus;
    }

    public List<Child> children() {
        return _children == null ? new ArrayList<Child>() : _children;
    }

    public String drinking() {
        return _drinking;
    }

    public String smoking() {
        return _smoking;
    }

    public String otherLanguages() {
        return _otherLanguages;
    }

    public String englishSkills() {
        return _englishSkills;
    }

    public String character() {
        return _character;
    }

    public String interests() {
        return _interests;
    }

    public String typeOfMan() {
        return _typeOfMan;
    }

    /**
     * Her profile photos, public and private.
     */
    public List<FullPhotoInfo> photos() {
        return _photos == null ? new ArrayList<FullPhotoInfo>() : _photos;
    }

    /**
     * The photos she offers in chat, paid until the member buys them.
     */
    public List<FullPhotoInfo> chatPhotos() {
        return _chatPhotos == null ? new ArrayList<FullPhotoInfo>() : _chatPhotos;
    }
}

package com.elmelin.anastasiadate.utils.images;

import com.elmelin.anastasiadate.data.smiley.ExtendedSmiley;

/**
 * The picture URL of an extended smiley: base URL, name and format.
 */
public class SmileyUrlConstructor implements UrlConstructor {
    private final ExtendedSmiley _smiley;

    public SmileyUrlConstructor(ExtendedSmiley smiley) {
        _smiley = smiley;
    }

    @Override
    public String construct() {
        // No separator is added, so the base URL must end with "/". For example, "b/" + "n" +
        // "png" gives "b/n.png".
        return _smiley.baseUrl() + _smiley.name() + "." + _smiley.format();
    }
}

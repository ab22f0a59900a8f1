/*
 * Builds a member photo's URL from the client host, the member id and the photo's base name: for
 * member 42 and "a.jpg", host + "/members/42/photos/a.jpg".
 */
package com.elmelin.anastasiadate.utils.images;

import com.elmelin.anastasiadate.dispatch.server.ApiServer;

/**
 * A member's photo on the image server, by its base name.
 */
public class PhotoUrlConstructor implements ImageUrlConstructor {
    private final long _memberId;
    private final String _baseName;

    public PhotoUrlConstructor(long memberId, String baseName) {
        _memberId = memberId;
        _baseName = baseName;
    }

    @Override
    public String construct() {
        // The host is read from the current settings on each call, not kept.
        return ApiServer.instance().currentSettings().clientHost() + "/members/" + _memberId + "/photos/" + _baseName;
    }
}

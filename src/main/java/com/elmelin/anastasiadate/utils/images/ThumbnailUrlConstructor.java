/*
 * Builds a member thumbnail's URL from the client host, the member id and the thumbnail's name:
 * for member 42 and "t.jpg", host + "/members/42/thumbnails/t.jpg".
 */
package com.elmelin.anastasiadate.utils.images;

import com.elmelin.anastasiadate.dispatch.server.ApiServer;

/**
 * A member's thumbnail on the image server.
 */
public class ThumbnailUrlConstructor implements ImageUrlConstructor {
    private final long _memberId;
    private final String _thumbName;

    public ThumbnailUrlConstructor(long memberId, String thumbName) {
        _memberId = memberId;
        _thumbName = thumbName;
    }

    @Override
    public String construct() {
        // The host is read from the current settings on each call, not kept.
        return ApiServer.instance().currentSettings().clientHost() + "/members/" + _memberId + "/thumbnails/" + _thumbName;
    }
}

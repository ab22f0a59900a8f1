package com.elmelin.anastasiadate.utils.images;

import com.elmelin.anastasiadate.ImageTransformationOption;
import com.elmelin.anastasiadate.dispatch.server.ApiServer;
import com.welrotec.mdtlib.images.description.Description;
import com.welrotec.mdtlib.images.description.ImageFromUrl;
import com.welrotec.mdtlib.images.description.TransformationOption;

import java.util.List;

/**
 * A photo of the client on the content host, named by its identifier among the client's photos;
 * a subclass may give the whole path instead.
 */
public class ClientPhotoUrlConstructor {
    private final long _userId;
    private final String _photo;

    public ClientPhotoUrlConstructor(long userId, String photo) {
        _userId = userId;
        _photo = photo;
    }

    /**
     * The path of the photo on the content host.
     */
    protected String postfix() {
        // For example, user 42 with photo "a.jpg" gives "/users/42/photos/a.jpg".
        return "/users/" + _userId + "/photos/" + _photo;
    }

    public Description descriptionWithOption(List<ImageTransformationOption> options) {
        // The host is read on each call, so new server settings apply to the next description.
        Description description = new ImageFromUrl(ApiServer.instance().currentSettings().clientHost() + postfix());
        // Each option wraps the previous one. DefaultUrlResolver appends from the innermost
        // outward, so the query keeps the list's order. An empty list gives the bare image.
        for (ImageTransformationOption option : options) {
            description = new TransformationOption(option.key(), description);
        }
        return description;
    }
}

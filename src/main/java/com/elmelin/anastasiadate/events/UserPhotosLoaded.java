/*
 * An event carrying a user's id and the photos loaded for them.
 */
package com.elmelin.anastasiadate.events;

import java.util.List;

public class UserPhotosLoaded {
    public final String userId;
    public final List<String> photos;

    public UserPhotosLoaded(String userId, List<String> photos) {
        this.userId = userId;
        this.photos = photos;
    }
}

package com.elmelin.anastasiadate.data.features;

/**
 * A feature the server may turn on for the member.
 */
public class Feature {
    /**
     * Each type carries the key the server names it by, e.g. UserProfile is "user-profile".
     */
    public enum Type {
        CamShare("cam-share"),
        PushV3("push-v3"),
        ThumbnailsUpdated("thumbnails-updated"),
        UserProfile("user-profile"),
        AdminPanel("admin-panel");

        private final String _key;

        Type(String key) {
            _key = key;
        }

        public String key() {
            return _key;
        }
    }
}

package com.elmelin.anastasiadate.data;

/**
 * The server's settings for the app: prices and the features it offers.
 */
public class ApplicationConfiguration {
    /**
     * A setting the answer leaves out reads as 0 or false.
     */
    private long _directCallPrice;
    private boolean _imageTransformationOnServer;
    private boolean _directCallEnabled;
    private boolean _photoSharingAvailable;
    private boolean _apiConfigurationEnabled;
    private long _chatPhotoPrice;

    public long directCallPrice() {
        return _directCallPrice;
    }

    public boolean imageTransformationOnServer() {
        return _imageTransformationOnServer;
    }

    public boolean directCallEnabled() {
        return _directCallEnabled;
    }

    public boolean photoSharingAvailable() {
        return _photoSharingAvailable;
    }

    /**
     * Credits a photo sent into a chat costs.
     */
    public long chatPhotoPrice() {
        return _chatPhotoPrice;
    }

    /**
     * Whether the join screen offers the server settings.
     */
    public boolean apiConfigurationEnabled() {
        // False unless the server turns it on.
        return _apiConfigurationEnabled;
    }
}

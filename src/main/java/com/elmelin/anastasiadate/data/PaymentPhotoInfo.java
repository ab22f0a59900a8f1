package com.elmelin.anastasiadate.data;

/**
 * The paid chat photo to buy (body of ApiServer.payPhoto).
 */
public class PaymentPhotoInfo {
    private final long _ladyId;
    private final String _baseName;

    /**
     * Takes both values as given; nothing is checked here.
     */
    public PaymentPhotoInfo(long ladyId, String baseName) {
        _ladyId = ladyId;
        _baseName = baseName;
    }
}

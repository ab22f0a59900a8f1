package com.elmelin.anastasiadate.functional.features;

import com.elmelin.anastasiadate.data.ErrorList;
import com.elmelin.anastasiadate.data.features.Feature;
import com.elmelin.anastasiadate.dispatch.server.ApiReceiver;
import com.elmelin.anastasiadate.dispatch.server.ApiServer;
import com.welrotec.mdtlib.operation.Operation;

/**
 * Whether the server offers cam share to the member: off until the server's answer says on.
 */
public class CamShareAvailabilityValidator {
    private static volatile boolean _available;

    public boolean isFeatureAvailable() {
        return _available;
    }

    /**
     * Asks the server again; the receiver hears whether cam share is on.
     */
    public Operation update(final ApiReceiver<Feature> receiver) {
        return ApiServer.instance().getFeature(Feature.Type.CamShare,
                (int code, Feature feature, ErrorList errors) -> {
                    _available = code == 200 && feature != null && feature.isEnabled();
                    receiver.receive(code, feature, errors);
                }).inForeGround();
    }
}

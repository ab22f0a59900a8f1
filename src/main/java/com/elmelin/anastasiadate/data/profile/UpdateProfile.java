/*
 * Chains server requests, each started from the previous one's reply. It sends one feature request
 * per FEATURES entry, then asks for the profile info, then the account. Each step makes its
 * request, run in the foreground, the composite operation's slave. Feature replies never stop the
 * chain. The info waits in a field until the account arrives, and then both go to
 * ClientProfileManager together.
 */
package com.elmelin.anastasiadate.data.profile;

import com.elmelin.anastasiadate.data.ErrorList;
import com.elmelin.anastasiadate.data.OperationResult;
import com.elmelin.anastasiadate.data.features.Feature;
import com.elmelin.anastasiadate.dispatch.server.ApiReceiver;
import com.elmelin.anastasiadate.dispatch.server.ApiServer;
import com.elmelin.anastasiadate.errorhandler.ErrorHandler;
import com.elmelin.anastasiadate.functional.features.FeatureAvailabilityValidator;
import com.welrotec.mdtlib.functional.Receiver;
import com.welrotec.mdtlib.operation.CompositeOperation;

import java.net.HttpURLConnection;

/**
 * Loads the client's own profile into ClientProfileManager: first asks which of the profile's
 * features are on, then loads the info and the account. Starts when made; an error goes to the
 * handler and ends the load as failed.
 */
public class UpdateProfile extends CompositeOperation {
    /**
     * Checked one at a time, in array order.
     */
    private static final Feature.Type[] FEATURES = {Feature.Type.UserProfile, Feature.Type.AdminPanel};

    private final ErrorHandler _errorHandler;
    private final Receiver<OperationResult> _receiver;
    private ClientProfileInfo _info;

    public UpdateProfile(ErrorHandler errorHandler, Receiver<OperationResult> receiver) {
        _errorHandler = errorHandler;
        _receiver = receiver;
        // The first request goes out inside the constructor, before the caller even holds the
        // object.
        loadFeature(0);
    }

    /**
     * Starts at 0 and is called again from each reply. Once index reaches FEATURES.length (2), it
     * moves on to the info.
     */
    private void loadFeature(final int index) {
        if (index == FEATURES.length) {
            loadInfo();
            return;
        }
        setSlave(ApiServer.instance().getFeature(FEATURES[index], new ApiReceiver<Feature>() {
            @Override
            public void receive(int code, Feature feature, ErrorList errors) {
                // Any code other than 200 marks the feature off, error replies included, and those
                // errors never reach the handler.
                FeatureAvailabilityValidator.setAvailable(FEATURES[index], code == HttpURLConnection.HTTP_OK);
                loadFeature(index + 1);
            }
        }).inForeGround());
    }

    private void loadInfo() {
        setSlave(ApiServer.instance().getClientProfileInfo(new ApiReceiver<ClientProfileInfo>() {
            @Override
            public void receive(int code, ClientProfileInfo info, ErrorList errors) {
                // On failure the chain ends here, so the account is never asked for and _info
                // stays unset.
                if (!failed(code, errors)) {
                    _info = info;
                    loadAccount();
                }
            }
        }).inForeGround());
    }

    private void loadAccount() {
        setSlave(ApiServer.instance().getClientProfileAccount(new ApiReceiver<ClientProfileAccount>() {
            @Override
            public void receive(int code, ClientProfileAccount account, ErrorList errors) {
                if (!failed(code, errors)) {
                    // The info from the earlier step and this account are loaded together, so the
                    // manager never holds half a profile.
                    ClientProfileManager.instance().load(_info, account);
                    _receiver.receive(OperationResult.Success);
                }
            }
        }).inForeGround());
    }

    /**
     * A true result means the handler treated the reply as an error: the receiver has been given
     * Fail, and the caller must stop. A false result lets the load go on.
     */
    private boolean failed(int code, ErrorList errors) {
        if (!_errorHandler.handleError(code, errors)) {
            return false;
        }
        _receiver.receive(OperationResult.Fail);
        return true;
    }
}

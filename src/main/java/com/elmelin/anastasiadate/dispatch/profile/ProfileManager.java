/*
 * Fetches a lady's profile as a foreground request and passes the result straight to the caller's
 * receiver. The single instance is made on first use.
 */
package com.elmelin.anastasiadate.dispatch.profile;

import com.elmelin.anastasiadate.data.member.MemberProfile;
import com.elmelin.anastasiadate.dispatch.server.ApiReceiver;
import com.elmelin.anastasiadate.dispatch.server.ApiServer;
import com.welrotec.mdtlib.operation.Operation;

/**
 * Ladies' profiles.
 */
public class ProfileManager {
    private static ProfileManager _instance;

    /**
     * Synchronized so that callers racing on first use share one instance.
     */
    public static synchronized ProfileManager instance() {
        if (_instance == null) {
            _instance = new ProfileManager();
        }
        return _instance;
    }

    public Operation getProfileInForeground(long ladyId, ApiReceiver<MemberProfile> receiver) {
        return ApiServer.instance().getLadyProfile(ladyId, receiver).inForeGround();
    }
}

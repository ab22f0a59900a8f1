package com.elmelin.anastasiadate.dispatch.webapi;

import androidx.annotation.NonNull;

import com.elmelin.anastasiadate.data.profile.ClientProfileWebApi;
import com.elmelin.anastasiadate.dispatch.server.ApiReceiver;
import com.elmelin.anastasiadate.dispatch.server.AuthorizedRequest;
import com.elmelin.anastasiadate.dispatch.server.Request;
import com.elmelin.anastasiadate.dispatch.server.RequestExecutor;

/**
 * The client of the web API. It lives on the server the main ApiServer talks to, and its requests
 * share that server's queues and session.
 */
public class ApiServer {
    private static final ApiServer INSTANCE = new ApiServer();

    public static ApiServer instance() {
        return INSTANCE;
    }

    @NonNull
    public RequestExecutor postClientProfile(ClientProfileWebApi profile,
                                             @NonNull ApiReceiver<ClientProfileWebApi> receiver) {
        // The main server's current settings are read on each call, so changed settings apply from
        // the next request.
        return new RequestExecutor(new AuthorizedRequest<>(Request.postClientProfileWebApiRequest(
                server().currentSettings(), profile), receiver, ClientProfileWebApi.class));
    }

    /**
     * The server keeps the changes for review and answers 201.
     */
    @NonNull
    public RequestExecutor sendClientProfileModifications(String userId, ClientProfileWebApi modifications,
                                                          @NonNull ApiReceiver<ClientProfileWebApi> receiver) {
        // Authorized, so it goes through the main server's session, as the class notes.
        return new RequestExecutor(new AuthorizedRequest<>(Request.clientProfileModificationsRequest(
                server().currentSettings(), userId, modifications), receiver, ClientProfileWebApi.class));
    }

    /**
     * Fully qualified because this class has the same name, ApiServer.
     */
    private static com.elmelin.anastasiadate.dispatch.server.ApiServer server() {
        return com.elmelin.anastasiadate.dispatch.server.ApiServer.instance();
    }
}

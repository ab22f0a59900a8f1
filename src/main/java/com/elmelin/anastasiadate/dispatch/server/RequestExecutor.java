package com.elmelin.anastasiadate.dispatch.server;

import com.welrotec.mdtlib.operation.Operation;

/**
 * A request that is not sent yet: it goes to one of the shared queues when the caller picks one.
 */
public class RequestExecutor {
    private final Executable _executable;

    public RequestExecutor(Executable executable) {
        _executable = executable;
    }

    /**
     * Nothing is queued until one of these is called; each call hands the same executable to the
     * chosen queue.
     */
    public Operation inForeGround() {
        return ApiServer.instance().inForeGround(_executable);
    }

    public Operation inBackGround() {
        return ApiServer.instance().inBackGround(_executable);
    }
}

package com.elmelin.anastasiadate.dispatch.server;

import com.elmelin.anastasiadate.data.ErrorList;

/**
 * The single callback of an API call, run on the main thread: the HTTP status (0 when no response
 * came), the parsed body or null, and the errors, which are null on success.
 */
public interface ApiReceiver<T> {
    /**
     * Code 0 also comes when the body could not be parsed; errors then reads "No valid response".
     */
    void receive(int code, T data, ErrorList errors);
}

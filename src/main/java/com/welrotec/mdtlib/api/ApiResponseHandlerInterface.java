package com.welrotec.mdtlib.api;

/**
 * Takes the response of an upload.
 */
public interface ApiResponseHandlerInterface {
}

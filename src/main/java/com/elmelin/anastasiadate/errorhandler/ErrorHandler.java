package com.elmelin.anastasiadate.errorhandler;

import com.elmelin.anastasiadate.data.ErrorList;

/**
 * Sorts one server answer into a success or a handled error.
 */
public interface ErrorHandler {
    /**
     * @return true when the answer was an error (and was dealt with), false on success
     */
    boolean handleError(int statusCode, ErrorList errors);
}

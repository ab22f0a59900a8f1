/*
 * Pairs an error message with a condition. isError returns the condition's verdict, where true
 * means the value is rejected and the message is shown.
 */
package com.elmelin.anastasiadate.data.client;

import java.io.Serializable;

/**
 * Rejects an edited value that meets its condition, with the message to show.
 */
public class ItemErrorValidator implements Serializable {
    /**
     * Serializable, so the validator and the serializable row descriptions holding it can be
     * serialized.
     */
    public interface ErrorCondition extends Serializable {
        boolean isError(String value);
    }

    private final String _errorMessage;
    private final ErrorCondition _condition;

    public ItemErrorValidator(String errorMessage, ErrorCondition condition) {
        _errorMessage = errorMessage;
        _condition = condition;
    }

    public String errorMessage() {
        return _errorMessage;
    }

    public boolean isError(String value) {
        return _condition.isError(value);
    }
}

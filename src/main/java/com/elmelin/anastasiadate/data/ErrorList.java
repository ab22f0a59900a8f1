package com.elmelin.anastasiadate.data;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The messages of a failed call. A successful call has no ErrorList at all.
 */
public class ErrorList {
    private List<String> _errors = new ArrayList<>();

    public ErrorList() {
    }

    public ErrorList(String... errors) {
        // Copied into an ArrayList, because the list Arrays.asList returns cannot grow.
        _errors = new ArrayList<>(Arrays.asList(errors));
    }

    public List<String> errors() {
        // Never null: a list missing from the answer reads as empty.
        return _errors == null ? new ArrayList<String>() : _errors;
    }

    @Override
    public String toString() {
        return String.valueOf(_errors);
    }
}

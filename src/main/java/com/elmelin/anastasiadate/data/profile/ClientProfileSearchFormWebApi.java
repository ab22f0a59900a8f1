/*
 * Wraps the client's description of the lady they look for. Two forms are equal when both
 * descriptions are equal or both are null, and hashCode follows the same rule.
 */
package com.elmelin.anastasiadate.data.profile;

import java.util.Objects;

/**
 * What the client looks for, as the web API has it.
 */
public class ClientProfileSearchFormWebApi {
    private String _description;

    public ClientProfileSearchFormWebApi(String description) {
        _description = description;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ClientProfileSearchFormWebApi
                && Objects.equals(_description, ((ClientProfileSearchFormWebApi) other)._description);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(_description);
    }
}

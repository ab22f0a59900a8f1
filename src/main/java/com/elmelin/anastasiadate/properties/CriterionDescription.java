package com.elmelin.anastasiadate.properties;

import com.elmelin.anastasiadate.data.search.SerializablePair;

import java.io.Serializable;
import java.util.List;

/**
 * One criterion of a form: what it shows and the (name, value) pairs it sends.
 */
public abstract class CriterionDescription implements Serializable {
    /**
     * Empty when nothing is chosen.
     */
    public abstract List<SerializablePair<String, String>> requestParameters(String key);

    /**
     * The value as shown; null when not set and the criterion has no text for that.
     */
    public abstract String valueText();
}

/*
 * Holds either a value, possibly null, or nothing; isValue tells the two apart and value() throws
 * IllegalStateException on nothing.
 */
package com.welrotec.mdtlib.functional;

/**
 * A value or nothing.
 */
public final class Maybe<T> {
    /**
     * One shared empty instance serves every type parameter, since it holds no value.
     */
    private static final Maybe NOTHING = new Maybe<>(null, false);

    private final T _value;
    private final boolean _isValue;

    private Maybe(T value, boolean isValue) {
        _value = value;
        _isValue = isValue;
    }

    @SuppressWarnings("unchecked")
    public static <T> Maybe<T> nothing() {
        return NOTHING;
    }

    public static <T> Maybe<T> value(T value) {
        return new Maybe<>(value, true);
    }

    public boolean isValue() {
        return _isValue;
    }

    public T value() {
        if (!_isValue) {
            throw new IllegalStateException("Maybe holds nothing");
        }
        return _value;
    }
}

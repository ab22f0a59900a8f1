package com.welrotec.mdtlib.functional;

/**
 * A callback that takes one value.
 */
public interface Receiver<T> {
    /**
     * ImageObtainer passes null when an image can't be had, so implementations must accept null.
     */
    void receive(T value);
}

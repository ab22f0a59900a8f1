package com.welrotec.mdtlib.functional;

/**
 * Something that can be stopped before it is done.
 */
public interface Cancellable {
    /**
     * The implementations in ImageObtainer tolerate repeated calls; later ones have no further
     * effect.
     */
    void cancel();
}

/*
 * Produces a value of T when asked.
 */
package com.welrotec.mdtlib.functional;

public interface Factory<T> {
    T create();
}

package com.elmelin.anastasiadate.dispatch.server;

import com.welrotec.mdtlib.operation.Operation;

/**
 * Something that starts work when a queue gives it a slot and returns the Operation of that work.
 */
public interface Executable {
    Operation execute();
}

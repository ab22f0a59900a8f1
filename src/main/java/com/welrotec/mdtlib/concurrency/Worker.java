package com.welrotec.mdtlib.concurrency;

import java.util.concurrent.Executor;

/**
 * Runs jobs off the calling thread.
 */
public interface Worker extends Executor {
}

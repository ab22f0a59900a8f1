/*
 * Lock-free helpers that gather errors into one AtomicReference until it is sealed with a private
 * TERMINATED marker. After that, additions are refused and terminate returns what was gathered.
 */
package rx.internal.util;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import rx.exceptions.CompositeException;

public enum ExceptionsUtils {
    ;

    private static final Throwable TERMINATED = new Throwable("Terminated");

    public static boolean addThrowable(AtomicReference<Throwable> ref, Throwable t) {
        Throwable initial, update;
        for (;;) {
            initial = ref.get();

            if (initial == TERMINATED) {
                return false;
            }

            // The first error is stored as is, and a second one wraps both: e1 then e2 gives
            // CompositeException(e1, e2). A third rebuilds the composite from that list plus e3.
            if (initial == null) {
                update = t;
            } else
            if (initial instanceof CompositeException) {
                CompositeException ce = (CompositeException) initial;

                List<Throwable> list = new ArrayList<Throwable>(ce.getExceptions());
                list.add(t);

                update = new CompositeException(list);
            } else {
                update = new CompositeException(initial, t);
            }

            // If another thread changed the reference, the loop retries with the fresh value.
            if (ref.compareAndSet(initial, update)) {
                return true;
            }
        }
    }

    public static Throwable terminate(AtomicReference<Throwable> ref) {
        Throwable o = ref.get();
        // A second call returns TERMINATED itself, and null means no error was added.
        if (o != TERMINATED) {
            o = ref.getAndSet(TERMINATED);
        }
        return o;
    }
}

package com.welrotec.mdtlib.xml.sax;

import java.util.List;

/**
 * <p>
 *     A handler of one XML element and of its daughters.
 * </p>
 */
public interface Element {
    /**
     * @return the handler that takes the daughter element with this tag, or null when none does.
     */
    Element onElement( String tag, List atts );

    void characters( String data );

    /**
     * Called at the end of this element, after its daughters.
     */
    void onEnd();

    boolean isComplete();

    void reset();
}

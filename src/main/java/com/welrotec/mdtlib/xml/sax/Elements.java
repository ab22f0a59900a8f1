package com.welrotec.mdtlib.xml.sax;

import java.util.List;

/**
 * <p>
 *     This class is designed for delegation
 *     of the work on parsing XML.
 * </p>
 */
public final class Elements implements Element {
    private Element[] _slaves;

    /**
     * <p>
     *     Arguments must be the children instances that must be used
     *     for parsing daughter elements with the designated tags.
     * </p>
     * @param slaves
     *     The children.
     */
    public Elements(
        Element ... slaves
    ) {
        _slaves = slaves;
    }

    @Override
    public Element onElement( String tag, List atts ) {
        // Slaves are asked in array order, so earlier slaves win a tag; completed slaves are
        // skipped, and null means no slave accepted the tag.
        for (final Element slave: _slaves ) {
            if ( !slave.isComplete()) {
                final Element found = slave.onElement( tag, atts );

                if ( found != null ) {
                    return found;
                }
            }
        }

        return null;
    }

    @Override
    public void characters(String data) {

    }

    @Override
    public void onEnd() {

    }

    @Override
    public boolean isComplete() {
        // Complete only when every slave is complete; with no slaves this is always true.
        for (final Element slave: _slaves ) {
            if ( !slave.isComplete()) {
                return false;
            }
        }

        return true;
    }

    @Override
    public void reset() {
        // Resets every slave, so completed ones take tags again.
        for (final Element slave: _slaves ) {
            slave.reset();
        }
    }
}

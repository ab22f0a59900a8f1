/*
 * Tests Elements with a fake Element: a tag should go to the first incomplete element that accepts
 * it, the group should be complete only when all its elements are, and reset should clear each
 * element.
 */
package com.welrotec.mdtlib.xml.sax;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class ElementsTest {
    /**
     * Accepts only its own tag, answering with itself; its completion flag is set by the tests and
     * cleared by reset.
     */
    private static final class Tag implements Element {
        final String _tag;
        boolean _complete;

        Tag(String tag, boolean complete) {
            _tag = tag;
            _complete = complete;
        }

        @Override
        public Element onElement(String tag, List atts) {
            return _tag.equals(tag) ? this : null;
        }

        @Override
        public void characters(String data) {
        }

        @Override
        public void onEnd() {
        }

        @Override
        public boolean isComplete() {
            return _complete;
        }

        @Override
        public void reset() {
            _complete = false;
        }
    }

    @Test
    public void firstIncompleteSlaveThatAcceptsTheTagWins() {
        Tag done = new Tag("a", true);
        Tag first = new Tag("a", false);
        Tag second = new Tag("a", false);
        Elements elements = new Elements(done, new Tag("b", false), first, second);

        // done also takes "a" but is complete, and the "b" tag declines, so first is expected
        // ahead of second.
        assertSame(first, elements.onElement("a", Collections.emptyList()));
        // No element takes "c".
        assertNull(elements.onElement("c", Collections.emptyList()));
    }

    @Test
    public void completeOnlyWhenAllSlavesAreAndResetReachesThemAll() {
        Tag done = new Tag("a", true);
        Tag open = new Tag("b", false);
        Elements elements = new Elements(done, open);
        assertFalse(elements.isComplete());

        open._complete = true;
        assertTrue(elements.isComplete());

        elements.reset();
        assertFalse(done.isComplete());
        assertFalse(open.isComplete());
        // reset made done incomplete, so as the first element taking "a" it now wins.
        assertSame(done, elements.onElement("a", Collections.emptyList()));
    }
}

/*
 * Called by the editable row handler when the keyboard's Done action ends editing.
 */
package com.elmelin.anastasiadate.widget.criterions;

public interface FocusCleaner {
    void clearFocus();
}

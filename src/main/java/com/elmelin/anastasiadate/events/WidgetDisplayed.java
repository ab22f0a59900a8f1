/*
 * An event carrying the widget that was displayed.
 */
package com.elmelin.anastasiadate.events;

import com.elmelin.anastasiadate.data.Widget;

public class WidgetDisplayed {
    public final Widget widget;

    public WidgetDisplayed(Widget widget) {
        this.widget = widget;
    }
}

package com.elmelin.anastasiadate.data;

/**
 * The widgets whose display is reported (events.WidgetDisplayed).
 */
public enum Widget {
    /**
     * One constant for each widget whose display is reported.
     */
    LadyPhoto
}

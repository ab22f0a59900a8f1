package com.elmelin.anastasiadate.activities;

/**
 * A host that follows the device rotation (photo sliders).
 */
public class AnastasiaDateRotatableActivity extends AnastasiaDateActivity {
}

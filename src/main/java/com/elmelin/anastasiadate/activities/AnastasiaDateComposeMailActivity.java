package com.elmelin.anastasiadate.activities;

/**
 * A host that resizes for the keyboard (writing a letter).
 */
public class AnastasiaDateComposeMailActivity extends AnastasiaDateActivity {
}

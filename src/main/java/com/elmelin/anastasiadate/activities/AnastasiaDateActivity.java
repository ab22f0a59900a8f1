package com.elmelin.anastasiadate.activities;

/**
 * Hosts any screen started with startWithController (forms inherited from ViewControllerActivity).
 */
public class AnastasiaDateActivity extends AnastasiaDateBasicActivity {
}

package com.elmelin.anastasiadate.dispatch.facebook;

/**
 * The Facebook profile has no e-mail, so it can't sign in here.
 */
public class FacebookEmptyEmailExecption extends Exception {
}

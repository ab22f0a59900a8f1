package com.elmelin.anastasiadate.data.profile;

/**
 * The client's profile settings.
 */
public class ProfileSettings {
}

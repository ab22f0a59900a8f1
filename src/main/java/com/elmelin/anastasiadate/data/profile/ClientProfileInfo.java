package com.elmelin.anastasiadate.data.profile;

/**
 * The descriptive part of the client's own profile.
 */
public class ClientProfileInfo {
}

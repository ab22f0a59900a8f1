package com.elmelin.anastasiadate.data.profile;

/**
 * The account part of the client's own profile.
 */
public class ClientProfileAccount {
}

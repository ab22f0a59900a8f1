package com.elmelin.anastasiadate.data.profile;

import java.util.HashMap;

/**
 * The account part of the client's own profile, by the server's keys ("first-name", "city",
 * "register-date").
 */
public class ClientProfileAccount extends HashMap<String, String> {
}

package com.elmelin.anastasiadate.data.profile;

import java.util.HashMap;

/**
 * The descriptive part of the client's own profile, by the server's keys ("birth-date", "height",
 * "weight", "occupation", "interests", "character", "lady-looking-for.description", and "photos",
 * the photo paths joined by commas).
 */
public class ClientProfileInfo extends HashMap<String, String> {
}

package com.elmelin.anastasiadate;

/**
 * Build facts that a Gradle build would generate.
 */
public final class BuildConfig {
    public static final String BUILD_TYPE = "debug";

    private BuildConfig() {
    }
}

package com.elmelin.anastasiadate.utils;

import java.util.Collections;
import java.util.List;

/**
 * Search criteria the app uses; each criterion is "name=value".
 */
public final class SearchUtils {
    private SearchUtils() {
    }

    public static List<String> onlineLadiesSearchConfiguration() {
        return Collections.singletonList("availability=online");
    }
}

/*
 * Builds the lists a man's height and weight are picked from. Each call steps through an inclusive
 * range and pairs each number, as a string id, with a label formatted from a string resource.
 * Because the list is built fresh on every call, the labels follow the app's current resources.
 */
package com.elmelin.anastasiadate.data.profile;

import com.elmelin.anastasiadate.DateApplication;
import com.elmelin.anastasiadate.R;
import com.elmelin.anastasiadate.data.search.SerializablePair;

import java.util.ArrayList;
import java.util.List;

/**
 * The heights (cm) and weights (kg) a man may choose, as (id, label) pairs; the id is the number.
 */
public class HeightWeightListsStorage {
    private static final HeightWeightListsStorage INSTANCE = new HeightWeightListsStorage();

    public static HeightWeightListsStorage instance() {
        return INSTANCE;
    }

    public List<SerializablePair<String, String>> manHeightList() {
        return range(150, 220, R.string.client_profile_height_value);
    }

    public List<SerializablePair<String, String>> manWeightList() {
        return range(45, 150, R.string.client_profile_weight_value);
    }

    /**
     * Both bounds are included: heights from 150 to 220 give 71 pairs, and weights from 45 to 150
     * give 106. The first height pair is ("150", the label formatted with 150).
     */
    private static List<SerializablePair<String, String>> range(int from, int to, int labelFormat) {
        final List<SerializablePair<String, String>> list = new ArrayList<>();
        for (int i = from; i <= to; i++) {
            // Resources are read through the application context, so DateApplication must be ready
            // before a list is asked for.
            list.add(new SerializablePair<>(String.valueOf(i), DateApplication.getContext().getString(labelFormat, i)));
        }
        return list;
    }
}

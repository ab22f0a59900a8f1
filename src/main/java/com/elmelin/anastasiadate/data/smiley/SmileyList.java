/*
 * Holds the chat's basic and extended smileys in two lists that start empty, so a list that is
 * never filled reads as empty rather than null.
 */
package com.elmelin.anastasiadate.data.smiley;

import java.util.ArrayList;
import java.util.List;

/**
 * The smileys the chat offers.
 */
public class SmileyList {
    private List<BasicSmiley> _smileys = new ArrayList<>();
    private List<ExtendedSmiley> _extendedSmileys = new ArrayList<>();

    public List<BasicSmiley> smileys() {
        return _smileys;
    }

    public List<ExtendedSmiley> extendedSmileys() {
        return _extendedSmileys;
    }
}

package com.elmelin.anastasiadate.data.member;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of ladies from a search or the contact list, with the number of all that match.
 */
public class LadyList {
    private List<Member> _ladies;
    private int _total;

    public List<Member> ladies() {
        // A missing list gives a fresh empty one each call; anything added to it is not kept.
        return _ladies == null ? new ArrayList<Member>() : _ladies;
    }

    public int total() {
        return _total;
    }
}

package com.elmelin.anastasiadate.data.member;

/**
 * A page of ladies from a search or the contact list.
 */
public class LadyList {
}

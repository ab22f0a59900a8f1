package com.elmelin.anastasiadate.data.search;

/**
 * The dictionaries the search criteria are chosen from.
 */
public class SearchSettings {
}

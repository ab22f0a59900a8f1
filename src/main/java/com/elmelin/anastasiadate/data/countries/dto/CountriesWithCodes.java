package com.elmelin.anastasiadate.data.countries.dto;

/**
 * The countries with their phone codes.
 */
public class CountriesWithCodes {
}

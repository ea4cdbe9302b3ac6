/*
 * Stand-in for AMap's SuggestionCity (a plain stand-in of a map cloud, written from the app's
 * calls): a city where a search's keyword would find places. The app only counts them.
 */
package com.amap.api.services.core;

public class SuggestionCity {
}

/*
 * Stand-in for AMap's PoiItemDetail (a plain stand-in of a map cloud, written from the app's
 * calls): the detail of one place; the app's detail callback does nothing with it.
 */
package com.amap.api.services.poisearch;

public class PoiItemDetail {
}

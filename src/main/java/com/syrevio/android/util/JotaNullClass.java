package com.syrevio.android.util;

/**
 * The class that the notifications shown after a send name as their target (not an Activity).
 */
public class JotaNullClass {

}

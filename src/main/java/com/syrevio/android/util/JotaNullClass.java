package com.syrevio.android.util;

/**
 * Empty class: it declares no fields, constructors or methods.
 */
public class JotaNullClass {

}

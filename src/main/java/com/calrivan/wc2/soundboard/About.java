/*
 * Declares an empty public class with no fields or methods.
 */
package com.calrivan.wc2.soundboard;

public class About {}

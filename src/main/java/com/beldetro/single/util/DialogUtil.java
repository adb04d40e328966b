/*
 * Declares an empty public class with no fields or methods.
 */
package com.beldetro.single.util;

public class DialogUtil {
}

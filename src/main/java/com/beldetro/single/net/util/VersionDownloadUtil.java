/*
 * Declares an empty class with no fields or methods.
 */
package com.beldetro.single.net.util;

public class VersionDownloadUtil {

}

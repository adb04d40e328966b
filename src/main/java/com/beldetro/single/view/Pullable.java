/*
 * Lets a view say whether a pull down or a pull up may start now.
 */
package com.beldetro.single.view;

public interface Pullable {

	boolean canPullDown();

	boolean canPullUp();

}

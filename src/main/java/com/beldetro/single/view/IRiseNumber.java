/*
 * Contract for an animated number: set the value, duration and end callback, then start.
 */
package com.beldetro.single.view;

public interface IRiseNumber {

	void withNumber(float number);

	void withNumber(int number);

	void setDuration(long duration);

	void setOnEndListener(RiseNumberTextView.EndListener callback);

	void start();

}

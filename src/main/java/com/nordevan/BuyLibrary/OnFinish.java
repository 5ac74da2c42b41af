/*
 * Callback with no arguments for signalling that work has ended.
 */
package com.nordevan.BuyLibrary;

public interface OnFinish {
	public void onFinish();
}

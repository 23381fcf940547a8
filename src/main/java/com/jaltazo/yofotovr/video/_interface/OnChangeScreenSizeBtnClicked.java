/*
 * Callback contract with one no-argument method that implementers run when notified.
 */
package com.jaltazo.yofotovr.video._interface;

public interface OnChangeScreenSizeBtnClicked {
	public void onChangeBtnClick();
}

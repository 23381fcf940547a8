/*
 * Reports a bean's finished or failed download back to the loader.
 */
package com.jaltazo.yofotovr.mdownloader;

interface ComplteListener {
	void loadedCompleteCallBack(MTD_Bean bean);

	void loadedFailCallBack(MTD_Bean bean);
}

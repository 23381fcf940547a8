/*
 * Receives download events for one bean each, plus queue-wide pause and start; DownLoadService
 * relays each one as a broadcast.
 */
package com.jaltazo.yofotovr.mdownloader;

public interface MTD_Listener {

	void onProgressUpdate(MTD_Bean bean, long downLoadedBytes);

	void onPreDownLoad(MTD_Bean bean);

	void onPostDownLoad(MTD_Bean bean);

	void onPause(MTD_Bean bean);
	
	void onCancelled(MTD_Bean bean);
	
	void onFail(MTD_Bean bean);
	
	void onIdle(MTD_Bean bean);
	
	void onPauseAll();
	
	void onStartAll();
}

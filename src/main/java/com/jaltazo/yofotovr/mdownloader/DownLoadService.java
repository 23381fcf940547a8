/*
 * Runs the download queue in the background; it accepts no binding, and commands and events travel
 * as broadcasts. Commands arrive on a receiver registered for the SERVICERECEIVER action. Each
 * carries an int under ACTIONKEY and an optional bean under DATAKEY, and is passed to one
 * MTD_DownLoader. Loader events come back through an MTD_Listener that rebroadcasts each as a
 * DOWNLOADRECEIVER intent with a DownLoadFragment action code, the bean and, for progress, the
 * byte count. The listener is built before the loader so the loader can be given it, and progress
 * handling then saves the bean through that loader.
 */
package com.jaltazo.yofotovr.mdownloader;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;

import com.jaltazo.yofotovr.DownLoadFragment;

public class DownLoadService extends Service{
	private ServiceReceiver serviceReceiver;
	private MTD_Listener mListener;
	MTD_DownLoader loader;
	/**
	 * One Intent is reused for every event, so extras put by an earlier event, such as bean or
	 * progress, stay on it until a later event overwrites them.
	 */
	private Intent downloadintent=new Intent("com.jaltazo.yofotovr.DOWNLOADRECEIVER");
    public static final String DATAKEY="data";
    public static final String ACTIONKEY="action";
    /**
     * Command codes read from ACTIONKEY by ServiceReceiver; any other value, or a missing one
     * (read as -1), is ignored.
     */
    public static final int INIT=0;	
    public static final int START=1;
    public static final int PAUSE=2;
    public static final int STARTALL=3;
    public static final int PAUSEALL=4;
    public static final int CANCLE=5;
    public static final int CANCLEALL=6;
    
    
    /**
     * Time of the last progress broadcast, shared by all beans; starting at 0 lets the first
     * update through.
     */
    private long preTime;
    
	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service cannot be bound; it is driven by start commands and
		// broadcasts.
		return null;
	}
	 
	public void onCreate() 
	{ 
	    super.onCreate(); 
	    serviceReceiver= new ServiceReceiver();
	    IntentFilter intentFilter = new IntentFilter();
	    intentFilter.addAction("com.jaltazo.yofotovr.SERVICERECEIVER");
	    // From API 33 a runtime receiver must declare whether it is exported; NOT_EXPORTED keeps
	    // other apps from sending commands. Before that, the app's signature permission does.
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
	        registerReceiver(serviceReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
	    } else {
	        registerReceiver(serviceReceiver, intentFilter, "com.jaltazo.yofotovr.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
	    }
	    mListener=new MTD_Listener() {
	    		 
			@Override
			public void onProgressUpdate(final MTD_Bean bean,
					final long downLoadedBytes) {
				// Example: with preTime 10000, an update at 11000 is dropped (1000 is not over
				// 1500), while one at 11600 is broadcast, saves the bean to the database and
				// becomes the new preTime. Because preTime is shared, an update for one bean can
				// suppress another's.
				long currentTime=System.currentTimeMillis();
				if(currentTime-preTime>1500){
					downloadintent.putExtra(ACTIONKEY, DownLoadFragment.ONPROGRESSUPDATE);
					downloadintent.putExtra("bean", bean);
					downloadintent.putExtra("progress", downLoadedBytes);
					sendBroadcast(downloadintent);
					loader.updateData(bean);
					preTime=currentTime;
				}
				
			}
			
			@Override
			public void onPreDownLoad(final MTD_Bean bean) {
				downloadintent.putExtra(ACTIONKEY, DownLoadFragment.ONPREDOWNLOAD);
				downloadintent.putExtra("bean", bean);
				sendBroadcast(downloadintent);
			}
			
			@Override
			public void onPostDownLoad(final MTD_Bean bean) {
				downloadintent.putExtra(ACTIONKEY, DownLoadFragment.ONPOSTDOWNLOAD);
				downloadintent.putExtra("bean", bean);
				sendBroadcast(downloadintent);
			} 
 
			@Override
			public void onPause(MTD_Bean bean) {
				downloadintent.putExtra(ACTIONKEY, DownLoadFragment.ONPAUSE);
				downloadintent.putExtra("bean", bean);
				sendBroadcast(downloadintent);
			}
			@Override
			public void onCancelled(MTD_Bean bean) {
				downloadintent.putExtra(ACTIONKEY, DownLoadFragment.ONCANCELLED);
				downloadintent.putExtra("bean", bean);
				sendBroadcast(downloadintent);
			}
			
			@Override
			public void onFail(MTD_Bean bean) {
				downloadintent.putExtra(ACTIONKEY, DownLoadFragment.ONFAIL);
				downloadintent.putExtra("bean", bean);
				sendBroadcast(downloadintent);
			}
			
			@Override
			public void onIdle(MTD_Bean bean) {
				downloadintent.putExtra(ACTIONKEY, DownLoadFragment.ONIDLE);
				downloadintent.putExtra("bean", bean);
				sendBroadcast(downloadintent);
			}
			@Override
			public void onPauseAll() {
				downloadintent.putExtra(ACTIONKEY, DownLoadFragment.ONPAUSEALL);
				sendBroadcast(downloadintent);
			} 
			@Override
			public void onStartAll() {
				downloadintent.putExtra(ACTIONKEY, DownLoadFragment.ONSTARTALL);
				sendBroadcast(downloadintent);
			}
	    };
	    
	    // init cancels any threads, reloads unfinished beans from the database and starts those
	    // marked RUNNING or IDLE.
	    loader=new MTD_DownLoader(this, mListener);
	    loader.init();
	  
	} 
	 
	/**
	 * Each start command saves the in-memory queue and reloads it; START_REDELIVER_INTENT asks the
	 * system to restart the service and redeliver the last intent if its process is killed.
	 */
	public int onStartCommand(Intent intent, int flags, int startId) { 
		loader.refreshDatas();
	    return Service.START_REDELIVER_INTENT; 
	} 
	 
	public void onDestroy() 
	{ 
	    if(serviceReceiver != null)
	    {
	        unregisterReceiver(serviceReceiver);    
	    }
	    // Running threads are flagged to stop, then every bean in the work queue is written back
	    // so its status and size outlast the service.
	    loader.cancleAll();
	    loader.updateDatas();
	    super.onDestroy(); 
	    
	} 
 
	@Override
	public void onLowMemory() {
		super.onLowMemory(); 
	}
	
    public  class ServiceReceiver extends BroadcastReceiver
    {//内部类继承自BroadcastReceiver

        @Override
        public void onReceive(Context context, Intent intent) {
        	// The bean is null for commands that send none; INIT and the two ALL commands don't
        	// use it, and the loader finds beans by mtdId, not by reference.
        	MTD_Bean bean=(MTD_Bean)intent.getSerializableExtra(DATAKEY);
        	
        	switch (intent.getIntExtra(ACTIONKEY, -1)) {
			case INIT:
				loader.init();
				break;
			case START:
			      //开始下载
				loader.start(bean);
				break;
			case PAUSE:
		          //暂停下载
				loader.pause(bean);
				break;
			case STARTALL:
			      //开始下载
				loader.startAll();
				break;
			case PAUSEALL:
		          //暂停下载
				loader.pauseAll();
				break;
				
			case CANCLE:
			      //取消下载
				loader.cancle(bean);
				break;
			case CANCLEALL:
		          //取消下载
				loader.cancleAll();
				break;
			default:
				break;
			}
        
        }
    }

}

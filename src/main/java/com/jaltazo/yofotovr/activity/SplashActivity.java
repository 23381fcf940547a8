/*
 * Shows a fading splash screen and, as the fade begins, posts the device and version details to
 * the update endpoint; the reply decides whether an update dialog appears or the app moves
 * straight on. Moving on goes to the welcome pages or the main screen, depending on a flag stored
 * under the current version string. Choosing to update now queues an APK download with the system
 * DownloadManager and keeps its task id in a field. The nested receiver reads that same id and the
 * manager, and only opens the installer for the matching finished download whose package name and
 * signatures equal the installed app's.
 */
package com.jaltazo.yofotovr.activity;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jaltazo.baseapplication.utils.Loger;
import com.jaltazo.yofotovr.R;
import com.jaltazo.yofotovr.VRApplication;
import com.jaltazo.yofotovr.JaltazoVRActivity;
import com.jaltazo.yofotovr.beanjson.NormalJson;
import com.jaltazo.yofotovr.conf.Urls;
import com.jaltazo.yofotovr.net.CheckTokenFinalHttp;
import com.jaltazo.yofotovr.util.NetworkUtil;
import com.jaltazo.yofotovr.util.SpUtil;
import com.jaltazo.yofotovr.util.ToastUtil;
import com.jaltazo.yofotovr.util.VRUtils;
import com.jaltazo.yofotovr.widget.LoadingDialog;
import com.jaltazo.yofotovr.widget.WarnDialog;

import java.io.File;
import java.lang.reflect.Type;
import java.util.Arrays;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class SplashActivity extends Activity {
	ImageView iv;
	
	protected LoadingDialog pd;
	private Context mContext;
	/**
	 * Starting value before anything is queued; downloadAndInstall replaces it with the id from
	 * enqueue, and the receiver compares broadcast ids against it.
	 */
	private long downloadTaskId = -12306;
	/**
	 * Stays null until downloadAndInstall runs, which is how the receiver tells that no download
	 * was started here.
	 */
	private DownloadManager manager;
	public SpUtil sp;
	public CheckTokenFinalHttp fh;
	/**
	 * Static, so each onCreate replaces the instance held from an earlier splash.
	 */
	public static DownloadCompleteReceiver receiver;


	ImageView[] imgs = new ImageView[2];
	
	boolean isUpdate = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    pd = new LoadingDialog(this);
		 sp = VRApplication.sp;
		 fh = VRApplication.fh;
		 mContext = this;
		 receiver = new DownloadCompleteReceiver();
		 ShareSDK.initSDK(this);
		View view = View.inflate(this, R.layout.splash, null);
		setContentView(view);

		// Fades from 30% to full opacity over 3000 ms; the version check starts with the fade, so
		// navigation follows the server reply rather than the end of the animation.
		AlphaAnimation aa = new AlphaAnimation(0.3f, 1.0f);
		aa.setDuration(3000);
		view.startAnimation(aa);
		aa.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation arg0) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
				//动画开始时检查版本
				updateVersion();
			}

		});
		
		VRApplication.add(this);
	}
	
	private void redirectTo() {
		// Parses the text of the value stored under the current version string, with true passed
		// as the fallback; only "true", in any case, leads to the welcome pages, and anything else
		// goes to the main screen.
		if(Boolean.parseBoolean((VRApplication.sp.get(VRUtils.getVersion(this), true)).toString())){
			Intent i = new Intent();
			i.setClass(this, WelcomePagesActivity.class);
			// Finishing first keeps the splash out of the back stack, so Back from the next screen
			// does not return here.
			finish();
			startActivity(i);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}else{
			Intent i = new Intent();
			i.setClass(this, JaltazoVRActivity.class);
			finish();
			startActivity(i);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
	}
	
	private void downloadAndInstall(String path) {
		// With a null path or no connection nothing is queued, and the caller still moves on.
		if(path!=null && isNetworkActive()) {
			manager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);  
			DownloadManager.Query query = new DownloadManager.Query();  
			query.setFilterById(downloadTaskId);  
			Cursor cur = manager.query(query);  
			//查询不到该任务时新建一个下载任务
			if (!cur.moveToNext()) {  
				DownloadManager.Request request = new DownloadManager.Request(Uri.parse(path));
			//指定下载网络方式，移动网络或者Wi-Fi
				request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
			//显示下载界面
				request.setVisibleInDownloadsUi(true);
			//设置下载后文件存放的位置
				request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "JaltazoVR.apk");
				System.out.println(Environment.DIRECTORY_DOWNLOADS);
			//将下载请求放入队列，该函数返回下载任务的ID
			
				downloadTaskId = manager.enqueue(request);
			}
			cur.close();
		}
					
    }
	
	boolean isNetworkActive(){
    	return NetworkUtil.getNetworkType(mContext) != NetworkUtil.NOCONNECTION;
    }

	/**
	 * Returns false for an unreadable archive, one without signatures, or one whose package name
	 * differs; otherwise Arrays.equals compares the two signature arrays element by element, in
	 * order.
	 */
	private boolean isSignedLikeInstalledApp(Context context, File apkFile) {
		PackageManager pm = context.getPackageManager();
		PackageInfo archiveInfo = pm.getPackageArchiveInfo(apkFile.getPath(), PackageManager.GET_SIGNATURES);
		if (archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0
				|| !context.getPackageName().equals(archiveInfo.packageName)) {
			return false;
		}
		try {
			PackageInfo installedInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			return installedInfo.signatures != null && Arrays.equals(installedInfo.signatures, archiveInfo.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public class DownloadCompleteReceiver extends BroadcastReceiver {  
		DownloadCompleteReceiver() {
		}

		@Override  
		public void onReceive(Context context, Intent intent) {  
			if (manager == null) { 
				return;
			}
				
			// 0 is the fallback when the broadcast carries no id.
			long completeDownloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);  
			if ( completeDownloadId == downloadTaskId ) {    //if the download task is the right one we want
				//check it finished fully   
				DownloadManager.Query query = new DownloadManager.Query();    //create a new query   
				query.setFilterById(downloadTaskId);    //set the right download task Id
				Cursor cur = manager.query(query);    
				// moveToFirst is false when the task is gone, and then nothing happens apart from
				// closing the cursor.
				if (cur.moveToFirst()) {    
					int columnIndex = cur.getColumnIndex(DownloadManager.COLUMN_STATUS);    
					if (DownloadManager.STATUS_SUCCESSFUL == cur.getInt(columnIndex)) {    
						
						//the download finished successfully, start installing it
						String uriString = cur.getString(cur.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
						File apkFile = new File(Uri.parse(uriString).getPath());    
						// A package or signature mismatch stops here with the failure toast,
						// closing the cursor before the early return.
						if (!isSignedLikeInstalledApp(context, apkFile)) {
							Toast.makeText(context, R.string.update_failure, Toast.LENGTH_SHORT).show();
							cur.close();
							return;
						}
						Intent installIntent = new Intent(); 
						// Needed because the context given to a receiver is not an activity, and
						// starting an activity from such a context requires a new task.
						installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						installIntent.setAction(Intent.ACTION_VIEW);  
						installIntent.setDataAndType(Uri.fromFile(apkFile),"application/vnd.android.package-archive");  
						context.startActivity(installIntent);
					}
					else {    
			        	//else networking returned an error or something is wrong with the file
						Toast.makeText(context, R.string.update_failure, Toast.LENGTH_SHORT).show();
					}  
				}
				cur.close();
			}
		}
	}

	/**
	 * Runs when the splash fade starts; with no connection nothing is posted and it moves on at
	 * once.
	 */
	public void updateVersion() {
    	if (VRUtils.isNetworkConnected(this)) {
    	// Action parameters go in the query string; the device details go in the POST body.
    	String url = Urls.BASEURL + "?gr=" + Urls.GR+"&mr="+Urls.MR+"&ar="+
				Urls.AR_UPDATE;
		int platformID = 1;
		AjaxParams params = new AjaxParams();
					
		params.put("userNo", VRUtils.getUserNo(this));
		params.put("versionCode", VRUtils.getVersion(this));
		params.put("platformId", platformID+"");					
		params.put("userAgent", VRUtils.getUserAgent());//设备型号
		params.put("systemVersion", VRUtils.getAndroidSDKVersion()+"");		
		
		params.put("resolutionCode", VRUtils.getResolutionCode(this));
		Loger.e("platformID==" + platformID);
		fh.post(this, url, params, new AjaxCallBack<Object>() {	
           @Override
           public void onSuccess(Object t) {		
		    Gson gson = new Gson();
		    Type tokentype = new TypeToken<NormalJson<String>>(){}.getType();
		    // TypeToken keeps the String type parameter, so getResult returns a String; the whole
		    // reply text is parsed.
		    NormalJson<String> njson = gson.fromJson(t.toString(), tokentype);
		    String resultPath = njson.getResult();
		    final String strPath="http://" + resultPath;
		    String msg = njson.getMessage();
		    int code = njson.getCode();
					
		    Loger.e("t==" + t.toString());
			// Code 5 offers the update; 7 and any other code move on.
			switch (code) {
			case 5://更新
				showUpdateDialog(strPath);
				break;
			case 7:// 当前版本不用更新
				redirectTo();
				break;
			default:
				redirectTo();
				break;
			}
			super.onSuccess(t);
		}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				// A failed check does not block startup: the user sees the error toast and the app
				// moves on.
				ToastUtil.showMessage(SplashActivity.this, R.string.check_update_error, ToastUtil.FAILED);
				redirectTo();
				super.onFailure(t, errorNo, strMsg);
			}
		});
      
		} else {
			redirectTo();
		}
	}
	
	/**
	 * Only code 5 reaches here; both buttons end in redirectTo, so the splash closes either way.
	 */
	private void showUpdateDialog(final String path) {
		WarnDialog.Builder builder = new WarnDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.update_prompt));
		builder.setIcon(R.drawable.warning_frame);
		builder.setMessage(getResources().getString(R.string.update_prompt_content));
		builder.setPositiveButton(R.string.later_update,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						redirectTo();
					}
				});
		builder.setNegativeButton(R.string.now_update,
				new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// The download keeps running in the system DownloadManager after the splash closes;
			// the installer opens from the receiver's callback, not from here.
			downloadAndInstall(path);
			dialog.dismiss();
			redirectTo();
		}
	});
	builder.create().show();
 }

}

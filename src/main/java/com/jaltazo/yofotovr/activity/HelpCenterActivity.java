/*
 * Builds a settings screen whose rows open the platform-binding, feedback and about pages, check
 * the server for a newer app version, or wipe local data. The update path runs in order:
 * updateVersion posts device details to the server, a result code of 5 opens showUpdateDialog,
 * choosing to update now calls downloadAndInstall, and DownloadCompleteReceiver reacts when the
 * system download finishes. The manager and downloadTaskId fields are the state shared between the
 * enqueueing side and the receiver, which acts only on the download whose id it holds. The
 * receiver is registered in onCreate and unregistered in onDestroy. An installer is opened only
 * for a downloaded file whose package name and signatures match the running app.
 */
package com.jaltazo.yofotovr.activity;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jaltazo.baseapplication.utils.Loger;
import com.jaltazo.yofotovr.BaseActivity;
import com.jaltazo.yofotovr.R;
import com.jaltazo.yofotovr.beanjson.NormalJson;
import com.jaltazo.yofotovr.conf.Urls;
import com.jaltazo.yofotovr.mdownloader.DownLoadService;
import com.jaltazo.yofotovr.mdownloader.MTD_Bean;
import com.jaltazo.yofotovr.sharesdk.AuthorizeActivity;
import com.jaltazo.yofotovr.util.FileUtils;
import com.jaltazo.yofotovr.util.NetworkUtil;
import com.jaltazo.yofotovr.util.ToastUtil;
import com.jaltazo.yofotovr.util.VRUtils;
import com.jaltazo.yofotovr.widget.LoadingDialog;
import com.jaltazo.yofotovr.widget.WarnDialog;

import java.io.File;
import java.util.Arrays;

import net.tsz.afinal.http.AjaxParams;

public class HelpCenterActivity extends BaseActivity implements View.OnClickListener {

    private Context mContext;

    RelativeLayout bindshare, feedback, update, cleancache, aboutus;

    private DownloadManager manager; // A class to download in a custom way
    /**
     * Holds the id returned by enqueue; until a download is started it keeps this start value.
     * downloadAndInstall enqueues only when a query by this id finds no row, and the receiver
     * ignores completions carrying any other id.
     */
    private long downloadTaskId = -12306; // The download task id
    private DownloadCompleteReceiver receiver;

    private String aboutUrl = "http://help.example/aboutApp.aspx"; //关于我们

    /**
     * Created while the activity is built, so it is tied to that thread's looper; runnables posted
     * to it from the cache-cleaning thread run there, where the dialog and toast can be touched.
     */
    private Handler handler = new Handler();

    private Intent serviceIntent = new Intent(
            "com.jaltazo.yofotovr.SERVICERECEIVER");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.more_list);
        mContext = this;
        receiver = new DownloadCompleteReceiver();
        // Register the receiver for download-complete message once; onDestroy unregisters it
        registerReceiver(receiver, new IntentFilter(
                DownloadManager.ACTION_DOWNLOAD_COMPLETE));

        bindshare = (RelativeLayout) findViewById(R.id.morelist_bindshare);
        feedback = (RelativeLayout) findViewById(R.id.morelist_feedback);
        update = (RelativeLayout) findViewById(R.id.morelist_update);
        cleancache = (RelativeLayout) findViewById(R.id.morelist_cleancache);
        aboutus = (RelativeLayout) findViewById(R.id.morelist_aboutus);

        ((TextView) bindshare.findViewById(R.id.morelist_item_title))
                .setText(R.string.bind_plat);
        ((TextView) feedback.findViewById(R.id.morelist_item_title))
                .setText(R.string.feed_back);
        ((TextView) update.findViewById(R.id.morelist_item_title))
                .setText(R.string.version_update);
        ((TextView) update.findViewById(R.id.morelist_item_title_version))
                .setText(getResources().getString(R.string.current_version)
                        + VRUtils.getVersion(mContext));
        ((TextView) cleancache.findViewById(R.id.morelist_item_title))
                .setText(R.string.clearcache_text);
        ((TextView) aboutus.findViewById(R.id.morelist_item_title))
                .setText(R.string.about_us);

        // All five rows share this activity as listener, so onClick tells them apart by view id
        // alone.
        bindshare.setOnClickListener(this);
        feedback.setOnClickListener(this);
        cleancache.setOnClickListener(this);
        aboutus.setOnClickListener(this);
        update.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // An id not listed here falls through the switch and does nothing.
        switch (v.getId()) {
        case R.id.morelist_bindshare:
            Intent intent = new Intent(this, AuthorizeActivity.class);
            startActivity(intent);
            break;
        case R.id.morelist_feedback:
            Intent feedbackIntent = new Intent();
            feedbackIntent.setClass(this, FeedbackActivity.class);
            startActivity(feedbackIntent);
            break;
        case R.id.morelist_update:
            updateVersion();
            break;
        case R.id.morelist_cleancache:
            cleanCache();
            break;
        case R.id.morelist_aboutus:
            // WebViewActivity receives the page address under the "url" key of the extras bundle.
            Intent aboutIntent = new Intent(this, WebViewActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("url", aboutUrl);
            aboutIntent.putExtras(bundle);
            startActivity(aboutIntent);
            break;
        }
    }

    /**
     * 检查新版本,更新
     * */
    public void updateVersion() {
        // With no connection the method returns without sending a request or showing any message.
        if (VRUtils.isNetworkConnected(this)) {
            pd.setDialogText(getResources().getString(R.string.cheakupdate));
            pd.show();
            // The query string joins the Urls constants, giving BASEURL followed by
            // ?gr=GR&mr=MR&ar=AR_UPDATE.
            String url = Urls.BASEURL + "?gr=" + Urls.GR + "&mr="
                    + Urls.MR + "&ar=" + Urls.AR_UPDATE;
            int platformID = 1;
            net.tsz.afinal.http.AjaxParams params = new AjaxParams();
            // The value under key "token" falls back to an empty string, so the request is still
            // sent, with an empty code, when no token is stored.
            String code = sp.get("token", "").toString();
            params.put("code", code);
            params.put("userNo", VRUtils.getUserNo(this));
            params.put("versionCode", VRUtils.getVersion(this));
            // platformId is always sent as the string "1", built from the local constant.
            params.put("platformId", platformID + "");
            params.put("userAgent", VRUtils.getUserAgent());
            params.put("systemVersion", VRUtils.getAndroidSDKVersion() + "");
            params.put("resolutionCode", VRUtils.getResolutionCode(this));
            Loger.e("platformID==" + platformID);

            // 发送请求
            net.tsz.afinal.http.AjaxCallBack<Object> callBack = new net.tsz.afinal.http.AjaxCallBack<Object>() {

                @Override
                public void onSuccess(Object t) {
                    pd.dismiss();
                    Gson gson = new Gson();
                    NormalJson<String> njson = gson.fromJson(t.toString(),
                            new TypeToken<NormalJson<String>>() {
                            }.getType());
                    String resultPath = njson.getResult();
                    String strPath = "http://"+resultPath;
                    String msg = njson.getMessage();
                    int code = njson.getCode();
                    Loger.e("t==" + t.toString());
                    // Only codes 5 and 7 produce a visible response; any other code ends here with
                    // the dialog already dismissed and no message.
                    switch (code) {
                    case 5:
                        // 有新版本
                        showUpdateDialog(strPath);
                        break;
                    case 7:
                        ToastUtil
                                .showMessage(HelpCenterActivity.this, msg, ToastUtil.FAILED);
                        break;
                    }
                    super.onSuccess(t);
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    ToastUtil.showMessage(HelpCenterActivity.this,
                            R.string.check_update_error, ToastUtil.FAILED);
                    // Dismissed here as in onSuccess, so the dialog closes whether the request
                    // succeeds or fails.
                    pd.dismiss();
                    super.onFailure(t, errorNo, strMsg);
                }
            };

            fh.post(url, params, callBack);
        }
    }

    private void showUpdateDialog(final String path) {
        WarnDialog.Builder builder = new WarnDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.update_prompt));
        builder.setIcon(R.drawable.warning_frame);
        builder.setMessage(getResources().getString(R.string.update_prompt_content));
        // The positive button, labelled for a later update, only closes the dialog; the negative
        // button, labelled for an immediate update, is the one that starts the download.
        builder.setPositiveButton(R.string.later_update,
                new android.content.DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        builder.setNegativeButton(R.string.now_update,
                new android.content.DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        downloadAndInstall(path);
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    private void downloadAndInstall(String path) {
        // A null path or no active network ends the method silently, with nothing enqueued.
        if (path != null && isNetworkActive()) {
            manager = (DownloadManager) mContext
                    .getSystemService(DOWNLOAD_SERVICE);

            // Query if there is a downloading task and get its status
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(downloadTaskId);
            // The cursor holds the row for downloadTaskId if one exists. On the first tap the
            // start id matches no row, so a request is enqueued; a second tap while that download
            // still has a row finds it and enqueues nothing.
            Cursor cur = manager.query(query);

            if (!cur.moveToNext()) {
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(path));
                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI
                        | DownloadManager.Request.NETWORK_MOBILE);
                request.setVisibleInDownloadsUi(true);
                // The file is saved as VrApp.apk in the public Downloads directory; the receiver
                // reads the real location back from COLUMN_LOCAL_URI rather than rebuilding this
                // path.
                request.setDestinationInExternalPublicDir(
                        Environment.DIRECTORY_DOWNLOADS, "VrApp.apk");
                System.out.println(Environment.DIRECTORY_DOWNLOADS);
                // Remember the id of the enqueued download
                downloadTaskId = manager.enqueue(request);
            }
            // Closed after both branches, whether or not a new request was enqueued.
            cur.close();
        }
    }

    boolean isNetworkActive() {
        // True for any network type other than NOCONNECTION, whether Wi-Fi or mobile.
        return NetworkUtil.getNetworkType(mContext) != NetworkUtil.NOCONNECTION;
    }

    /**
     * Parses the archive at apkPath with its signatures and compares it with the installed
     * package. It returns false before any comparison when the archive cannot be parsed, carries
     * no signatures, or declares a package name other than this app's.
     */
    private boolean isSignedLikeThisApp(Context context, String apkPath) {
        PackageManager pm = context.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apkPath,
                PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null
                || archive.signatures.length == 0
                || !context.getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo own = pm.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            // Arrays.equals needs the same length and an equal signature at each index, so both
            // signature arrays must match entry by entry and in order.
            return Arrays.equals(own.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            // If the running app's own package cannot be looked up, the archive is treated as not
            // matching.
            return false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 清理缓存
     * */
    public void cleanCache() {
        // Runs in a fixed order: the Setting preferences are cleared, all MTD_Bean rows are
        // deleted, DownLoadService is stopped, and only then are cache files removed on a worker
        // thread.
        pd.setDialogText(getResources().getString(R.string.clearcache));
        pd.show();
        // 清楚偏好设置
        SharedPreferences s = getSharedPreferences("Setting", Context.MODE_PRIVATE);
        // commit writes synchronously, so the preferences are empty before the following steps
        // run.
        s.edit().clear().commit();

        // 清理数据库
        db.deleteAll(MTD_Bean.class);

        // 停止后台下载
        stopService(new Intent(this, DownLoadService.class));

        // Deleting the cache directory happens off the main thread so a large directory does not
        // block the screen.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Loger.e("cache=="+FileUtils.getCachePath(mContext));
                FileUtils.DeleteFileOrDir(FileUtils.getCachePath(mContext));

                try {
                    // Keeps the dialog visible for at least half a second after deletion, even
                    // when the cache is empty and deletion returns at once.
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // The worker thread cannot touch views, so the dialog dismissal and success toast
                // are posted to the field handler.
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        pd.dismiss();
                        ToastUtil.showMessage(mContext,
                                R.string.clearcache_success, ToastUtil.SUCCESS);
                    }
                });

            }

        }).start();
    }

    /**
     * Runs VRUtils.clearCache for the given context on a worker thread and reports back by
     * message: what is 1 on success and -1 when any exception is thrown, choosing between the ok
     * and no toasts.
     */
    public void clearAppCache(Context context) {
        final LoadingDialog loadingDialog = new LoadingDialog(this);
        loadingDialog.show();
        // This local handler shadows the field and is bound to the calling thread; it dismisses
        // the loading dialog before showing either toast.
        final Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                loadingDialog.dismiss();
                if (msg.what == 1)
                    Toast.makeText(HelpCenterActivity.this,
                            R.string.clearcache_ok, Toast.LENGTH_LONG).show();
                else
                    Toast.makeText(HelpCenterActivity.this,
                            R.string.clearcache_no, Toast.LENGTH_LONG).show();
            }
        };

        new Thread() {
            public void run() {
                Message msg = new Message();
                try {
                    VRUtils cleanUtils = new VRUtils();
                    cleanUtils.clearCache(context);
                    msg.what = 1;
                } catch (Exception e) {
                    e.printStackTrace();
                    msg.what = -1;
                }
                handler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * Inner class, so it reads the activity's manager and downloadTaskId directly; it is the only
     * place the downloaded file is checked and handed to the installer.
     */
    class DownloadCompleteReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // manager stays null until downloadAndInstall runs in this activity, so completion
            // broadcasts received before any update request are ignored.
            if (manager != null) {
                // A broadcast without the extra yields 0, which only matches if downloadTaskId
                // also equals 0.
                long completeId = intent.getLongExtra(
                        DownloadManager.EXTRA_DOWNLOAD_ID, 0);
                if (completeId == downloadTaskId) {
                    DownloadManager.Query query = new DownloadManager.Query();
                    query.setFilterById(downloadTaskId);
                    Cursor cur = manager.query(query);

                    // With no row for the id nothing is shown; with a row, any status other than
                    // STATUS_SUCCESSFUL shows the update_failure toast.
                    if (cur.moveToFirst()) {
                        int columnIndex = cur
                                .getColumnIndex(DownloadManager.COLUMN_STATUS);
                        if (DownloadManager.STATUS_SUCCESSFUL == cur
                                .getInt(columnIndex)) {
                            String uriString = cur.getString(cur
                                    .getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                            // The local URI is turned into a file path, which is used both for the
                            // signature check and as the installer's data.
                            File apkFile = new File(
                                    Uri.parse(uriString).getPath());

                            // A file whose package name or signatures differ from the running app
                            // gets the same failure toast as an unsuccessful download.
                            if (isSignedLikeThisApp(context, apkFile.getPath())) {
                                Intent installIntent = new Intent();
                                // FLAG_ACTIVITY_NEW_TASK lets startActivity be called from the
                                // context handed to the receiver.
                                installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                installIntent.setAction(Intent.ACTION_VIEW);
                                installIntent.setDataAndType(Uri.fromFile(apkFile),
                                        "application/vnd.android.package-archive");
                                context.startActivity(installIntent);
                            } else {
                                Toast.makeText(context, R.string.update_failure,
                                        Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(context, R.string.update_failure,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                    // Closed after all branches, including the case where moveToFirst finds no
                    // row.
                    cur.close();
                }
            }
        }
    }
    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate, so no broadcast reaches this receiver after the
        // activity is destroyed.
        if (receiver!=null) {
            unregisterReceiver(receiver);
        }
       
        super.onDestroy();
    }

}

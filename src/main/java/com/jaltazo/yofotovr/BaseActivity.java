/*
 * Base activity that wires shared services and usage statistics into each screen. On create it
 * takes the preferences helper and HTTP client from VRApplication statics, opens the VR.db
 * database and makes a loading dialog. The first onResume builds a title bar whose back button
 * finishes the activity, and subclasses adjust that bar through initTitleView. Each resume and
 * pause is reported to StatService. onDestroy dismisses the dialog and calls VRApplication.remove
 * with this activity.
 */
package com.jaltazo.yofotovr;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.baidu.mobstat.StatService;
import com.jaltazo.baseapplication.AppBaseActivity;
import com.jaltazo.baseapplication.widget.SimpleTitleBar;
import com.jaltazo.yofotovr.net.CheckTokenFinalHttp;
import com.jaltazo.yofotovr.util.SpUtil;
import com.jaltazo.yofotovr.widget.LoadingDialog;

import net.tsz.afinal.FinalDb;

/**
 * Description 用于好统计
 */
public class BaseActivity extends AppBaseActivity {

    protected LoadingDialog pd;
    /**
     * 闪存对象
     */
    public SpUtil sp;
    /**
     * 数据库
     */
    public FinalDb db;
    /**
     * 网络
     */
    public CheckTokenFinalHttp fh;

    protected SimpleTitleBar tb;

    private boolean isTitlebarShown;//判断标题栏是否已经显示

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pd = new LoadingDialog(this);
        sp = VRApplication.sp;
        fh = VRApplication.fh;
        db = FinalDb.create(this, "VR.db");
    }

    /**
     * Hook run at the end of createTitleView, after tb is set up; subclasses override it to change
     * the title bar.
     */
    protected void initTitleView() {

    }

    /**
     * 创建标题栏view
     */
    private View createTitleView(){
        tb = new SimpleTitleBar(this);
        tb.setBackgroundResource(R.color.titlebar_bg);
        tb.getCenterTextView().setText(R.string.main_title);
        Button leftButton = tb.getLeftBotton();
        leftButton.setBackgroundResource(R.drawable.titlebar_back_selector);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Both side buttons get the width TITLEVIEWHIGHT.
        leftButton.getLayoutParams().width = TITLEVIEWHIGHT;
        Button rightButton = tb.getRightButton();
        rightButton.getLayoutParams().width = TITLEVIEWHIGHT;
        initTitleView();
        return tb;
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
        // The flag means the title bar is built only once, on the first resume, and not again when
        // the user returns to this screen.
        if (!isTitlebarShown) {
            setTitleView(createTitleView());
            isTitlebarShown = true;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed here so it is not left showing after the activity is gone.
        if (pd != null) {
            pd.dismiss();
            pd = null;
        }
        VRApplication.remove(this);
        super.onDestroy();
    }

    /**
     * 显示dialog提示
     */
    public void setDialogText(String str) {
        // This needs onCreate to have run, since pd is created there and set to null in onDestroy.
        pd.setDialogText(str);
    }
}

/*
 * Builds a centered, short-duration Toast whose view is inflated from a custom layout holding a
 * message TextView and an icon ImageView. The constructor does the inflating and setup once, and
 * setMessage and setIcon later change those same held views, so one instance can be reused and
 * shown again through getToast. Result codes 2 and 3 both pick the yellow alert drawable, and any
 * code other than 1, 2 or 3 leaves the icon's current background unchanged.
 */
package com.jaltazo.yofotovr.util;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltazo.yofotovr.R;

/**
 * 自定义Toast
 */
public class CustomToastFactory {

    private Toast toast;
    private TextView messageTV;
    private ImageView icon;

    /**
     * These are final fields with constant initializers, so they count as compile-time constants,
     * which is what lets the switch statements use them as case labels; the values match
     * ToastUtil's codes.
     */
    public final int SUCCESS = 1;
    public final int FAILED = 2;
    public final int SERVER_BUSY = 3;

    public CustomToastFactory(Context mContext, String strMessage, int resultType) {
        getToast(mContext, strMessage, resultType);
    }

    private void getToast(Context mContext, String strMessage, int resultType) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The view is inflated with no parent because the Toast takes it through setView rather
        // than a view group.
        View mRootView = inflater.inflate(R.layout.customtoast, null);
        messageTV = (TextView) mRootView.findViewById(R.id.customdialog_msg);
        messageTV.setText(strMessage);
        icon = (ImageView) mRootView.findViewById(R.id.customdialog_icon);
        switch (resultType) {
            case SUCCESS:
                icon.setBackgroundResource(R.drawable.green_icon);
                break;
            case FAILED:
                icon.setBackgroundResource(R.drawable.alert_yellow_icon);
                break;
            case SERVER_BUSY:
                icon.setBackgroundResource(R.drawable.alert_yellow_icon);
                break;
            default:
                break;
        }
        // A plain Toast with its own view set is used instead of Toast.makeText, so the custom
        // layout replaces the default text view.
        toast = new Toast(mContext);
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(mRootView);
    }

    public void setMessage(String strMessage) {
        messageTV.setText(strMessage);
    }

    public void setMessage(int resId) {
        messageTV.setText(resId);
    }

    /**
     * 设置提示Icon 1=SUCCESS,2=FAILED,3=SERVER_BUSY
     *
     * @param resultType
     */
    public void setIcon(int resultType) {
        switch (resultType) {
            case SUCCESS:
                icon.setBackgroundResource(R.drawable.green_icon);
                break;
            case FAILED:
                icon.setBackgroundResource(R.drawable.alert_yellow_icon);
                break;
            case SERVER_BUSY:
                icon.setBackgroundResource(R.drawable.alert_yellow_icon);
                break;
            default:
                break;
        }
    }

    /**
     * The same Toast is returned on every call, so showing it displays whatever message and icon
     * were last set.
     */
    public Toast getToast() {
        return this.toast;
    }

}

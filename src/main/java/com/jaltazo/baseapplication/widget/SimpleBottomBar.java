/*
 * RadioGroup that builds a horizontal row of radio buttons from parallel text and icon arrays.
 * setData inflates one item for each index up to the longer array's length, gives every item an
 * equal share of the width through weight 1, and sets its id to its index, so the checked id
 * equals the position.
 */
package com.jaltazo.baseapplication.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.jaltazo.baseapplication.R;

public class SimpleBottomBar extends RadioGroup{
	
	private Context mContext;
	private RadioButton rb;
	
	public SimpleBottomBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
	}
	
	public SimpleBottomBar(Context context) {
		super(context);
		this.mContext = context;
	}
	
	/**
	 * 设置当前Bar的按钮的文字，图片，背景
	 * @param arr_text_string
	 * @param arr_icon_res
	 * @param itemBackgroundRes
	 */
	public void setData(String[] arr_text_string, int[] arr_icon_res, int itemBackgroundRes){
		// If both arrays are null, nothing is built. If one is null, the other's length is used.
		// For example, 3 texts and 2 icons give 3 buttons, and the last has no icon.
		if(arr_text_string == null && arr_icon_res == null)
			return;
		int len;
		if(arr_text_string != null && arr_icon_res != null){
			if(arr_text_string.length > arr_icon_res.length)
				len = arr_text_string.length;
			else
				len = arr_icon_res.length;
		} else {
			if(arr_text_string == null)
				len = arr_icon_res.length;
			else
				len = arr_text_string.length;
		}
		
		setOrientation(LinearLayout.HORIZONTAL);
		for(int i = 0; i < len; i++){
			rb = (RadioButton) View.inflate(mContext, R.layout.bottom_bar_item, null);
			if(arr_text_string != null && arr_text_string.length > i){
				rb.setText(arr_text_string[i]);
			}
			if(arr_icon_res != null && arr_icon_res.length > i){
				rb.setCompoundDrawablesWithIntrinsicBounds(0, arr_icon_res[i], 0, 0);
			}
			// A background resource of 0 keeps the item layout's own background.
			if(itemBackgroundRes != 0){
				rb.setBackgroundResource(itemBackgroundRes);
			}
			
			// Inserting at index i means a second setData call puts the new buttons in front of
			// the old ones, which stay in place.
			addView(rb, i);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
			rb.setLayoutParams(lp);
			// Ids run from 0 to len-1 and are reused on each call.
			rb.setId(i);
		}
	}
	
	
}

/*
 * Horizontal bar of buttons built from text and icon arrays, with each icon placed above its text
 * and scaled to a square one thirtieth of the screen height. Every button gets its own click
 * listener that holds its index and forwards clicks to the single OnToolBarItemClickListener, so
 * the callback receives the button's position. setText relabels existing buttons in order.
 */
package com.jaltazo.baseapplication.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.jaltazo.baseapplication.R;
import com.jaltazo.baseapplication.config.AppConfig;

public class SimpleToolBar extends LinearLayout{
	
	private Context mContext;
	private Button rb;
	private OnToolBarItemClickListener onToolBarItemClickListener;
	
	public SimpleToolBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
	}
	
	public SimpleToolBar(Context context) {
		super(context);
		this.mContext = context;
	}
	
	/**
	 * Stops at the smaller of the child count and the array length. A null array throws when its
	 * length is read.
	 */
	public void setText(String[] arr_text_string) {
		int count = getChildCount();
		for(int i = 0;i < count && i<arr_text_string.length;i++){
			Button tmpRb = (Button) getChildAt(i);
			tmpRb.setText(arr_text_string[i]);
		}
	}
	
	/**
	 * 设置当前Bar的按钮的文字，图片，背景 :当前文字在图标的下方
	 * @param arr_text_string
	 * @param arr_icon_res
	 * @param itemBackgroundRes
	 */
	public void setData(String[] arr_text_string, int[] arr_icon_res, int itemBackgroundRes){
		if(arr_text_string == null && arr_icon_res == null)
			return;
		int len;
		if(arr_text_string != null && arr_icon_res != null){
			// The count is the longer array's length, so if only one array is given, its length is
			// used.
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
			rb = (Button) View.inflate(mContext, R.layout.tool_bar_item, null);
			if(arr_text_string != null && arr_text_string.length > i){
				rb.setText(arr_text_string[i]);
			}
			if(arr_icon_res != null && arr_icon_res.length > i){
				// 此处重新设置图片的大小为屏幕高度的1/30
				Drawable d = getResources().getDrawable(arr_icon_res[i]);  
				// setCompoundDrawables uses these bounds as given: a screen height of 1920 gives a
				// 64 by 64 icon, and a height of 0 gives an empty one.
				d.setBounds(0, 0, AppConfig.SCREENHEIGHT / 30, AppConfig.SCREENHEIGHT / 30);
				rb.setCompoundDrawables(null, d, null, null);
			}
			if(itemBackgroundRes != 0){
				rb.setBackgroundResource(itemBackgroundRes);
			}
			
			addView(rb, i);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
			rb.setLayoutParams(lp);
			rb.setId(i);
			// Each listener captures the current i, so the callback gets the button's position and
			// not the loop's final value.
			rb.setOnClickListener(new CustomOnClikListener(i));
		}
		
		
	}
	
	private class CustomOnClikListener implements OnClickListener {
		private int index;
		
		public CustomOnClikListener(int index){
			this.index = index;
		}

		@Override
		public void onClick(View v) {
			// The listener is read when the click happens, so one set after setData still applies.
			// Clicks before a listener is set are ignored.
			if(onToolBarItemClickListener != null){
				onToolBarItemClickListener.onClick(index);
			}
		}
		
	}
	
	public void setOnToolBarItemClickListener(OnToolBarItemClickListener onToolBarItemClickListener){
		this.onToolBarItemClickListener = onToolBarItemClickListener;
	}
	
	public interface OnToolBarItemClickListener {
		public void onClick(int index);
	}
}

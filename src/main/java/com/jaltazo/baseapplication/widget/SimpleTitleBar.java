/*
 * RelativeLayout that inflates the title_bar layout into itself when constructed and exposes its
 * left button, centered title text and right button. All three constructors call init, so the
 * getters return the inflated children no matter which constructor is used.
 */
package com.jaltazo.baseapplication.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltazo.baseapplication.R;

public class SimpleTitleBar extends RelativeLayout{
	
	private Context mContext;
	private Button bt_left;
	private Button bt_right;
	private TextView tv_title;

	

	public SimpleTitleBar(Context context) {
		super(context);
		this.mContext = context;
		init();
	}

	public SimpleTitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		init();
	}

	public SimpleTitleBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		init();
	}
	
	private void init(){
		// attachToRoot is true, so the inflated children are added to this view, and the lookups
		// that follow search them.
		LayoutInflater.from(mContext).inflate(R.layout.title_bar, this, true);
		bt_left = (Button) findViewById(R.id.bt_tbar_left);
		tv_title = (TextView) findViewById(R.id.tv_tbar_title);
		bt_right = (Button) findViewById(R.id.bt_tbar_right);
	}
	
	public Button getLeftBotton(){
		return bt_left;
	}
	
	public TextView getCenterTextView(){
		return tv_title;
	}
	
	public Button getRightButton(){
		return bt_right;
	}
	
	
}

/*
 * Horizontally scrolling tab strip. A FrameLayout holds a CustomRadioGroup of tab buttons, with a
 * separate layer on top for an optional shadow view that marks the selected tab. When a button is
 * checked, onCheckedChanged maps its id to the child at that index, moves the shadow over it,
 * scrolls the tab toward screen center, and then notifies the registered listener. onLayout
 * re-aligns the shadow with the checked tab after every layout pass. A shadow must be set before a
 * check for the marker to appear, and setData builds the buttons.
 */
package com.jaltazo.tabpageindicator;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

public class TabPageIndicator extends HorizontalScrollView implements
		RadioGroup.OnCheckedChangeListener {

	private LinearLayout shadowLayer;
	private OnIndicatorCheckedChangeListener onIndicatorCheckedChangeListener;
	private CustomRadioGroup cr;
	public CustomRadioGroup getCr() {
		return cr;
	}

	private View shadow;
	int radioButtonRes;
	String[] arr_text_string;
	int[] arr_icon_res;

	public interface OnIndicatorCheckedChangeListener {
		void onItemChecked(View v, int position);
	}

	public TabPageIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public TabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public TabPageIndicator(Context context) {
		super(context);
		init();
	}

	private void init() {
		this.setHorizontalScrollBarEnabled(false);
		FrameLayout layout = new FrameLayout(getContext());
		layout.setBackgroundResource(android.R.color.transparent);
		addView(layout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		cr = new CustomRadioGroup(getContext());
		// At construction both arrays are still null, so this call builds no buttons; setData
		// supplies them later.
		cr.setData(arr_text_string, arr_icon_res, radioButtonRes);
		cr.setOnCheckedChangeListener(this);
		layout.addView(cr, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		// Because it is added after the radio group, the FrameLayout draws this layer above the
		// buttons.
		shadowLayer = new LinearLayout(getContext());
		shadowLayer.setBackgroundResource(android.R.color.transparent);
		layout.addView(shadowLayer, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

	}

	/** 添加滑块 */
	private void addShadowView(View v) {
		View shadow = getShadow();
		if (shadow != null) {
			shadow.setBackgroundResource(android.R.color.transparent);
			shadowLayer.addView(shadow, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			// The width is copied from the tab so the shadow spans that button instead of the
			// whole layer.
			shadow.getLayoutParams().width = v.getWidth();
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (shadow != null && shadow.getLayoutParams() != null
				&& cr.getChildCount() > 0 && cr.getCheckedRadioButtonId() >= 0) {
			// The checked id is used as a child index; with no button checked it is -1, and the
			// shadow stays where it is.
			View v = cr.getChildAt(cr.getCheckedRadioButtonId());
			// This runs after the scroll view's own layout, so the shadow follows the checked tab
			// when tab sizes change on relayout.
			shadow.layout(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
			shadow.getLayoutParams().width = v.getWidth();
		}
	}

	/** 滑块滑动到相应的tab */
	private void smoothShadow(View v) {
		// The shadow is attached to the layer lazily, on the first check while it has no parent.
		if (shadow != null && shadow.getParent() == null) {
			addShadowView(v);
		}
		if (shadow != null) {
			shadow.layout(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
			shadow.getLayoutParams().width = v.getWidth();
			// requestLayout leads to another onLayout pass, which places the shadow over the
			// checked button again.
			shadow.requestLayout();
			shadow.invalidate();
		}
	}

	/** 将选中的tab滚动到屏幕中间 **/
	private void smoothViewToCenter(View v) {
		int center = getScreenWidth(getContext()) / 2;
		// Centers the tab's midpoint on the screen's midpoint. For example, with a 1080 px screen,
		// center is 540, and a tab at left 900 with width 200 gives 900 + 100 - 540 = 460.
		int scrollX = v.getLeft() + (v.getWidth() / 2) - center;
		// HorizontalScrollView clamps this to its scroll range, so negative results for tabs near
		// the start stop at 0.
		this.scrollTo(scrollX, 0);
	}

	public View getShadow() {
		return shadow;
	}

	public void setShadow(View shadow) {
		if (this.shadow != null) {
			// Clearing the layer detaches the old shadow, so smoothShadow attaches the new one on
			// the next check.
			shadowLayer.removeAllViews();
		}
		if (shadow != null) {
			// A null argument leaves the field unchanged.
			this.shadow = shadow;
		}
	}

	public void setOnIndicatorCheckedChangeListener(
			OnIndicatorCheckedChangeListener onIndicatorCheckedChangeListener) {
		this.onIndicatorCheckedChangeListener = onIndicatorCheckedChangeListener;
	}

	public void setData(String[] arr_text_string,
			int[] arr_icon_res, int radioButtonRes) {
		this.arr_text_string = arr_text_string;
		this.arr_icon_res = arr_icon_res;
		cr.setData(arr_text_string, arr_icon_res, radioButtonRes);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Relies on CustomRadioGroup giving each button an id equal to its index; a cleared check
		// (-1) has no button, and nothing moves.
		View v = group.getChildAt(checkedId);
		if (v == null)
			return;
		smoothShadow(v);
		smoothViewToCenter(v);

		if (onIndicatorCheckedChangeListener != null) {
			// The position passed on is the checked id, which equals the button's index.
			onIndicatorCheckedChangeListener.onItemChecked(v, checkedId);
		}
	}

	/** 选中指定位置的RadioButton */
    public void Check(int checkedId) {
    	// Does nothing until setData has built buttons; an index past the last button throws.
    	if(cr.getChildCount()>0){
    		((RadioButton)cr.getChildAt(checkedId)).setChecked(true);
    	}
    }

	private int getScreenWidth(Context context) {
		int screenWidth = 0;
		// Without a context the width is 0, and smoothViewToCenter then scrolls to the tab's own
		// midpoint.
		if (context != null) {
			// 获取屏幕信息
			WindowManager wm = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
			DisplayMetrics dm = new DisplayMetrics();
			// This is the full display width in pixels, not this view's width.
			wm.getDefaultDisplay().getMetrics(dm);
			screenWidth = dm.widthPixels;
		}
		return screenWidth;
	}

}

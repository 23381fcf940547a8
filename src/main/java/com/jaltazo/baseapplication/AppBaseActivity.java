/*
 * Base activity that wraps each subclass layout in a shared base layout holding title, content and
 * bottom containers. setContentView loads R.layout.base, and setContentLayout then looks up the
 * three containers and puts the subclass view into the content one. Title and bottom views go in
 * afterwards through their setters, which need setContentView to have run first because they use
 * the container fields it fills. The float flags decide whether the content stops at a bar or
 * extends under it. Each instance registers with AppExitManager in onCreate and unregisters in
 * onDestroy.
 */
package com.jaltazo.baseapplication;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.jaltazo.baseapplication.config.AppConfig;

public abstract class AppBaseActivity extends FragmentActivity{
	
	/**
	 * Read once when the class is loaded, so it reflects AppConfig.SCREENHEIGHT at that moment: a
	 * height of 1920 gives 160, and a height still at 0 gives 0.
	 */
	public static int TITLEVIEWHIGHT = AppConfig.SCREENHEIGHT / 12;
	
	public static int BOTTOMVIEWHIGHT = AppConfig.SCREENHEIGHT / 12;
	/**
	 * Start false by default, but onCreate sets both to true before any bar can be added.
	 */
	private boolean isTitleViewFloat;
	private boolean isBottomViewFloat;
	private View titleView;
	private View bottomView;
	private LinearLayout ll_base_titleView;
	private LinearLayout ll_base_container;
	private LinearLayout ll_base_bottomView;
	
	public boolean isTitleViewFloat() {
		return isTitleViewFloat;
	}

	/**
	 * Does nothing until a title view exists or when the value is unchanged. Floating clears the
	 * below rule (anchor 0), so the content is free to lie under the title; otherwise it is placed
	 * below it.
	 */
	public void setTitleViewFloat(boolean isTitleViewFloat) {
		if(titleView == null || isTitleViewFloat == this.isTitleViewFloat)
			return ;
		this.isTitleViewFloat = isTitleViewFloat;
		// The cast requires the content container's parent in the base layout to be a
		// RelativeLayout.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ll_base_container
				.getLayoutParams();
		lp.addRule(RelativeLayout.BELOW, isTitleViewFloat ? 0
				: R.id.ll_base_titleView);
	}

	public boolean isBottomViewFloat() {
		return isBottomViewFloat;
	}

	public void setBottomViewFloat(boolean isBottomViewFloat) {
		if(bottomView == null || isBottomViewFloat == this.isBottomViewFloat)
			return ;
		this.isBottomViewFloat = isBottomViewFloat;
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ll_base_container
				.getLayoutParams();
		lp.addRule(RelativeLayout.ABOVE, isBottomViewFloat ? 0
				: R.id.ll_base_bottom);
		// Asks for a new layout pass so that the changed ABOVE rule is applied.
		ll_base_container.requestLayout();
	}

	public View getTitleView() {
		return titleView;
	}

	public void setTitleView(View titleView) {
		setTitleView(titleView, false);
	}
	
	/**
	 * A null view is stored and nothing else happens. Each call with a view adds another child to
	 * the title container and does not remove earlier ones.
	 */
	public void setTitleView(View titleView, boolean isTitleViewFloat) {
		this.titleView = titleView;
		if(titleView != null){
			ll_base_titleView.addView(titleView);
			setTitleViewFloat(isTitleViewFloat);
			
			// Child params are changed after addView because addView assigns default params to a
			// view that has none, so getLayoutParams is non-null at this point.
			ll_base_titleView.getLayoutParams().height = TITLEVIEWHIGHT;
			titleView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
			titleView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
		}
	}

	public View getBottomView() {
		return bottomView;
	}

	public void setBottomView(View bottomView) {
		setBottomView(bottomView, false);
	}
	
	public void setBottomView(View bottomView, boolean isBottomViewFloat) {
		this.bottomView = bottomView;
		if(bottomView != null){
			ll_base_bottomView.addView(bottomView);
			setBottomViewFloat(isBottomViewFloat);
			
			ll_base_bottomView.getLayoutParams().height = BOTTOMVIEWHIGHT;
			bottomView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
			bottomView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
		}
	}

	/**
	 * Setting the flags to true means the first setTitleView or setBottomView with the default
	 * false sees a change and applies the BELOW or ABOVE rule.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppExitManager.add(this);
		isTitleViewFloat = true;
		isBottomViewFloat = true;
	}


	@Override
	public void setContentView(int layoutResID) {
		// The given layout is inflated with no root, so its root's own layout params are dropped
		// and setContentLayout replaces them.
		super.setContentView(R.layout.base);
		LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View contentView = mInflater.inflate(layoutResID, null);
		setContentLayout(contentView);
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(R.layout.base);
		setContentLayout(view);
	}
	
	/**
	 * With a null view the containers are still looked up, so the bar setters keep working and the
	 * content area stays empty.
	 */
	private void setContentLayout(View v){
		//获取基础布局中的标题栏、内容和底栏容器
		ll_base_titleView = (LinearLayout) this.findViewById(R.id.ll_base_titleView);
		ll_base_container = (LinearLayout) this.findViewById(R.id.ll_base_container);
		ll_base_bottomView = (LinearLayout) this.findViewById(R.id.ll_base_bottom);
		if (null != v) {
			ll_base_container.addView(v);
			// 将动态生成的内容视图的布局属性改为线性布局填满父控件
			ViewGroup.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			v.setLayoutParams(layoutParams);
		}
	}
	
	@Override
	protected void onDestroy() {
		AppExitManager.remove(this);
		super.onDestroy();
	}
}

/*
 * Base for reading screens. onCreate removes the title bar, inflates the layout id a subclass
 * supplies through getContentView, and records display metrics plus screen width and height for
 * subclasses. onStart then calls hidePopMenu, which subclasses can override to dismiss their popup
 * windows.
 */
package com.evmerel.wjc.bbreader.activity.read;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.PopupWindow;

import com.beldarel.bbreader.BrActivityBase;

/**
 * 阅读界面基类
 *
 */
public abstract class ToolsActivity extends BrActivityBase implements View.OnClickListener {

	protected Button chapterBtn;
	protected Button moreBtn;
	protected Button bookTagBtn;
	
	protected DisplayMetrics displaysMetrics;
	protected int wide;
	protected int height;
	
	protected PopupWindow popMenu;
	protected PopupWindow popSize; 
	protected PopupWindow popMore;
	protected PopupWindow popBookTag; 
	
	/**
	 * Display.getWidth and getHeight, used below, are deprecated.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView below, because requesting a window feature after content
		// is set throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉头标题
		setContentView(getContentView());

		displaysMetrics = new DisplayMetrics();// 屏幕尺寸
		getWindowManager().getDefaultDisplay().getMetrics(displaysMetrics);
		wide = getWindowManager().getDefaultDisplay().getWidth();
		height = getWindowManager().getDefaultDisplay().getHeight();
	}

	/**
	 * Layout resource id that onCreate passes to setContentView.
	 */
	protected abstract int getContentView();

	@Override
	protected void onStart() {
		super.onStart();
		hidePopMenu();
	}

	//隐藏弹出菜单
	protected void hidePopMenu() {
	}

	public void goportchange(View v){
		
	}

	/**
	 * 调整字号
	 */
	public void goResizeFont(View v){
		
	}
	

	/**
	 * 书签
	 */
	public void goBookTag(View v){
	}

	/**
	 * 更多
	 */
	public void goMore(View v){
	}
	
	private void showMore() {
	}
	
	private void showMoreFree() {
	}

	@Override
	public void onClick(View v) {
		
	}
}

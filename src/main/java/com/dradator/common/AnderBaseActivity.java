/*
 * Base activity that registers itself with AppBase as the current activity and keeps ScreenInfo's
 * width and height in step with the display, both on create and on each configuration change. It
 * applies optional shared slide animations whenever it starts another activity or finishes. It
 * also tracks whether it is between onStart and onStop. Work handed to runOnlyWhenActive while
 * stopped is queued, then drained in order on the next onStart.
 */
package com.dradator.common;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import java.util.LinkedList;
import java.util.Queue;

public abstract class AnderBaseActivity extends android.app.Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppBase.setCurrentActivity(this);
		initScreenInfo();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		initScreenInfo();
	}

	private void initScreenInfo() {
		android.util.DisplayMetrics displayMetrics = new android.util.DisplayMetrics();
		this.getWindowManager().getDefaultDisplay()
				.getMetrics(displayMetrics);
		ScreenInfo.setScreenWidth(displayMetrics.widthPixels);
		ScreenInfo.setScreenHeight(displayMetrics.heightPixels);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
		AppBase.setCurrentActivity(this);
		isActivityActive = true;
		// Runs after the flag is set, so an action that itself calls runOnlyWhenActive runs at
		// once instead of being queued again.
		this.runAllActiveActions();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Cleared after releasing, so runOnlyWhenActive queues actions from here until the next
		// onStart.
		AppBase.releaseCurrentActivity(this);
		isActivityActive = false;
	}

	@Override
	protected void onDestroy() {
		AppBase.releaseCurrentActivity(this);
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		AppBase.setCurrentActivity(this);
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		tryNavigateDefaultTransition();
	}
	
	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		tryNavigateDefaultTransition();
	}
	
	@Override
	public void finish(){
		super.finish();
		tryNavigateBackDefaultTransition();
	}
	
	private boolean isActivityActive;

	private Queue<Runnable> activeActions = new LinkedList<Runnable>();

	/**
	 * Runs the action at once on the calling thread while started; otherwise queues it in FIFO
	 * order for runAllActiveActions.
	 */
	protected void runOnlyWhenActive(Runnable action) {
		if (isActivityActive) {
			action.run();
		} else {
			activeActions.offer(action);
		}
	}
	
	/**
	 * Animation resource ids shared by every subclass; a pair is applied when either of its two
	 * ids is nonzero, and both zero leaves the platform's default transition.
	 */
	public static int windowSlideInAni;
	public static int windowSlideOutAni;
	public static int windowSlideBackInAni;
	public static int windowSlideBackOutAni;
	
	// 对应startActivity
	private void tryNavigateDefaultTransition() {
		if (windowSlideInAni != 0 || windowSlideOutAni != 0) {
			overridePendingTransition(windowSlideInAni, windowSlideOutAni); 
		}
	}
	
	// 对应finish
	private void tryNavigateBackDefaultTransition(){
		if (windowSlideBackInAni != 0||windowSlideBackOutAni !=0){
			overridePendingTransition(windowSlideBackInAni, windowSlideBackOutAni); 
		}
	}

	/**
	 * Polls until empty, running each queued action once in insertion order and removing it, so
	 * none repeat on a later onStart.
	 */
	private void runAllActiveActions() {
		
		while (true) {
			Runnable delayAction = activeActions.poll();
			if(delayAction == null){
				break;
			}
			delayAction.run();
		}
	}

}

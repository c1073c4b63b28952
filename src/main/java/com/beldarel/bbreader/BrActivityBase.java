/*
 * Base activity that makes sure the app has started and measures the status bar and bottom bar
 * heights into ScreenInfo on every resume and pause. onCreate calls AppModule.startupOnce, so any
 * activity can be the first one opened. onResume and onPause also report to the Baidu stats
 * service. Subclasses can switch between fullscreen and non-fullscreen with the two flag helpers.
 */
package com.beldarel.bbreader;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;

import com.dradator.common.ManagedAnderBaseActivity;
import com.dradator.common.ScreenInfo;
import com.baidu.mobstat.StatService;
import com.beldarel.bbreader.common.SPHelper;

public class BrActivityBase extends ManagedAnderBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppModule.startupOnce(this);
    }

    @Override
    protected void onResume() {
        initSysStatusBar();
        super.onResume();
        StatService.onResume(this);

        // Measures again one second after resume, so a height of 0 from the first pass can be
        // replaced once the window's visible frame is available.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                initSysStatusBar();
            }
        }, 1000);
    }

    @Override
    protected void onPause() {
        initSysStatusBar();
        super.onPause();
        StatService.onPause(this);
    }

    /** 初始化系统状态栏及底部栏高度 */
    public synchronized void initSysStatusBar() {
        try {
            // Status bar height falls back in order: ScreenInfo's value, then the one saved in
            // SPHelper, then the top of the visible frame, which is saved for later runs.
            int statusHeight = ScreenInfo.getWindowStatusBarHeight();
            if (statusHeight == 0) {
                statusHeight = SPHelper.getInstance().getInt("SYSTEM_INFOR_STATUS_HEI", 0);
                if (statusHeight == 0) {
                    Rect r = new Rect();
                    getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                    statusHeight = r.top;
                    SPHelper.getInstance().setInt("SYSTEM_INFOR_STATUS_HEI", statusHeight);
                }
            }
            ScreenInfo.setWindowStatusBarHeight(statusHeight);

            // Footer height is what lies below the visible frame: with a screen height of 1920 and
            // a frame bottom of 1800 this gives 120.
            int footerHeight = ScreenInfo.getWindowFooterHeight();
            if (footerHeight==0) {
                Rect r = new Rect();
                getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                footerHeight = ScreenInfo.getScreenHeight()-r.bottom;
            }
            ScreenInfo.setWindowFooterHeight(footerHeight);
        } catch (Exception ex) {
        }
    }

    protected void hideSysStatusBar() {
        // Each helper clears the opposite flag first, so only one of the two fullscreen flags is
        // left set.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    protected void showSysStatusBar() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
    }
}

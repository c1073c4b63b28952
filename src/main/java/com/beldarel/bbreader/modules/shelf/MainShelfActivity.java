/*
 * Builds the shelf screen in code: MainShelfView fills a FrameLayout, and SlideMenuView sits above
 * it, hidden until the shelf's toggle shows it. The shelf's callbacks drive the menu, an app
 * upgrade check starts in the background, and a push message passed in the intent is shown as a
 * toast. Back asks the user to confirm leaving the app, and destroying the activity disposes the
 * shelf view.
 */
package com.beldarel.bbreader.modules.shelf;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.dradator.common.Action;
import com.beldarel.bbreader.AppModule;
import com.beldarel.bbreader.BrActivityBase;
import com.beldarel.bbreader.controls.MessageNotifyToolkit;
import com.beldarel.bbreader.modules.pushservice.PushMessageReceiver;
import com.beldarel.bbreader.schedulejobs.CheckAppUpgradeFetcher;
import com.beldarel.readeroid.R;

/**
 * 书架主页: the main shelf view, with the side menu over it below the top bar; a pushed message
 * that started it is shown.
 */
public class MainShelfActivity extends BrActivityBase {

    private MainShelfView mainShelfView;
    private SlideMenuView slideMenuView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        mainShelfView = new MainShelfView(this);
        slideMenuView = new SlideMenuView(this);
        slideMenuView.setBackgroundColor(getResources().getColor(R.color.layout_slide_bg_dark));
        slideMenuView.setVisibility(View.GONE);
        root.addView(mainShelfView);
        FrameLayout.LayoutParams menuParams = new FrameLayout.LayoutParams(
                getResources().getDimensionPixelSize(R.dimen.layout_slidemenu_width),
                FrameLayout.LayoutParams.MATCH_PARENT);
        // below the 48dp top bar, so that its toggle stays reachable
        menuParams.topMargin = Math.round(48 * getResources().getDisplayMetrics().density);
        // For example, at density 2.0 the margin is Math.round(96.0) = 96 pixels. FrameLayout
        // draws this later child above the shelf view, so the open menu covers the shelf's start
        // side.
        root.addView(slideMenuView, menuParams);
        setContentView(root);

        mainShelfView.onClickToggle = new Runnable() {
            @Override
            public void run() {
                // Each tap flips between GONE and VISIBLE. A GONE menu takes no layout space and
                // receives no touches.
                slideMenuView.setVisibility(
                        slideMenuView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        };
        // The side menu belongs to the first page; leaving it closes the menu.
        mainShelfView.onFirstShelfViewChoosed = new Action<Boolean>() {
            @Override
            public void execute(Boolean isFirst) {
                if (!isFirst) {
                    slideMenuView.setVisibility(View.GONE);
                }
            }
        };
        // These are called only after both callbacks are set, so anything fired while the pages
        // are created already finds them.
        mainShelfView.onViewCreated();
        mainShelfView.afterOnCreated();

        new CheckAppUpgradeFetcher().beginFetchAsync();

        String pushMessage = getIntent().getStringExtra(PushMessageReceiver.PSC_MESSAGE);
        // A launch without this extra gets null and shows nothing.
        if (pushMessage != null) {
            MessageNotifyToolkit.showToast(pushMessage);
        }
    }

    @Override
    public void onBackPressed() {
        AppModule.showConfirmExitApp();
    }

    @Override
    protected void onDestroy() {
        // Disposed before super.onDestroy, matching the onViewCreated call made in onCreate.
        mainShelfView.onViewDisposed();
        super.onDestroy();
    }
}

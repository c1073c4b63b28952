/*
 * Shows the splash image, waits 1.5 seconds on a background thread, then opens MainShelfActivity
 * on the UI thread and closes the splash screen. Because it extends BrActivityBase, app startup
 * runs before the wait begins.
 */
package com.beldarel.bbreader;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dradator.common.parallel.ParallelOperator;
import com.beldarel.bbreader.modules.shelf.MainShelfActivity;

public class SplashScreenActivity extends BrActivityBase {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View iv = new View(this);
        iv.setBackgroundResource(R.drawable.splash);
        setContentView(iv);

        ParallelOperator.doAsync(new Runnable() {
            @Override
            public void run() {
                try {
                    // If the sleep is interrupted, the stack trace is printed and navigation
                    // happens early rather than being skipped.
                    Thread.sleep(1500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                navigateToMain();
            }
        });
    }

    protected void navigateToMain() {
        // Starting the activity and finishing are posted to the UI thread because this is called
        // from the background task.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(SplashScreenActivity.this, MainShelfActivity.class);
                startActivity(intent);
                finish();
            }
        });

    }

}

/*
 * RelativeLayout base class with helpers for its hosting Activity: navigation, finishing, and text
 * or image updates posted to the UI thread. Each helper casts getContext() to Activity, so the
 * view must be built with an Activity context or the cast throws ClassCastException on first use.
 */
package com.beldarel.bbreader.controls;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class RelativeLayoutEx extends RelativeLayout {

    public RelativeLayoutEx(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public RelativeLayoutEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RelativeLayoutEx(Context context) {
        super(context);
    }

    protected void navigateToActivity(Class<? extends Activity> classType) {
        Activity act = (Activity) getContext();
        Intent intent = new Intent(act, classType);
        act.startActivity(intent);
    }

    public void navigateToActivity(Class<? extends Activity> classType,
            int animEnter, int animExit) {
        Activity act = (Activity) getContext();
        Intent intent = new Intent(act, classType);
        act.startActivity(intent);

        // The transition override comes right after startActivity, the point at which Android
        // applies it to that launch.
        act.overridePendingTransition(animEnter, animExit);
    }

    /**
     * runOnUiThread runs the task at once when already on the UI thread and otherwise posts it.
     */
    protected void runOnDispatcher(final Runnable task) {
        Activity act = (Activity) getContext();
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                task.run();
            }
        });
    }

    protected void finishActivity() {
        Activity act = (Activity) getContext();
        act.finish();
    }

    /**
     * Unlike the String overload, this sets the text at once on the calling thread, so it must be
     * called from the UI thread.
     */
    protected void setTextViewText(int tvId, int tvRes) {
        ((TextView) findViewById(tvId)).setText(tvRes);
    }

    /**
     * The view is looked up by id inside the posted task, when that task runs.
     */
    protected void setTextViewText(final int id, final String text) {
        runOnDispatcher(new Runnable() {
            @Override
            public void run() {
                ((TextView) findViewById(id)).setText(text);
            }
        });
    }

    protected Activity getActivity() {
        return ((Activity) getContext());
    }

    protected void setImageBitmap(final int ivResId, final int imgResId) {
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                ((ImageView) findViewById(ivResId))
                        .setImageResource(imgResId);
            }
        });

    }

    protected void setImageBitmap(final ImageView iv, final Bitmap bitmap) {
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                iv.setImageBitmap(bitmap);
            }
        });
    }

    /**
     * The view is looked up on the calling thread, and only the bitmap assignment is posted to the
     * UI thread.
     */
    protected void setImageBitmap(final int ivResId, final Bitmap bitmap) {
        final ImageView iv = (ImageView) findViewById(ivResId);
        setImageBitmap(iv, bitmap);

    }

    public void setTextViewText(final TextView tv, final String text) {
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                tv.setText(text);
            }
        });
    }

}

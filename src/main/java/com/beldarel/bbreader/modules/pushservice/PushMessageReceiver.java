/*
 * Turns a push-service message broadcast into a launch of MainShelfActivity, carrying the message
 * text in the PSC_MESSAGE extra. onReceive wraps all handling, so any exception is logged and
 * swallowed rather than thrown out of the receiver.
 */
package com.beldarel.bbreader.modules.pushservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dradator.common.log.LogRoot;
import com.beldarel.bbreader.modules.shelf.MainShelfActivity;

/**
 * 接收Push消息
 */
public class PushMessageReceiver extends BroadcastReceiver {
    /**
     * 此处Message字段对应Push消息的内容
     */
    public static final String PSC_EXTRA = "psc_extra";
    /**
     * Extra key under which the pushed message text reaches MainShelfActivity.
     */
    public static final String PSC_MESSAGE = "psc_message";

    /**
     * 消息
     */
    public static final String ACTION_MESSAGE = "com.baiud.pushdemo.action.MESSAGE";
    public static final String ACTION_LOGIN = "com.baidu.pushdemo.action.LOGIN";

    @Override
    public void onReceive(Context context, Intent intent) {
        try{
            internalOnReceive(context, intent);
        }catch (Exception ex){
            LogRoot.getLogger().error(ex);
        }
    }
    
    /**
     * A null action or missing extras throws here, and onReceive logs it.
     */
    private void internalOnReceive(Context context, Intent intent){
        // Broadcasts with any other action are ignored.
        if (intent.getAction().equals("com.baidu.android.pushservice.action.MESSAGE")) {
            String data = intent.getExtras().getString("message_string");
            
            Intent responseIntent = new Intent(ACTION_MESSAGE);
            responseIntent.putExtra(PSC_MESSAGE, data);
            // setClass makes the intent explicit, so ACTION_MESSAGE only marks the intent's action
            // for the activity to inspect.
            responseIntent.setClass(context, MainShelfActivity.class);
            // A receiver's context is not an activity, so starting an activity from it needs
            // FLAG_ACTIVITY_NEW_TASK.
            responseIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(responseIntent);
        }
    }
}

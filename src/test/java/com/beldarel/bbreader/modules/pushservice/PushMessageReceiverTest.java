/*
 * Sends broadcasts to the app's own package and checks which activity the push receiver starts,
 * then that the shelf shows the pushed text. A second test checks that the entry activity imported
 * here finishes during setup.
 */
package com.beldarel.bbreader.modules.pushservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.beldarel.bbreader.BehindCheck;
import com.beldarel.bbreader.modules.shelf.MainShelfActivity;
import com.beldarel.readeroid.wxapi.WXEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PushMessageReceiverTest {

    @Test
    public void pushMessageOpensTheShelfWithItsTextAndOtherActionsAreIgnored() throws Exception {
        Context ctx = BehindCheck.start();
        Intent other = new Intent("com.baidu.android.pushservice.action.RECEIVE");
        // setPackage limits delivery to receivers in this app.
        other.setPackage(ctx.getPackageName());
        ctx.sendBroadcast(other);
        shadowOf(Looper.getMainLooper()).idle();
        // The receive action is not acted on: no activity is started.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        Intent push = new Intent("com.baidu.android.pushservice.action.MESSAGE");
        push.setPackage(ctx.getPackageName());
        // The text travels in the "message_string" extra and must come out unchanged under
        // PSC_MESSAGE.
        push.putExtra("message_string", "新书上架");
        ctx.sendBroadcast(push);
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainShelfActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("新书上架", opened.getStringExtra(PushMessageReceiver.PSC_MESSAGE));
        // Android requires FLAG_ACTIVITY_NEW_TASK to start an activity from a context that is not
        // an activity, such as a receiver's.
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // Building the shelf with the very intent the receiver produced must show the pushed text
        // as a toast.
        Robolectric.buildActivity(MainShelfActivity.class, opened).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("新书上架", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wxEntryFinishesAtOnce() throws Exception {
        BehindCheck.start();
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class).setup().get().isFinishing());
    }
}

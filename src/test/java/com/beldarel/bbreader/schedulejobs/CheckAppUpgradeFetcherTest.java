/*
 * Runs the app-upgrade check that opening the shelf starts, against the offer from
 * BookStoreServer.upgradeOffer(), and checks the dialog, the download and the installer intent.
 * State lives in SPHelper preferences: the last check time marks that a check has finished, and a
 * flag records a pending forced upgrade. Each test may edit the shared offer Properties; setUp
 * saves a clone and the After method puts it back. openShelfAndCheck returns only a dialog created
 * by that check, comparing against the dialog that was latest before.
 */
package com.beldarel.bbreader.schedulejobs;

import static com.beldarel.bbreader.BehindCheck.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.beldarel.bbreader.BehindCheck;
import com.beldarel.bbreader.common.SPHelper;
import com.beldarel.bbreader.modules.shelf.MainShelfActivity;
import com.beldarel.readeroid.R;
import com.beldarel.store.BookStoreServer;

import java.io.File;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CheckAppUpgradeFetcherTest {

    private Properties saved;

    @Before
    public void setUp() throws Exception {
        BehindCheck.start();
        // upgradeOffer() is shared by every test, so a copy is kept to restore after the test
        // edits it.
        saved = (Properties) BookStoreServer.upgradeOffer().clone();
        // a fresh install: no check made yet, no forced upgrade pending
        SPHelper.getInstance().setLong("doub_checktime_CheckAppUpgradeFetcher", -1);
        SPHelper.getInstance().setLong("last_checktime_CheckAppUpgradeFetcher", 0);
        SPHelper.getInstance().setBoolean("force_upgrade_10004_8100", false);
    }

    @After
    public void restoreOffer() {
        BookStoreServer.upgradeOffer().putAll(saved);
        SPHelper.getInstance().setBoolean("force_upgrade_10004_8100", false);
    }


    /** Opens the shelf, which starts the check, and waits until the check has ended. */
    private static Dialog openShelfAndCheck() throws Exception {
        // Resetting the time to 0 lets every call run the check, and lets the wait below see when
        // this check has finished.
        SPHelper.getInstance().setLong("last_checktime_CheckAppUpgradeFetcher", 0);
        Dialog before = ShadowDialog.getLatestDialog();
        Robolectric.buildActivity(MainShelfActivity.class).setup();
        // The check writes a positive time once it has run; the looper is then idled so the dialog
        // it posts is shown.
        waitUntil(() -> SPHelper.getInstance().getLong("last_checktime_CheckAppUpgradeFetcher", 0) > 0);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog latest = ShadowDialog.getLatestDialog();
        // If no new dialog appeared, the latest one is still the one from before, and null reports
        // "no dialog".
        return latest == before ? null : latest;
    }

    private static String text(Dialog dlg, int id) {
        return ((TextView) dlg.findViewById(id)).getText().toString();
    }

    @Test
    public void newerVersionAsksOnceADayAndYesDownloadsAndStartsTheInstaller() throws Exception {
        Dialog dlg = openShelfAndCheck();
        assertTrue(dlg.isShowing());
        assertEquals("发现新版本", text(dlg, R.id.tvTitle));
        assertEquals("1.1.0", text(dlg, R.id.tvContent));
        assertEquals("修正若干问题，阅读更流畅。", text(dlg, R.id.tvSecondaryContent));
        // checked already today: a second start does not ask again
        new CheckAppUpgradeFetcher().beginFetchSync();
        shadowOf(Looper.getMainLooper()).idle();
        // The latest dialog being the same object shows the direct call created no new dialog.
        assertSame(dlg, ShadowDialog.getLatestDialog());

        dlg.findViewById(R.id.btnYes).performClick();
        // The download runs in the background; the installer intent is started only once it has
        // finished.
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // saved in the app's own folder, not the shared one
        String apk = RuntimeEnvironment.getApplication().getExternalFilesDir(null) + "/.msi.apk";
        assertEquals("file://" + apk, install.getData().toString());
        // The saved APK must match the store's file byte for byte.
        assertArrayEquals(Files.readAllBytes(new File("stubs/store/readeroid.apk").toPath()),
                Files.readAllBytes(new File(apk).toPath()));
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // No notification may be left behind after the download.
        assertEquals(0, shadowOf(nm).size());
    }

    @Test
    public void sameVersionShowsNoDialog() throws Exception {
        // A version_code of 8100 is treated as the installed version, so the check must end
        // without a dialog.
        BookStoreServer.upgradeOffer().setProperty("version_code", "8100");
        assertEquals(null, openShelfAndCheck());
    }

    @Test
    public void forcedUpgradeAsksAtEveryStartAndCancelEndsTheApp() throws Exception {
        BookStoreServer.upgradeOffer().setProperty("ForcedUpdate", "1");
        Dialog first = openShelfAndCheck();
        Dialog again = openShelfAndCheck();
        // Two shelf starts must each create their own dialog, so a forced upgrade asks again even
        // after it was just shown.
        assertNotSame(first, again);
        assertEquals("发现新版本", text(again, R.id.tvTitle));

        // Cancel on a forced upgrade is expected to end the app, so the click runs inside
        // BehindCheck.expectExit.
        BehindCheck.expectExit(() -> again.findViewById(R.id.btnNo).performClick());
    }
}

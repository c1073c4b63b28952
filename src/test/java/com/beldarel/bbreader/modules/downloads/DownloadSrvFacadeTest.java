/*
 * Drives the singleton DownloadSrvFacade through real downloads from the local store server and
 * records each observer call as a string in heard, so a test can compare the whole sequence.
 * runDownload starts the request and blocks on a latch that onCompleted or onInterrupted releases.
 * notice() reads the download manager's notification through the shadow notification manager, so
 * tests can check its text and ongoing flag during and after a run.
 */
package com.beldarel.bbreader.modules.downloads;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.beldarel.bbreader.BehindCheck;
import com.beldarel.bbreader.config.Path;
import com.beldarel.bbreader.controls.MessageNotifyToolkit;
import com.beldarel.bbreader.modules.downloads.DownloadTask.Request;
import com.beldarel.bbreader.modules.remote.OnlineConfiguration;
import com.dradator.common.AppBase;
import com.dradator.common.remote.HttpConnProxy;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DownloadSrvFacadeTest {

    /**
     * Shared singleton: setUp clears its stored tasks and tearDown removes the observer, so tests
     * don't see each other's state.
     */
    private final DownloadSrvFacade facade = DownloadSrvFacade.Instance;
    /**
     * Observer calls arrive from the download's thread, so the list must accept writes while the
     * test thread reads it.
     */
    private final List<String> heard = new CopyOnWriteArrayList<String>();
    private CountDownLatch ended;
    private boolean stopAtStart;
    private byte[] apk;
    private Request request;

    private final IFileDownloadObserver observer = new IFileDownloadObserver() {
        public void onPreparing(DownloadTask task) {
            heard.add("preparing");
        }

        public void onPrepared(DownloadTask task, long fileSize) {
            heard.add("prepared " + fileSize);
        }

        public void onStart(DownloadTask task) {
            // Captures the facade's status for the book, the busy flag and the notice at the
            // moment the transfer begins.
            heard.add("start " + facade.getChapterItemDownloadStatus(task.getBookId()) + " "
                    + facade.hasAnythingDownloadingNow() + " " + notice());
            // Stopping from inside onStart interrupts the download as soon as it begins.
            if (stopAtStart) {
                facade.stopDownload(request);
            }
        }

        public void onDownloadProgressChanged(DownloadTask task, long done, long total) {
        }

        public void onCompleted(DownloadTask task) {
            heard.add("completed");
            ended.countDown();
        }

        public void onInterrupted(DownloadTask task, Exception ex) {
            heard.add("interrupted " + ex);
            ended.countDown();
        }
    };

    /** The download manager's notice: its text, and whether it is ongoing. */
    private static String notice() {
        NotificationManager nm = (NotificationManager) AppBase.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(MessageNotifyToolkit.NotifierIds.OnGoingOrRunning_DownloadMgr);
        // A missing notification reads as "none"; otherwise the text is followed by true or false
        // for FLAG_ONGOING_EVENT.
        return n == null ? "none" : n.extras.getCharSequence(Notification.EXTRA_TEXT) + " "
                + ((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
    }

    @Before
    public void setUp() throws Exception {
        BehindCheck.start();
        DownloadingItemsRepo.Instance.deleteAllTasks();
        facade.addDownloadObserver(observer);
        // The expected bytes are read from the file the store serves, so the saved copy can be
        // compared byte for byte.
        apk = Files.readAllBytes(new File("stubs/store/readeroid.apk").toPath());
        request = new Request("apk", OnlineConfiguration.EndPoints.BaseUrl + "/download/readeroid.apk",
                Path.getAppDataDirectory() + "/downloads/readeroid.apk");
    }

    @After
    public void tearDown() {
        facade.removeDownloadObserver(observer);
    }

    private void runDownload() throws Exception {
        // A new latch for each run, since one test downloads twice.
        ended = new CountDownLatch(1);
        facade.startDownload(request);
        assertTrue("no end in time", ended.await(10, TimeUnit.SECONDS));
    }

    @Test
    public void queuedDownloadCompletesAndObserversHearItsStatus() throws Exception {
        runDownload();
        // The order shows that onStart fires before the size is known and that the reported size
        // is the whole file's length. The notice is ongoing during the run and not afterwards.
        assertEquals(Arrays.asList("preparing", "start 5 true 下载中 1 true", "prepared " + apk.length, "completed"), heard);
        assertEquals("下载已全部完成 false", notice());
        assertArrayEquals(apk, Files.readAllBytes(new File(request.SavedPath).toPath()));
        assertEquals(EnumDownloadStatus.UnDownloading, facade.getChapterItemDownloadStatus("apk"));
        assertFalse(facade.hasAnythingDownloadingNow());
        assertTrue(facade.queryDownloadingTasks().isEmpty());
        // a finished file is not fetched again
        assertEquals(null, facade.startDownload(request));
    }

    @Test
    public void stoppedDownloadKeepsItsTaskAndResumesFromThePartialFile() throws Exception {
        stopAtStart = true;
        runDownload();
        // A stop reports an interruption with a null exception. The task stays in the queue, its
        // status returns to not downloading, and the notice is removed.
        assertEquals("interrupted null", heard.get(heard.size() - 1));
        assertEquals(EnumDownloadStatus.UnDownloading, facade.getChapterItemDownloadStatus("apk"));
        assertEquals("apk", facade.queryDownloadingTasks().get(0).getBookId());
        assertEquals("none", notice());

        // the bytes that an earlier run had fetched
        File partial = new File(request.SavedPath + ".partial");
        // A partial file holding the first 100 correct bytes is written where the facade looks for
        // one.
        Files.write(partial.toPath(), Arrays.copyOf(apk, 100));
        stopAtStart = false;
        heard.clear();
        runDownload();
        // Even when resuming from 100 bytes, prepared reports the full file length; the finished
        // file must match, and the partial file must be gone.
        assertEquals("prepared " + apk.length, heard.get(2));
        assertEquals("completed", heard.get(3));
        assertArrayEquals(apk, Files.readAllBytes(new File(request.SavedPath).toPath()));
        assertFalse(partial.exists());
    }

    @Test
    public void aServerThatIgnoresTheRangeReplacesThePartialFile() throws Exception {
        // the store answers its search tags whole, whatever range is asked
        String url = OnlineConfiguration.EndPoints.querySearchTags;
        // The expected content is fetched directly first, for comparison.
        byte[] whole = HttpConnProxy.downloadData(url);
        request = new Request("tags", url, Path.getAppDataDirectory() + "/downloads/tags.json");
        File partial = new File(request.SavedPath + ".partial");
        partial.getParentFile().mkdirs();
        // The stale bytes must not end up in front of the result: the saved file must equal the
        // whole response.
        Files.write(partial.toPath(), "stale".getBytes());
        runDownload();
        assertEquals("completed", heard.get(heard.size() - 1));
        assertArrayEquals(whole, Files.readAllBytes(new File(request.SavedPath).toPath()));
    }
}

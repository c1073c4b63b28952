/*
 * Checks that RemoteObjectCache downloads an object, hands its bytes to the object's parseFromRaw,
 * and reports success through the callback. A later request is then served from the cache. Cover
 * keeps the raw bytes and rejects an empty array, so a subclass that always passes empty bytes
 * models data that never parses. fetch() deletes the URL's cache entry first so the object is
 * downloaded, then waits for the callback. The exact list assertions check that each request
 * reports exactly once.
 */
package com.dradator.common.cache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.beldarel.bbreader.BehindCheck;
import com.beldarel.bbreader.modules.remote.OnlineConfiguration;
import com.dradator.common.Action;
import com.dradator.common.AppBase;
import com.dradator.common.data.IDataSerializable;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RemoteObjectCacheTest {

    /**
     * Keeps the bytes it is given; an empty array throws, which must reach the callback as a
     * failure.
     */
    static class Cover implements IDataSerializable {
        byte[] raw;

        @Override
        public void parseFromRaw(byte[] raw) throws Exception {
            if (raw.length == 0) {
                throw new Exception("no data");
            }
            this.raw = raw;
        }
    }

    /**
     * A thread-safe list, because the completion may be delivered on another thread than the
     * test's.
     */
    private final List<Boolean> completions = new CopyOnWriteArrayList<Boolean>();
    private final Action<Boolean> onCompleted = new Action<Boolean>() {
        @Override
        public void execute(Boolean ok) {
            completions.add(ok);
        }
    };

    private void fetch(String url, IDataSerializable data) throws Exception {
        completions.clear();
        // Deleting the cache entry forces a real download, so the first request never hits an
        // older copy.
        FlexDownloadCache.getInstance(AppBase.AppTokenName).deleteCache(url);
        RemoteObjectCache.Instance.getRemoteObjectAsync(url, data, onCompleted);
        long start = System.currentTimeMillis();
        // Polls every 20 ms for at most ten seconds until the first completion arrives.
        while (completions.isEmpty() && System.currentTimeMillis() - start < 10000) {
            Thread.sleep(20);
        }
        // The extra wait gives a duplicate callback time to arrive, so the single-entry assertions
        // would catch it.
        Thread.sleep(200);
    }

    @Test
    public void servedFileFillsTheObjectThenTheCacheServesIt() throws Exception {
        BehindCheck.start();
        String url = OnlineConfiguration.EndPoints.getBookCoverUrl("101");
        byte[] served = Files.readAllBytes(new File("stubs/store/covers/101.cover.jpg").toPath());
        Cover cover = new Cover();
        fetch(url, cover);
        assertEquals("[true]", completions.toString());
        assertArrayEquals(served, cover.raw);

        Cover cached = new Cover();
        completions.clear();
        // No wait is needed here: the cached copy is expected to be parsed and reported before the
        // call returns.
        RemoteObjectCache.Instance.getRemoteObjectAsync(url, cached, onCompleted);
        assertArrayEquals(served, cached.raw);
        assertEquals("[true]", completions.toString());
    }

    @Test
    public void dataThatDoesNotParseIsReportedOnceAsAFailureDownloadedOrCached() throws Exception {
        BehindCheck.start();
        Cover empty = new Cover() {
            @Override
            public void parseFromRaw(byte[] raw) throws Exception {
                // Ignores the real bytes, so parsing always throws and raw stays null.
                super.parseFromRaw(new byte[0]);
            }
        };
        String url = OnlineConfiguration.EndPoints.getBookCoverUrl("102");
        fetch(url, empty);
        assertEquals("[false]", completions.toString());
        assertTrue(empty.raw == null);

        // the cached copy fails the same way
        completions.clear();
        RemoteObjectCache.Instance.getRemoteObjectAsync(url, empty, onCompleted);
        assertEquals("[false]", completions.toString());
    }
}

/*
 * Downloads every chapter of a book into its local BBK file, one block of chapters at a time, and
 * fans each step out to registered observers. downloadEntireBBKAsync first makes sure the book's
 * meta part exists, fetching it remotely when the pool cannot open the file.
 * downloadEntireBBKAsyncAfterHasMeta then lists the blocks that still miss chapters, and
 * internalDownloadEntireBBKAsync walks them with one remote downloadAndCombine call per block. The
 * pool reference held for that chain is released through the BBKFile overloads of onCompleted and
 * onInterrupted. The active-book set and the per-book channel map are shared with
 * hasBookDownloadingNow and stopDownloadByRequestBookId, which disconnects the channel of the
 * request in flight.
 */
package com.beldarel.bbreader.modules.reader.bbkextension;

import com.dradator.common.Action;
import com.dradator.common.parallel.ParallelOperator;
import com.dradator.common.remote.ChannelObjects;
import com.beldarel.bbreader.Ioc;
import com.beldarel.bbreader.config.Path;
import com.beldarel.bbreader.modules.remote.IRemoteSrvProxy;
import com.beldarel.snrs.bbk.BBKFile;
import com.beldarel.snrs.bbk.struct.ChapterMetaStruct;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * 整本下载Bbk实现类
 *
 */
public class BBKDownloader implements IBBKDownloadEventsHandler {

    /**
     * Process-wide instance; observers and task state live on it.
     */
    public static final BBKDownloader Instance = new BBKDownloader();

    // Both are used from network callbacks and a background thread as well as the UI thread.
    private Set<IBBKDownloadEventsHandler> observers = new CopyOnWriteArraySet<>();

    /**
     * Channel of the request in flight for each book id. The second downloadAndCombine callback
     * stores it, and the result callback clears it.
     */
    private Map<String, ChannelObjects> channelObjects = new ConcurrentHashMap<>();

    /**
     * Book ids with a block request issued. An id is added per block and removed in
     * onCompleted(String) or onInterrupted(String, Exception).
     */
    private Set<String> activedTasks = new CopyOnWriteArraySet<>();

    public void addDownloadObserver(IBBKDownloadEventsHandler observer) {
        observers.add(observer);
    }

    public void removeDownloadObserver(IBBKDownloadEventsHandler observer) {
        observers.remove(observer);
    }

    /**
     * A local count of 0 means unknown, so 3000 is used as the upper bound for the block scan and
     * the progress total.
     */
    public void downloadEntireBBKAsync(final String bookId, int localKnownMaxChapters) {
        final int knownMaxChapters;
        if (localKnownMaxChapters == 0) {
            knownMaxChapters = 3000;
        } else {
            knownMaxChapters = localKnownMaxChapters;
        }

        // Observers see onStart here, before the meta check, and again at the start of the block
        // download when chapters are missing.
        onStart(bookId);

        String bbkPathUri = Path.getBBKUriPathByBookId(bookId);
        IBBKFilesPool bbkFilePool = Ioc.resolve(IBBKFilesPool.class);
        // openSync returns null when the BBKFile cannot be constructed, taken here as "no meta on
        // disk yet".
        final BBKFile bbkFile = bbkFilePool.openSync(bbkPathUri);
        if (bbkFile == null) {
            IRemoteSrvProxy remoteSrvProxy = Ioc.resolve(IRemoteSrvProxy.class);
            // The remote call writes the meta part to bbkPathUri and reports success as a Boolean.
            remoteSrvProxy.downloadBookMetaFilePart(bookId, bbkPathUri,
                    new Action<Boolean>() {
                        @Override
                        public void execute(Boolean hasSuccess) {
                            // No BBKFile reference is held yet, so the book-id overload is used
                            // and nothing is released.
                            if (!hasSuccess) {
                                onInterrupted(bookId, new Exception("book meta download failure..."
                                        + bookId));
                                return;
                            }

                            downloadEntireBBKAsyncAfterHasMeta(bookId, knownMaxChapters);
                        }
                    });
        } else {
            // only used to check that the meta exists; the next step opens its own reference
            bbkFilePool.releaseSync(bbkFile);
            // The meta exists, so the chain continues at once and opens its own reference.
            downloadEntireBBKAsyncAfterHasMeta(bookId, knownMaxChapters);
        }

    }

    /**
     * Takes its own pool reference. It is released by the BBKFile overloads of
     * onCompleted/onInterrupted, at once when no download is needed, else at the end of the chain.
     */
    protected void downloadEntireBBKAsyncAfterHasMeta(final String bookId, final int knownMaxChapters) {

        // Expects the meta to be on disk, as both callers ensure before calling.
        String bbkPathUri = Path.getBBKUriPathByBookId(bookId);
        IBBKFilesPool bbkFilePool = Ioc.resolve(IBBKFilesPool.class);
        final BBKFile bbkFile = bbkFilePool.openSync(bbkPathUri);
        Map<Integer, ChapterMetaStruct> chapterDict = bbkFile.getBookMeta().getChapterDict();
        // Compares only the number of chapters held. With at least knownMaxChapters entries, the
        // book counts as complete and no request is made.
        if (chapterDict.size() < knownMaxChapters) {
            onPreparing(bbkFile.getBookMeta().getBookId());
            // start index of every 30-chapter block that still misses a chapter
            ArrayList<Integer> downloadChaptersSequence = new ArrayList<>();
            // Each outer step is a block start, and the inner loop stops at the first missing
            // chapter. With blocks of 30 and knownMaxChapters 65, the starts are 1, 31 and 61; if
            // only chapter 40 is missing, the sequence is [31].
            for (int i = 1; i <= knownMaxChapters; i += IRemoteSrvProxy.UpdateChaptersSegNum) {
                for (int j = i; j < i + IRemoteSrvProxy.UpdateChaptersSegNum && j <= knownMaxChapters; j++) {
                    if (!chapterDict.containsKey(Integer.valueOf(j))) {
                        downloadChaptersSequence.add(Integer.valueOf(i));
                        break;
                    }
                }
            }

            onStart(bbkFile.getBookMeta().getBookId());

            // The iterator is carried through the async callbacks and yields one block per round.
            internalDownloadEntireBBKAsync(bbkFile, downloadChaptersSequence.iterator(), knownMaxChapters);
        } else {
            onCompleted(bbkFile);
        }
    }

    /**
     * Handles one block per call. Observers can veto before each block, and an exhausted iterator
     * ends the chain as completed.
     */
    public void internalDownloadEntireBBKAsync(final BBKFile bbkFile,
                                               final Iterator<Integer> downloadChaptersSequenceIterator,
                                               final int knownMaxChapters) {
        if (!allowDownload(bbkFile.getBookMeta().getBookId())) {
            onInterrupted(bbkFile, null);
            return;
        }

        if (!downloadChaptersSequenceIterator.hasNext()) {
            onCompleted(bbkFile);
            return;
        }

        // Re-added on every block, so the book stays marked active across the whole chain.
        activedTasks.add(bbkFile.getBookMeta().getBookId());

        IRemoteSrvProxy remoteSrvProxy = Ioc.resolve(IRemoteSrvProxy.class);

        int beginChapterIndex = downloadChaptersSequenceIterator.next();
        // The first callback gets the combine outcome. The second hands over the network channel
        // so a stop request can disconnect it.
        remoteSrvProxy.downloadAndCombine(bbkFile, beginChapterIndex,
                new Action<CombineResult>() {
                    @Override
                    public void execute(CombineResult combineResult) {
                        boolean hasCombined = combineResult.isHasCombined();
                        // The request is over, so its channel is dropped before deciding what to
                        // do next.
                        setChannelObjects(bbkFile.getBookMeta().getBookId(), null);
                        if (!hasCombined) {
                            onInterrupted(bbkFile, new BBKCombineException());
                            return;
                        }

                        // A successful combine that added no chapters ends the chain as completed,
                        // even if blocks remain.
                        if (combineResult.getCombinedChpatersNum() == 0) {
                            onCompleted(bbkFile);
                        } else {
                            // Progress is the chapter count now held against knownMaxChapters.
                            // With the default of 3000, this may never reach the total.
                            onDownloadProgressChanged(bbkFile
                                            .getBookMeta().getBookId(),
                                    bbkFile.getBookMeta().getChapterDict()
                                            .size(), knownMaxChapters);

                            // The next block starts from inside this callback, so blocks run
                            // strictly one after another.
                            internalDownloadEntireBBKAsync(bbkFile,
                                    downloadChaptersSequenceIterator,
                                    knownMaxChapters);
                        }

                    }
                },
                new Action<ChannelObjects>() {

                    @Override
                    public void execute(ChannelObjects channelObjects) {
                        setChannelObjects(bbkFile.getBookMeta().getBookId(), channelObjects);
                    }
                });
    }

    @Override
    public void onPreparing(String bookId) {
        // The iterator walks a snapshot of the copy-on-write set, so handlers may add or remove
        // observers during dispatch.
        Iterator<IBBKDownloadEventsHandler> iterator = observers.iterator();
        while (iterator.hasNext()) {
            IBBKDownloadEventsHandler handler = iterator.next();
            handler.onPreparing(bookId);
        }
    }

    @Override
    public void onStart(String bookId) {
        Iterator<IBBKDownloadEventsHandler> iterator = observers.iterator();
        while (iterator.hasNext()) {
            IBBKDownloadEventsHandler handler = iterator.next();
            handler.onStart(bookId);
        }
    }

    @Override
    public void onDownloadProgressChanged(String bookId, long downloadedChapters, long totalChapters) {
        Iterator<IBBKDownloadEventsHandler> iterator = observers.iterator();
        while (iterator.hasNext()) {
            IBBKDownloadEventsHandler handler = iterator.next();
            handler.onDownloadProgressChanged(bookId, downloadedChapters, totalChapters);
        }
    }

    @Override
    public void onCompleted(String bookId) {
        // Cleared before notifying, so hasBookDownloadingNow is already false inside the handlers.
        activedTasks.remove(bookId);

        Iterator<IBBKDownloadEventsHandler> iterator = observers.iterator();
        while (iterator.hasNext()) {
            IBBKDownloadEventsHandler handler = iterator.next();
            handler.onCompleted(bookId);
        }
    }

    /**
     * Ends a chain that holds a pool reference: observers are notified first, then the reference
     * is released.
     */
    public void onInterrupted(BBKFile bbkFile, Exception ex) {
        IBBKFilesPool bbkFilePool = Ioc.resolve(IBBKFilesPool.class);
        onInterrupted(bbkFile.getBookMeta().getBookId(), ex);
        bbkFilePool.releaseSync(bbkFile);
    }

    /**
     * Completion counterpart of onInterrupted(BBKFile, Exception). Notifying happens before
     * releasing the reference.
     */
    public void onCompleted(BBKFile bbkFile) {
        IBBKFilesPool bbkFilePool = Ioc.resolve(IBBKFilesPool.class);
        onCompleted(bbkFile.getBookMeta().getBookId());
        bbkFilePool.releaseSync(bbkFile);
    }

    @Override
    public void onInterrupted(String bookId, Exception ex) {
        activedTasks.remove(bookId);

        Iterator<IBBKDownloadEventsHandler> iterator = observers.iterator();
        while (iterator.hasNext()) {
            IBBKDownloadEventsHandler handler = iterator.next();
            handler.onInterrupted(bookId, ex);
        }
    }

    @Override
    public boolean allowDownload(String bookId) {
        // Any single observer returning false vetoes the download. With no observers, downloads
        // are allowed.
        Iterator<IBBKDownloadEventsHandler> iterator = observers.iterator();
        while (iterator.hasNext()) {
            IBBKDownloadEventsHandler handler = iterator.next();
            if (!handler.allowDownload(bookId)) {
                return false;
            }
        }

        return true;
    }

    @Override
    public ChannelObjects getChannelObjects(String bookId) {
        return channelObjects.get(bookId);
    }

    @Override
    public void setChannelObjects(String bookId, ChannelObjects objects) {
        // A null value is mapped to removal, because ConcurrentHashMap rejects null values.
        if (objects == null) {
            this.channelObjects.remove(bookId);
        } else {
            this.channelObjects.put(bookId, objects);
        }
    }

    /**
     * 判断该书是否正处于下载中
     */
    public boolean hasBookDownloadingNow(String dataId) {
        return activedTasks.contains(dataId);
    }

    /**
     * Runs off the caller's thread. If no channel is stored (before the first block or between
     * blocks), it does nothing.
     */
    public void stopDownloadByRequestBookId(final String dataId) {
        ParallelOperator.doAsync(new Runnable() {
            @Override
            public void run() {
                ChannelObjects channel = getChannelObjects(dataId);
                if (channel != null) {
                    channel.disconnect();
                }
            }
        });
    }
}

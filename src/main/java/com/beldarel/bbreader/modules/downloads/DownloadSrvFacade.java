/*
 * Queues book downloads and runs them from one background loop thread. startDownload registers a
 * task in activedTasks and a handler in proxyDownloadHandlers, then enqueues its Request. The loop
 * polls the queue, takes a semaphore permit, and hands the task to ParallelOperator, where
 * HttpConnProxy writes the ".partial" file and reports through the handler. The handler's
 * onCompleted or onInterrupted removes the request from the queue and both maps, returns the
 * permit if the task was activated, and refreshes the status notification. Cancelling sets a flag
 * on the handler and aborts its connection, and observers and add/remove callbacks hear every
 * event.
 */
package com.beldarel.bbreader.modules.downloads;

import android.database.Cursor;

import com.dradator.common.log.LogRoot;
import com.dradator.common.parallel.ParallelOperator;
import com.dradator.common.remote.ChannelObjects;
import com.dradator.common.remote.HttpConnProxy;
import com.dradator.common.remote.IFileDownloadEventsHandler;
import com.beldarel.bbreader.config.Path;
import com.beldarel.bbreader.controls.MessageNotifyToolkit;
import com.beldarel.bbreader.data.entities.BookEntityDao;
import com.beldarel.bbreader.data.entities.book.BookEntity;
import com.beldarel.bbreader.modules.downloads.DownloadTask.Request;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.apache.http.client.methods.HttpGet;

public class DownloadSrvFacade {
    /**
     * Nesting counter raised by disableNotification and lowered by enableNotification around bulk
     * operations.
     */
    private int                                       disableNotification;
    /**
     * The loop takes one permit per task it starts; removeRequestAssociation gives it back only
     * for tasks whose handler was activated.
     */
    private Semaphore                                 downloadGateLocker                  = new Semaphore(MaxConcurrentDownloadLimits);
    /**
     * Bounded to 1000 requests; add in startDownload throws IllegalStateException once it is full.
     */
    private ArrayBlockingQueue<Request>               waitingTaskQueue                    = new ArrayBlockingQueue<Request>(1000);
    /**
     * Request equality uses only BookId, so there is one entry per book. An entry means the book
     * is queued, held waiting for a permit, or transferring.
     */
    private Map<Request, DownloadTask>                activedTasks                        = new ConcurrentHashMap<DownloadTask.Request, DownloadTask>();
    /**
     * DownloadTask also compares by book id, so a new handler for the same book replaces the old
     * one.
     */
    private Map<DownloadTask, FileDownloadEventHandlerImpl>        proxyDownloadHandlers               = new ConcurrentHashMap<DownloadTask, FileDownloadEventHandlerImpl>();
    /**
     * Each handler event iterates this set on the thread that raised the event.
     */
    private Set<IFileDownloadObserver>                observers                           = new HashSet<>();
    public static int                                 MaxConcurrentDownloadLimits         = Integer.MAX_VALUE;//暂时先不做限制
    /**
     * Static fields initialize in textual order, so MaxConcurrentDownloadLimits is already
     * Integer.MAX_VALUE when this constructor sizes the semaphore. If this line came first, the
     * semaphore would start with 0 permits and the loop would block forever.
     */
    public static final DownloadSrvFacade             Instance                            = new DownloadSrvFacade();
    /**
     * A copy-on-write set lets handlers register or unregister while notifyItemsAddOrRemove is
     * iterating.
     */
    private Set<Runnable>                             onItemAddOrRemoveHandlers           = new CopyOnWriteArraySet<>();
    /**
     * Holds the request the loop has already polled but is still blocked on acquire for, so it no
     * longer sits in the queue but counts as waiting.
     */
    private Request                                   firstWaitingRequest;

    public void addDownloadObserver(IFileDownloadObserver observer) {
        observers.add(observer);
    }

    public void removeDownloadObserver(IFileDownloadObserver observer) {
        observers.remove(observer);
    }


    public void registerItemsAddOrRemoveHandler(Runnable handler){
        onItemAddOrRemoveHandlers.add(handler);
    }

    public void unregisterItemsAddOrRemoveHandler(Runnable handler){
        onItemAddOrRemoveHandlers.remove(handler);
    }

    public boolean hasAnythingDownloadingNow(){
        return activedTasks.size() > 0;
    }

    /**
     * A registered book that is still queued or held at firstWaitingRequest is waiting. Any other
     * registered book, including one handed to the loop that has not started transferring, counts
     * as downloading.
     */
    public int getChapterItemDownloadStatus(String bookId){
        // A probe key is enough because equals and hashCode read only BookId, so url and path may
        // be null.
        Request requestKey = new Request(bookId, null, null);
        if(activedTasks.containsKey(requestKey)){
            //activedtask 未移除的情况下：
            // 如果正在下载 ， 不在waitingqueue中 , 且firstWaitingRequest == null
            if(waitingTaskQueue.contains(requestKey) ||
                    requestKey.equals(firstWaitingRequest)){
                // 等待中
                return EnumDownloadStatus.WaitingForDownload;
            }else{
                // 正在下载
                return EnumDownloadStatus.Downloading;
            }
        }else{
            // 不存在
            return EnumDownloadStatus.UnDownloading;
        }
    }

    /**
     * True when any registered request's BookId equals the entity's data id.
     */
    public boolean hasShelfItemsDownloadingNow(BookEntity bookEntity){
        boolean result = false;
        Iterator<Request> keyIterator = activedTasks.keySet().iterator();
        while (keyIterator.hasNext()){
            Request request = keyIterator.next();
            if(request.BookId.equals(bookEntity.getDataId())){
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Each construction starts its own loop thread, which never exits; Instance is the shared
     * object.
     */
    public DownloadSrvFacade() {
        //并行队列
        new Thread(new Runnable() {
            @Override
            public void run() {
                downloadLoop();
            }
        }).start();
    }

    /**
     * Returns null when the final file already exists. Returns the existing task, without
     * enqueueing it again, when the book is already registered. Otherwise it reuses a persisted
     * unfinished task or creates and persists a new one, and then prepares files, a handler and
     * the queue entry.
     */
    public DownloadTask startDownload(Request request) {
        DownloadTask adownloadTask = null;
        File savedFileF = new File(request.SavedPath);
        if(savedFileF.exists()){
            return null;
        }
        else if (activedTasks.containsKey(request)) {
            //是否在末尾或头部等待下载？
            adownloadTask = activedTasks.get(request);
            return adownloadTask;
        } else if (DownloadingItemsRepo.Instance.hasDownloadTaskExists(request)) {
            //有未完成任务存在？
            adownloadTask = DownloadingItemsRepo.Instance.queryDownloadingItem(request);
            //放入activedTasks记录中
            activedTasks.put(request, adownloadTask);
        }
        else {
            //全新下载
            adownloadTask = new DownloadTask();
            adownloadTask.setBookId(request.BookId);
            adownloadTask.setCreatedTime(System.currentTimeMillis());
            adownloadTask.setDownloadUrl(request.Url);
            adownloadTask.setSavedPath(request.SavedPath);
            adownloadTask.setCreatedTime(System.currentTimeMillis());
            activedTasks.put(request, adownloadTask);
            // Persisting the task makes it visible to queryDownloadingItems and startDownloadAll.
            DownloadingItemsRepo.Instance.insertOrUpdateShelfItem(adownloadTask);
        }
        Path.createParentDirectoryIfNotExist(request.SavedPath);
        String savedTempPath = adownloadTask.getSavedTempPath();
        //创建文件名
        try {
            File savedFileTmp = new File(savedTempPath);
            // createNewFile leaves an existing partial file as it is, so a reused task keeps the
            // bytes already written.
            savedFileTmp.createNewFile();
        } catch (IOException e) {
            LogRoot.getLogger().error(e);
        }
        // The fresh handler starts with hasActived and hasCanceled both false.
        FileDownloadEventHandlerImpl downloadHandler = new FileDownloadEventHandlerImpl(adownloadTask);
        proxyDownloadHandlers.put(adownloadTask, downloadHandler);
        downloadHandler.onPreparing();
        // the notice comes first, so that the loop's own notices for this request follow it
        onUpdateCheckNotification(false);
        //加入队列
        waitingTaskQueue.add(request);
        return adownloadTask;
    }

    private void downloadLoop() {
        while (true) {
            try {
                // A 60-second timeout returns null and the loop simply polls again.
                Request request = waitingTaskQueue.poll(60, TimeUnit.SECONDS);
                if (request == null) {
                    continue;
                }
                firstWaitingRequest = request;
                //有空位锁，downloadGate-1 ，直到downloadGate==0，pv通知休眠
                downloadGateLocker.acquire();
                firstWaitingRequest = null;
                DownloadTask task = activedTasks.get(request);

                // The request was stopped while waiting, so onInterrupted already removed it. The
                // permit just taken goes straight back.
                if (task == null) {
                    //在等待序列中被取消，跳过
                    releaseDownloadGateLocker();
                    continue;
                }
                FileDownloadEventHandlerImpl handler = proxyDownloadHandlers.get(task);
                // stopDownload only ends a task itself while hasActived is false. From here on a
                // cancelled task is ended here or by the transfer's callbacks, and
                // removeRequestAssociation then releases this permit.
                handler.setHasActived(true);//只有设置hasActived以后才可以被释放
                if (handler.allowDownload() == false) {
                    //被取消，跳过
                    handler.onInterrupted(null);
                    continue;
                }
                //下载..
                internalDownloadAsync(task);
            } catch (Exception ex) {
                // Any exception hands a permit back and the loop keeps running.
                releaseDownloadGateLocker();
                LogRoot.getLogger().error(ex);
            } finally {
                Thread.yield();
            }

        }
    }

    /**
     * Runs the transfer off the loop thread so the loop can go on to the next request.
     * HttpConnProxy writes to the .partial path and drives the handler's callbacks.
     */
    private void internalDownloadAsync(final DownloadTask downloadTask) {
        final FileDownloadEventHandlerImpl downloadHandler = proxyDownloadHandlers.get(downloadTask);
        final String downloadUrl = downloadTask.getDownloadUrl();
        final String savedTempPath = downloadTask.getSavedTempPath();
        ParallelOperator.doAsync(new Runnable() {
            @Override
            public void run() {
                HttpConnProxy.downloadToFileContinue(downloadUrl, savedTempPath, downloadHandler);
            }
        });
    }

    public void stopDownloadByRequestBookId(String bookId) {
        disableNotification();
        // ConcurrentHashMap iterators tolerate stopDownload removing entries during the walk.
        // Because keys are unique per book id, at most one request matches.
        Iterator<Request> iterator = activedTasks.keySet().iterator();
        while (iterator.hasNext()) {
            Request request = iterator.next();
            if (bookId.equals(request.BookId)) {
                stopDownload(request);
            }
        }
        // After a three-second delay the counter is lowered and the notification refreshed without
        // the all-downloaded notice.
        ParallelOperator.doAsync(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException ex) {
                    LogRoot.getLogger().error(ex);
                }
                enableNotification();
                onUpdateCheckNotification(false);
            }
        });
    }

    public void stopDownloadAll() {
        stopDownloadAll(false);
        // Clears the ongoing notifier right away; the delayed refresh runs again later.
        MessageNotifyToolkit.clearNotifier(MessageNotifyToolkit.NotifierIds.OnGoingOrRunning_DownloadMgr);
    }

    /**
     * showAllDownloaded is passed to the delayed refresh, so a notice can appear if the repository
     * holds no tasks by then.
     */
    public void stopDownloadAll(final boolean showAllDownloaded) {
        disableNotification();
        Iterator<Request> iterator = activedTasks.keySet().iterator();
        while (iterator.hasNext()) {
            Request request = iterator.next();
            stopDownload(request);
        }
        ParallelOperator.doAsync(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException ex) {
                    LogRoot.getLogger().error(ex);
                }
                enableNotification();
                onUpdateCheckNotification(showAllDownloaded);
            }
        });
    }


    /**
     * Finds the task by scanning handler keys and comparing requests by book id. Cancelling aborts
     * any open connection. A task the loop has not activated yet is ended here through
     * onInterrupted; an activated one is left to end through the transfer's callbacks.
     */
    public void stopDownload(Request request) {
        Iterator<DownloadTask> keyIter = proxyDownloadHandlers.keySet().iterator();
        DownloadTask runningTask = null;
        while (keyIter.hasNext() && runningTask == null) {
            DownloadTask task = keyIter.next();
            Request targetRequest = task.getRequest();
            if (targetRequest.equals(request)) {
                runningTask = task;
            }
        }

        if (runningTask != null) {
            FileDownloadEventHandlerImpl handler = proxyDownloadHandlers.get(runningTask);
            handler.setHasCanceled(true);
            if (handler.hasActived() == false) {
                handler.onInterrupted(null);
            }
        }
    }

    public void disableNotification() {
        disableNotification += 1;
    }

    /**
     * Pairs with disableNotification: each bulk stop and startDownloadAll makes one call of each.
     */
    public void enableNotification() {
        disableNotification -= 1;
        if(disableNotification == 0){
            disableNotification = 0;
        }
    }

    public boolean hasStopingForNotification() {
        // Always false, so onUpdateCheckNotification never returns early.
        return false;
    }

    public List<DownloadTask> queryDownloadingTasks() {
        // Reads the persisted rows, not the in-memory maps.
        return DownloadingItemsRepo.Instance.queryDownloadingItems();
    }



    /**
     * One handler per task. It forwards transfer events to observers and performs the facade's
     * cleanup when a task finishes.
     */
    class FileDownloadEventHandlerImpl implements IFileDownloadEventsHandler {
        private DownloadTask downloadTask;
        private boolean hasActived;
        private boolean hasCanceled;
        /**
         * Set through setChannelObjects during a transfer; disconnect uses it to abort the request
         * and close the stream.
         */
        private ChannelObjects channelObjects;

        FileDownloadEventHandlerImpl(DownloadTask downloadTask) {
            this.downloadTask = downloadTask;
        }

        @Override
        public boolean hasActived() {
            return hasActived;
        }

        @Override
        public void setHasActived(boolean actived) {
            this.hasActived = actived;
        }

		@Override
		public void onStart() {
            LogRoot.getDebugLogger().info("download onStart raised" + downloadTask.getBookId());
			for(IFileDownloadObserver observer : observers){
				try{
					observer.onStart(downloadTask);
				}
				catch(Exception ex){
					LogRoot.getLogger().error(ex);
				}
			}
		}

        @Override
        public void onDownloadProgressChanged(long downloadedSize,
                                              long totalLength) {
            for (IFileDownloadObserver observer : observers) {
                try {
                    observer.onDownloadProgressChanged(downloadTask, downloadedSize, totalLength);
                } catch (Exception ex) {
                    LogRoot.getLogger().error(ex);
                }
            }
        }

        @Override
        public void onPrepared(long totalLength) {
            LogRoot.getDebugLogger().info("download onPrepared raised" + downloadTask.getBookId());
            // The total is stored only while it is still 0, so a reused task keeps the total it
            // persisted on its first run.
            if (downloadTask.getTotalBytes() == 0) {
                downloadTask.setTotalBytes(totalLength);
                DownloadingItemsRepo.Instance.insertOrUpdateShelfItem(downloadTask);
            }
            for (IFileDownloadObserver observer : observers) {
                try {
                    observer.onPrepared(downloadTask, totalLength);
                } catch (Exception ex) {
                    LogRoot.getLogger().error(ex);
                }
            }
            notifyItemsAddOrRemove();
        }


        @Override
        public void onPreparing() {
            for (IFileDownloadObserver observer : observers) {
                try {
                    observer.onPreparing(downloadTask);
                } catch (Exception ex) {
                    LogRoot.getLogger().error(ex);
                }
            }
            notifyItemsAddOrRemove();
        }

        /**
         * Drops the request from the queue and both maps before anything else. The permit is
         * released only when hasActived is true, because a task the loop never reached took none.
         * showDownloaded is true only for completion.
         */
        protected void removeRequestAssociation(Request request, boolean notifyObserver, boolean interrupted) {
            activedTasks.remove(request);
            waitingTaskQueue.remove(request);
            proxyDownloadHandlers.remove(downloadTask);
            if (hasActived()) {
                releaseDownloadGateLocker();
            }
            if (notifyObserver) {
                notifyItemsAddOrRemove();
            }
            onUpdateCheckNotification(!interrupted);
        }


        @Override
        public void onInterrupted(Exception err) {
            Request request = downloadTask.getRequest();
            if (err != null) {
                LogRoot.getDebugLogger().error(err);
            }
            // Cleanup runs before observers are told, so an observer that queries status already
            // sees UnDownloading.
            removeRequestAssociation(request, true, true);
            for (IFileDownloadObserver observer : observers) {
                try {
                    observer.onInterrupted(downloadTask, err);
                } catch (Exception ex) {
                    LogRoot.getLogger().error(ex);
                }

            }
            channelObjects = null;
        }

        @Override
        public void onCompleted() {
            Request request = downloadTask.getRequest();
            String savedTmpPath = downloadTask.getSavedTempPath();
            File savedFileF = new File(savedTmpPath);
            if (savedFileF.exists()) {
                // Once the final file exists, startDownload returns null for this request.
                savedFileF.renameTo(new File(downloadTask.getSavedPath()));
            } else {
                LogRoot.getLogger().error("download completed raised but file not exist!!!");
            }
            // The persisted row is deleted before cleanup, so the count read by
            // onUpdateCheckNotification already excludes it.
            DownloadingItemsRepo.Instance.deleteTask(downloadTask.getBookId());
            removeRequestAssociation(request, true, false);

            for (IFileDownloadObserver observer : observers) {
                try {
                    observer.onCompleted(downloadTask);
                } catch (Exception ex) {
                    LogRoot.getLogger().error(ex);
                }
            }
            channelObjects = null;
        }


        @Override
        public boolean allowDownload() {
            return !hasCanceled;
        }

        public boolean isHasCanceled() {
            return hasCanceled;
        }

        public void setHasCanceled(boolean hasCanceled) {
            this.hasCanceled = hasCanceled;
            // Only cancelling disconnects; setting false just clears the flag.
            if (hasCanceled) {
                disconnect();
            }
        }

        /**
         * Synchronized so concurrent disconnects on one handler run one at a time. The field is
         * copied to a local first because onInterrupted and onCompleted set it to null.
         */
        public synchronized void disconnect() {
            try {
                ChannelObjects tmpChannelObjects = this.channelObjects;
                if (tmpChannelObjects != null) {
                    HttpGet currentGet = tmpChannelObjects.getCurrentGet();
                    InputStream currentIs = tmpChannelObjects.getCurrentIs();
                    if (currentGet != null) {
                        currentGet.abort();
                    }
                    if (currentIs != null) {
                        currentIs.close();
                    }
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        public ChannelObjects getChannelObjects() {
            return channelObjects;
        }

        @Override
        public void setChannelObjects(ChannelObjects objects) {
            channelObjects = objects;
        }
    }

    private void notifyItemsAddOrRemove(){
        // Runs each handler on whichever thread raised the event.
        for(Runnable handler:onItemAddOrRemoveHandlers){
            handler.run();
        }
    }

    public void startDownloadAll(){

        // Releases at most one permit before restarting tasks.
        resetLocker();
        disableNotification();
        Cursor cursor = BookEntityDao.Instance.queryBookEntitiesCursor();
        while (cursor.moveToNext()){
            BookEntity bookEntity = BookEntityDao.Instance.parseFromCursor(cursor);
            // Each persisted task of each book goes back through startDownload, which skips books
            // already finished or already registered.
            List<DownloadTask> mTasks = DownloadingItemsRepo.Instance.queryDownloadingItemsByBookId(bookEntity.getDataId());
            for (DownloadTask task : mTasks){
                DownloadTask.Request request = task.getRequest();
                DownloadSrvFacade.Instance.startDownload(request);
            }
        }
        cursor.close();
        enableNotification();
        onUpdateCheckNotification(false);
    }

    /**
     * When nothing is registered, it shows the all-downloaded notice only if the repository holds
     * no tasks and showDownloaded is true, and otherwise clears the notifier. With 3 registered
     * requests it shows the downloading tip with "3".
     */
    public void onUpdateCheckNotification(boolean showDownloaded) {
        if (hasStopingForNotification()) {
            return;
        }
        int leftDownloadItemsSize = activedTasks.size();
        if (leftDownloadItemsSize == 0) {
            int downloadedChaptersSize = DownloadingItemsRepo.Instance.queryDownloadingItemsCount();
            if(downloadedChaptersSize == 0 && showDownloaded){
                MessageNotifyToolkit.showAllDownloaded();
            }else{
                MessageNotifyToolkit.clearNotifier(MessageNotifyToolkit.NotifierIds.OnGoingOrRunning_DownloadMgr);
            }
        } else {
            MessageNotifyToolkit.showDownloadingTip("" + leftDownloadItemsSize);
        }
    }


    public void resetLocker(){
        if(downloadGateLocker.availablePermits() < MaxConcurrentDownloadLimits){
            downloadGateLocker.release();
        }
    }

    /**
     * Synchronized so the check and the release happen together. The guard matters because
     * releasing a Semaphore that already has Integer.MAX_VALUE permits throws an Error.
     */
    private synchronized void releaseDownloadGateLocker() {
        if(downloadGateLocker.availablePermits() != MaxConcurrentDownloadLimits){
            downloadGateLocker.availablePermits();
            downloadGateLocker.release();
        }
    }

}

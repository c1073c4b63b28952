/*
 * Fetches store listings, tags and book content from the remote service for the reader,
 * implementing IRemoteSrvProxy. The JSON queries share one FlexDownloadCache: each method first
 * sets the cache's expiry window, then asks the cache for the bytes of a configured URL, parses
 * them into a ResponseGeneric and hands the caller a RemoteResult holding either the payload or an
 * error. Because the expiry is a field on that shared cache, its value is whatever the latest
 * query set, and queryBookExtraInfo, which sets none, inherits it. Chapter lists and BBK package
 * downloads run on ParallelOperator instead, bypass the cache, and work through temporary paths
 * that are deleted in a finally block.
 */
package com.beldarel.bbreader.modules.remote;

import android.text.TextUtils;

import com.dradator.common.Action;
import com.dradator.common.AppBase;
import com.dradator.common.RemoteResult;
import com.dradator.common.cache.FlexDownloadCache;
import com.dradator.common.io.FileToolkit;
import com.dradator.common.log.LogRoot;
import com.dradator.common.parallel.ParallelOperator;
import com.dradator.common.remote.ChannelObjects;
import com.dradator.common.remote.HttpConnProxy;
import com.beldarel.bbreader.common.DataSerializerToolkit;
import com.beldarel.bbreader.common.InternetStateMgr;
import com.beldarel.bbreader.common.ZipToolkit;
import com.beldarel.bbreader.config.Path;
import com.beldarel.bbreader.data.entities.BookChapters;
import com.beldarel.bbreader.data.entities.book.BookExtraInfoDTO;
import com.beldarel.bbreader.data.entities.book.BooksItemList;
import com.beldarel.bbreader.data.entities.marketclassify.MarketClassifyEntityList;
import com.beldarel.bbreader.data.entities.search.TagEntity;
import com.beldarel.bbreader.modules.reader.bbkextension.ChaptersFetcher;
import com.beldarel.bbreader.modules.reader.bbkextension.CombineResult;
import com.beldarel.bbreader.modules.remote.data.ResponseBasicParameter;
import com.beldarel.bbreader.modules.remote.data.ResponseGeneric;
import com.beldarel.snrs.bbk.BBKFile;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class DefaultRemoteSrvProxy implements IRemoteSrvProxy {

    /**
     * The single cache behind every JSON query; its CacheExpiredTime is rewritten before most
     * queries, so it acts as per-call state rather than a fixed setting.
     */
    private FlexDownloadCache remoteChannel;

    public DefaultRemoteSrvProxy() {
        // Cached replies are stored under ".drsp_data"; the three-hour default below holds only
        // until a query sets its own expiry.
        remoteChannel = new FlexDownloadCache(".drsp_data");
        // three hours
        remoteChannel.CacheExpiredTime = 10800000L;
    }

    @Override
    public FlexDownloadCache getRemoteChannel() {
        return remoteChannel;
    }

    @Override
    public void queryMarketClassifiesAsync(final Action<RemoteResult<MarketClassifyEntityList>> callback) {
        // Classifies keep for 24 hours whatever the network state: 3600000 * 24 = 86,400,000 ms.
        setCacheExpiredTimeByHour(24);
        final String url = OnlineConfiguration.configUrl(OnlineConfiguration.EndPoints.queryMarketClassifies);
        // The inner Action gets the raw reply bytes and always ends by calling the caller's
        // callback once, with either a payload or an error set.
        remoteChannel.useCacheOrDownloadRawResult(url, new Action<byte[]>() {
            @Override
            public void execute(final byte[] raw) {
                final RemoteResult<MarketClassifyEntityList> result = new RemoteResult<MarketClassifyEntityList>();
                try {
                    // new String(raw) decodes with the platform default charset.
                    final String jsonStr = new String(raw);
                    final ResponseGeneric<MarketClassifyEntityList> responseGeneric =
                            DataSerializerToolkit.toObjectForResponseGeneric(jsonStr, MarketClassifyEntityList.class);
                    ResponseBasicParameter respBasic = responseGeneric.getResponseBasic();
                    // Success needs both checks: auth result equal to ResponseAuth.OK (0) and
                    // errcode equal to NotError (0); any other pair, such as auth result 202,
                    // yields a ClientApiAuthError instead of a payload.
                    if (EnumBizErrorCode.hasResponseAuthOk(respBasic.getAuthResult())
                            && !EnumBizErrorCode.hasCodeError(respBasic.getErrcode())) {
                        result.setResult(responseGeneric.getExtraParam());
                    } else {
                        // A rejected reply is left in the cache; only a thrown exception below
                        // evicts the entry.
                        result.setError(new ClientApiAuthError(respBasic));
                    }
                } catch (final Exception ex) {
                    // Parsing failed, so this URL's cached entry is dropped; otherwise the same
                    // unreadable bytes could be served from cache again until they expire.
                    remoteChannel.invaldeCache(url);
                    LogRoot.getDebugLogger().error(ex);
                    result.setError(ex);
                }
                callback.execute(result);
            }
        });
    }

    @Override
    public void queryBooks(final String mcId, final int beginIndex, final int endIndex,
            final Action<RemoteResult<BooksItemList>> callback) {

        // The expiry window here depends on the current connectivity, chosen in
        // autoSwitchCacheStragegy.
        autoSwitchCacheStragegy();
        // mcId and the index range are part of the URL, so each classify and range combination has
        // its own cache entry and its own eviction on failure.
        final String url = OnlineConfiguration.configUrl(OnlineConfiguration.EndPoints.queryBooks(mcId, beginIndex, endIndex));
        remoteChannel.useCacheOrDownloadRawResult(url, new Action<byte[]>() {
            @Override
            public void execute(final byte[] raw) {
                final RemoteResult<BooksItemList> result = new RemoteResult<BooksItemList>();
                try {
                    final String jsonStr = new String(raw);
                    final ResponseGeneric<BooksItemList> responseGeneric =
                            DataSerializerToolkit.suck.parseToBooksItemList(jsonStr);
                    ResponseBasicParameter respBasic = responseGeneric.getResponseBasic();
                    if (EnumBizErrorCode.hasResponseAuthOk(respBasic.getAuthResult())
                            && !EnumBizErrorCode.hasCodeError(respBasic.getErrcode())) {

                        result.setResult(responseGeneric.getExtraParam());
                    } else {
                    	result.setError(new ClientApiAuthError(respBasic));
                    }
                } catch (final Exception ex) {
                	remoteChannel.invaldeCache(url);
                    LogRoot.getDebugLogger().error(ex);
                    result.setError(ex);
                }
                callback.execute(result);
            }
        });
    }

    @Override
    public void querySearchResults(String keywords,
                                   final Action<RemoteResult<BooksItemList>> callback) {

        autoSwitchCacheStragegy();
        // The keywords become part of the URL, so each distinct search string is cached as its own
        // entry under the connectivity-based expiry.
        final String url = OnlineConfiguration.configUrl(OnlineConfiguration.EndPoints.searchByKeywords(keywords));
        remoteChannel.useCacheOrDownloadRawResult(url, new Action<byte[]>() {
            @Override
            public void execute(final byte[] raw) {
                final RemoteResult<BooksItemList> result = new RemoteResult<BooksItemList>();
                try {
                    final String jsonStr = new String(raw);
                    final ResponseGeneric<BooksItemList> responseGeneric =
                            DataSerializerToolkit.suck.parseToBooksItemList(jsonStr);
                    ResponseBasicParameter respBasic = responseGeneric.getResponseBasic();
                    if (EnumBizErrorCode.hasResponseAuthOk(respBasic.getAuthResult())
                            && !EnumBizErrorCode.hasCodeError(respBasic.getErrcode())) {
                        result.setResult(responseGeneric.getExtraParam());
                    } else {
                    	result.setError(new ClientApiAuthError(respBasic));
                    }
                } catch (final Exception ex) {
                	remoteChannel.invaldeCache(url);
                    LogRoot.getDebugLogger().error(ex);
                    result.setError(ex);
                }
                callback.execute(result);
            }
        });
    }

    @Override
    public void queryRelativeBooks(final String bookId, final Action<RemoteResult<BooksItemList>> callback) {
        // the store has no list of its own for a book's relative books: its first three suggestions stand for them
        querySuggestBooks(null, null, 0, 3, callback);
    }

    @Override
    public void querySuggestBooks(final String thirdPlatformId, final String thirdPlatformUserId,
                                  final int begin, final int end, final Action<RemoteResult<BooksItemList>> callback) {
        autoSwitchCacheStragegy();
        // The platform ids go straight to the endpoint builder; queryRelativeBooks passes null for
        // both with range 0 to 3.
        final String url = OnlineConfiguration.configUrl(OnlineConfiguration.EndPoints.querySuggestBooks(thirdPlatformId, thirdPlatformUserId, begin, end));
        remoteChannel.useCacheOrDownloadRawResult(url, new Action<byte[]>() {
            @Override
            public void execute(final byte[] raw) {
                final RemoteResult<BooksItemList> result = new RemoteResult<BooksItemList>();
                try {
                    final String jsonStr = new String(raw);
                    final ResponseGeneric<BooksItemList> responseGeneric =
                            DataSerializerToolkit.suck.parseToBooksItemList(jsonStr);
                    ResponseBasicParameter respBasic = responseGeneric.getResponseBasic();
                    if (EnumBizErrorCode.hasResponseAuthOk(respBasic.getAuthResult())
                            && !EnumBizErrorCode.hasCodeError(respBasic.getErrcode())) {
                        result.setResult(responseGeneric.getExtraParam());
                    } else {
                        result.setError(new ClientApiAuthError(respBasic));
                    }
                } catch (final Exception ex) {
                	remoteChannel.invaldeCache(url);
                    LogRoot.getDebugLogger().error(ex);
                    result.setError(ex);
                }
                callback.execute(result);
            }
        });
    }

    @Override
    public void queryBookExtraInfo(String bookId, final Action<RemoteResult<BookExtraInfoDTO>> callback) {
        // No expiry is set here, so this query uses whatever window the previous query, or the
        // three-hour default, left on the shared cache.
        final String url = OnlineConfiguration.configUrl(OnlineConfiguration.EndPoints.getBookExtraInfo(bookId));
        remoteChannel.useCacheOrDownloadRawResult(url, new Action<byte[]>() {
            @Override
            public void execute(final byte[] raw) {
                final RemoteResult<BookExtraInfoDTO> result = new RemoteResult<BookExtraInfoDTO>();
                try {
                    final String jsonStr = new String(raw);
                    final ResponseGeneric<BookExtraInfoDTO> responseGeneric =
                            DataSerializerToolkit.toObjectForResponseGeneric(jsonStr, BookExtraInfoDTO.class);
                    ResponseBasicParameter respBasic = responseGeneric.getResponseBasic();
                    if (EnumBizErrorCode.hasResponseAuthOk(respBasic.getAuthResult())
                            && !EnumBizErrorCode.hasCodeError(respBasic.getErrcode())) {
                        result.setResult(responseGeneric.getExtraParam());
                    } else {
                        result.setError(new ClientApiAuthError(respBasic));
                    }
                } catch (final Exception ex) {
                    remoteChannel.invaldeCache(url);
                    LogRoot.getDebugLogger().error(ex);
                    result.setError(ex);
                }
                callback.execute(result);
            }
        });
    }

    @Override
    public void queryTags(final Action<RemoteResult<List<TagEntity>>> callback) {
        // Tags keep for 48 hours: 3600000 * 48 = 172,800,000 ms.
        setCacheExpiredTimeByHour(48);
        final String url = OnlineConfiguration.configUrl(OnlineConfiguration.EndPoints.querySearchTags);
        remoteChannel.useCacheOrDownloadRawResult(url, new Action<byte[]>() {
            @Override
            public void execute(final byte[] raw) {
                final RemoteResult<List<TagEntity>> result = new RemoteResult<List<TagEntity>>();
                try {
                    final String jsonStr = new String(raw);
                    // The payload is parsed as an array here and only turned into a List on
                    // success.
                    final ResponseGeneric<TagEntity[]> responseGeneric =
                            DataSerializerToolkit.toObjectForResponseGeneric(jsonStr, TagEntity[].class);
                    ResponseBasicParameter respBasic = responseGeneric.getResponseBasic();
                    if (EnumBizErrorCode.hasResponseAuthOk(respBasic.getAuthResult())
                            && !EnumBizErrorCode.hasCodeError(respBasic.getErrcode())) {
                        // Arrays.asList gives a fixed-size list backed by the parsed array, so
                        // callers can't add or remove tags from it.
                        result.setResult(Arrays.asList(responseGeneric.getExtraParam()));
                    } else {
                        result.setError(new ClientApiAuthError(respBasic));
                    }
                } catch (final Exception ex) {
                    remoteChannel.invaldeCache(url);
                    LogRoot.getDebugLogger().error(ex);
                    result.setError(ex);
                }
                callback.execute(result);
            }
        });
    }

    @Override
    public void queryChaptersByBook(final String bookId, final int fromChapterIndex,
    		final Action<RemoteResult<BookChapters>> callback) {

        // Runs the chapter fetch synchronously on a background thread with no cache or auth check;
        // the RemoteResult this method builds only ever holds a payload, never an error.
        ParallelOperator.doAsync(new Runnable() {
            @Override
            public void run() {
                final RemoteResult<BookChapters> result = new RemoteResult<BookChapters>();
                result.setResult(ChaptersFetcher.getInstance().updateChaptersSync(bookId, fromChapterIndex));
                callback.execute(result);
            }
        });
    }

    @Override
    public void downloadBookMetaFilePart(final String bookId, final String savedBBKUri, final Action<Boolean> action) {
        // On a background thread: ask the endpoint for the package URL, download the zip to a temp
        // file, unpack it, then copy the head and data files to the book's BBK path.
        ParallelOperator.doAsync(new Runnable() {
            @Override
            public void run() {
                final String requestUrl = OnlineConfiguration.configUrl(OnlineConfiguration.EndPoints.getDownloadBBKMetaUrl(bookId));
                // One random temp path for the zip and one for the unpacked directory; both are
                // removed in the finally block on success, failure or exception.
                final String downloadTmpPath = Path.getRandomTmpPath();
                final String decompressedBbkPath = Path.getRandomTmpPath();
                try {
                    // The first request returns JSON whose extra param is the actual package URL,
                    // which is fetched next.
                    final String jsonStr = new String(HttpConnProxy.downloadData(requestUrl));
                    final ResponseGeneric<String> response = DataSerializerToolkit.suck.parseToBBKPkgDownloadUrl(jsonStr);
                    final String downloadUrl = response.getExtraParam();
                    if (HttpConnProxy.downloadToFile(downloadUrl, downloadTmpPath)) {
                        ZipToolkit.decompress(new File(downloadTmpPath), decompressedBbkPath);
                        // the package holds NAME.bbkh and NAME.bbkd, listed in no set order
                        final String bbkPath = Path.getPostfixName(new File(decompressedBbkPath).listFiles()[0].getAbsolutePath());
                        // Head and data paths come from one base, e.g. base /tmp/a/NAME gives
                        // /tmp/a/NAME.bbkh and /tmp/a/NAME.bbkd.
                        final String bbkHeadFilePath = bbkPath + ".bbkh";
                        final String bbkDataFilePath = bbkPath + ".bbkd";
                        final String bbkUriPath = Path.getBBKUriPathByBookId(bookId);
                        // If the book's BBK uri path is P, the files are written to Ph and Pd.
                        final String destHeadPath = bbkUriPath + "h";
                        final String destDataPath = bbkUriPath + "d";
                        FileToolkit.copyFile(bbkHeadFilePath, destHeadPath);
                        FileToolkit.copyFile(bbkDataFilePath, destDataPath);
                        // true is reported only after both copies return without throwing; a
                        // failed download reports false, and any exception is logged and also
                        // reports false.
                        action.execute(true);
                    } else {
                        action.execute(false);
                    }
                } catch (Exception ex) {
                    LogRoot.getLogger().error(ex);
                    action.execute(false);
                } finally {
                    new File(downloadTmpPath).delete();
                    FileToolkit.deleteAll(new File(decompressedBbkPath));
                }
            }
        });
    }

    @Override
    public void downloadAndCombine(final BBKFile bbkFile, final int chapterIndex,
                                   final Action<CombineResult> action, final Action<ChannelObjects> onChannelPrepared) {
        ParallelOperator.doAsync(new Runnable() {
            @Override
            public void run() {
                final String downloadTmpPath = Path.getRandomTmpPath();
                final String decompressedBbkPath = Path.getRandomTmpPath();
                try {
                    // Chapters are fetched in 1-based segments of UpdateChaptersSegNum (30):
                    // chapterIndex 45 gives ((44)/30)*30+1 = 31 to 60, and index 30 gives 1 to 30.
                    final int beginChapterIndex = ((chapterIndex - 1) / UpdateChaptersSegNum) * UpdateChaptersSegNum + 1;
                    final int endChapterIndex = beginChapterIndex + UpdateChaptersSegNum - 1;
                    final String requestUrl = OnlineConfiguration.configUrl(OnlineConfiguration.EndPoints.getDownloadChaptersPkgUrl(bbkFile.getBookMeta()
                            .getBookId(), beginChapterIndex, endChapterIndex));
                    final String jsonStr = new String(HttpConnProxy.downloadData(requestUrl));
                    final ResponseGeneric<String> response = DataSerializerToolkit.suck.parseToBBKPkgDownloadUrl(jsonStr);
                    final String downloadUrl = response.getExtraParam();
                    // An empty package URL is reported as a combine of 0 chapters, not as a
                    // failure.
                    if (TextUtils.isEmpty(downloadUrl)) {
                        action.execute(CombineResult.createCombinedResult(0));
                    } else if (HttpConnProxy.downloadToFile(downloadUrl, downloadTmpPath, onChannelPrepared)) {
                        ZipToolkit.decompress(new File(downloadTmpPath), decompressedBbkPath);
                        // Only the first listed file is used to find the base name; the .bbk file
                        // with that base is then opened from the unpacked directory.
                        String filePostname = new File(decompressedBbkPath).listFiles()[0].getName();
                        filePostname = Path.getPostfixName(filePostname);
                        final BBKFile updatedBBKFile = new BBKFile(decompressedBbkPath + "/" + filePostname + ".bbk");
                        // Merges the segment into the caller's bbkFile in place; the count
                        // reported is the chapters in the downloaded segment, not in the merged
                        // book.
                        bbkFile.combineWithBBKFile(updatedBBKFile);
                        action.execute(CombineResult.createCombinedResult(updatedBBKFile.getBookMeta().getChapterDict().size()));
                    } else {
                        action.execute(CombineResult.createFailureCombineResult());
                    }
                } catch (Exception ex) {
                    LogRoot.getLogger().error(ex);
                    action.execute(CombineResult.createFailureCombineResult());
                } finally {
                    new File(downloadTmpPath).delete();
                    FileToolkit.deleteAll(new File(decompressedBbkPath));
                }
            }
        });
    }

    protected void setCacheExpiredTimeByHour(int hour) {
        // 3600000 ms per hour, multiplied as int before widening to long, so hours up to 596 fit
        // and larger values overflow.
        remoteChannel.CacheExpiredTime = 3600000 * hour;
    }

    protected void setCacheExpiredTimeByMinute(final int minutes) {
        // 60000 ms per minute, multiplied as int, so minutes up to 35791 fit before the product
        // overflows.
        remoteChannel.CacheExpiredTime = 60000 * minutes;
    }

    protected void autoSwitchCacheStragegy() {
        // Wi-Fi is checked first, so a device with Wi-Fi always gets the one-hour window even when
        // mobile data is also up.
        final InternetStateMgr internetStateMgr = InternetStateMgr.getInstance(AppBase.getAppContext());
        if (internetStateMgr.hasWifi()) {
            // one hour
            remoteChannel.CacheExpiredTime = 3600000L;
        } else if (internetStateMgr.hasMobile() || internetStateMgr.hasInternet()) {
            // twelve hours
            remoteChannel.CacheExpiredTime = 43200000L;
        } else {
            // offline: never expire the cache
            remoteChannel.CacheExpiredTime = Long.MAX_VALUE;
        }
    }
}

/*
 * Contract for fetching store listings, tags, suggestions and book content from the remote
 * service. The query and download methods return nothing and report their outcome through the
 * supplied Action. getRemoteChannel exposes the cache behind the queries, so callers can inspect
 * or evict entries.
 */
package com.beldarel.bbreader.modules.remote;

import com.dradator.common.Action;
import com.dradator.common.RemoteResult;
import com.dradator.common.cache.FlexDownloadCache;
import com.dradator.common.remote.ChannelObjects;
import com.beldarel.bbreader.data.entities.BookChapters;
import com.beldarel.bbreader.data.entities.book.BookExtraInfoDTO;
import com.beldarel.bbreader.data.entities.book.BooksItemList;
import com.beldarel.bbreader.data.entities.marketclassify.MarketClassifyEntityList;
import com.beldarel.bbreader.data.entities.search.TagEntity;
import com.beldarel.bbreader.modules.reader.bbkextension.CombineResult;
import com.beldarel.snrs.bbk.BBKFile;

import java.util.List;

public interface IRemoteSrvProxy {

    /**
     * Chapter segment size: downloadAndCombine fetches chapters in blocks of 30, aligned so that
     * blocks start at 1, 31, 61 and so on.
     */
    final public static int UpdateChaptersSegNum = 30;

    /**
     * The returned cache is shared by all queries, so changing its CacheExpiredTime affects the
     * queries that follow.
     */
    FlexDownloadCache getRemoteChannel();

    void queryMarketClassifiesAsync(final Action<RemoteResult<MarketClassifyEntityList>> callback);

    void queryBooks(final String mcId, final int beginIndex, final int endIndex,
                    final Action<RemoteResult<BooksItemList>> callback);

    void querySearchResults(final String keywords,
                            final Action<RemoteResult<BooksItemList>> callback);

    void queryTags(final Action<RemoteResult<List<TagEntity>>> callback);

    void queryRelativeBooks(final String bookId, final Action<RemoteResult<BooksItemList>> callback);

    void querySuggestBooks(final String thirdPlatformId, final String thirdPlatformUserId,
                           final int begin, final int end, final Action<RemoteResult<BooksItemList>> callback);

    void queryBookExtraInfo(final String bookId, final Action<RemoteResult<BookExtraInfoDTO>> callback);

    void queryChaptersByBook(final String bookId, final int fromChapterIndex,
                             final Action<RemoteResult<BookChapters>> callback);

    /**
     * action receives true only once both the head and the data file have been stored.
     */
    void downloadBookMetaFilePart(final String bookId, final String savedBBKUri, final Action<Boolean> action);

    /**
     * chapterIndex selects the 30-chapter segment to fetch; action receives the combine outcome
     * and onChannelPrepared receives the download channel.
     */
    void downloadAndCombine(final BBKFile bbkFile, final int chapterIndex,
                            final Action<CombineResult> action, final Action<ChannelObjects> onChannelPrepared);
}

package com.beldarel.bbreader.modules.reader.bbkextension;

import com.dradator.common.log.LogRoot;
import com.dradator.common.remote.HttpConnProxy;
import com.beldarel.bbreader.common.DataSerializerToolkit;
import com.beldarel.bbreader.common.SerializationToolkit;
import com.beldarel.bbreader.data.entities.BookChapters;
import com.beldarel.bbreader.data.entities.book.ChapterListDTO;
import com.beldarel.bbreader.modules.remote.EnumBizErrorCode;
import com.beldarel.bbreader.modules.remote.OnlineConfiguration;
import com.beldarel.bbreader.modules.remote.data.ResponseBasicParameter;
import com.beldarel.bbreader.modules.remote.data.ResponseGeneric;

import java.io.File;

/**
 * Fetches a book's chapter list from the remote endpoint and stores or loads it as a serialized
 * file. A local copy counts as expired when it is missing or older than a day. Callers combine the
 * four methods themselves; they share no state besides the lazily created single instance, built
 * with double-checked locking.
 */
public class ChaptersFetcher {

    /**
     * volatile is required for the double-checked locking in getInstance to publish a fully built
     * instance.
     */
    private static volatile ChaptersFetcher instance;

    public static ChaptersFetcher getInstance() {
        if (instance == null) {
            synchronized (ChaptersFetcher.class) {
                if (instance == null) {
                    instance = new ChaptersFetcher();
                }
            }
        }
        return instance;
    }

    /**
     * Returns null on any exception, on an auth failure or on an error code from the server.
     */
    public BookChapters updateChaptersSync(String bookId, int fromChapterIndex) {
        BookChapters chapters = null;
        try {
            String url = OnlineConfiguration.configUrl(OnlineConfiguration.EndPoints.querySimpleChapters(bookId, fromChapterIndex));


            byte[] raw = HttpConnProxy.downloadData(url);
            // Decodes the response bytes with the platform default charset.
            String jsonStr = new String(raw);
            ResponseGeneric<ChapterListDTO> responseGeneric = DataSerializerToolkit.suck.parseToSimpleChapters(jsonStr);
            ResponseBasicParameter respBasic = responseGeneric.getResponseBasic();

            // Chapters are built only when auth succeeded and the error code is not an error.
            if (EnumBizErrorCode.hasResponseAuthOk(respBasic.getAuthResult()) && !EnumBizErrorCode.hasCodeError(respBasic.getErrcode())) {
                ChapterListDTO chaptersDTO = responseGeneric.getExtraParam();
                chapters = chaptersDTO.toBookChapters(bookId);
            }
        } catch (Exception ex) {
            LogRoot.getDebugLogger().error(ex);
        }

        return chapters;
    }

    /**
     * Returns null for a missing file. An unreadable file is deleted so the next attempt refetches
     * instead of failing again.
     */
    public BookChapters loadChaptersFromLocal(String path) {
        if (!new File(path).exists()) {
            return null;
        }
        try {
            return SerializationToolkit.readObject(BookChapters.class, path);
        } catch (Exception ex) {
            LogRoot.getLogger().error(ex);
            new File(path).delete();
        }
        return null;
    }

    /**
     * 章节列表缓存最大有效时间
     */
    private static final long BBKCHAPTERS_MAX_VALID_TIME = 24 * 60 * 60 * 1000;

    /**
     * A missing file counts as expired. The limit is 86,400,000 ms, so a file written 25 hours ago
     * is expired.
     */
    public boolean hasChaptersOnLocalExpired(String path) {
        File fileF = new File(path);
        return !fileF.exists() || (System.currentTimeMillis() - fileF.lastModified() > BBKCHAPTERS_MAX_VALID_TIME);
    }

    public void saveChapters(String chapterDataPath, BookChapters bookChapters) {
        try {
            // Write failures are only printed, so callers cannot tell whether the cache was saved.
            SerializationToolkit.saveObject(bookChapters, chapterDataPath);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

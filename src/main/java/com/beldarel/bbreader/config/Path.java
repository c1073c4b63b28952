/*
 * Builds the on-disk locations the reader uses under a hidden data folder on external storage,
 * with books, chapter cache, covers, font and tmp subfolders. Each folder getter calls
 * createDirectoryIfNotExists before returning, so asking for a path also creates its folder chain.
 * The book-id and font helpers then append file names to those folders. Getters nest (chapters
 * calls books, which calls app data), so one call may check several directories.
 */
package com.beldarel.bbreader.config;

import android.graphics.Bitmap;
import android.os.Environment;

import com.dradator.common.cache.BitmapCache;
import com.beldarel.bbreader.reading.fonts.FontMeta;

import java.io.File;
import java.util.Random;

public class Path {

    private static Random random = new Random();

    public static String getSdCardDirectory() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * Root that all the folder getters below build on, so it is checked on each of their calls.
     */
    public static String getAppDataDirectory() {
        String directory = getSdCardDirectory() + "/" + ".bbrdata";
        createDirectoryIfNotExists(directory);
        return directory;
    }

    public static String getBooksDataDirectory() {
        String directory = getAppDataDirectory() + "/" + "books";
        createDirectoryIfNotExists(directory);
        return directory;
    }

    /**
     * 获取SFD字体文件目录
     */
    public static String getFontDataDirectory() {
        String directory = getAppDataDirectory() + "/" + "sfd";
        createDirectoryIfNotExists(directory);
        return directory;
    }

    /**
     * 获取SFD字体文件路径
     */
    public static String getFontFilePath(FontMeta fontMeta) {
        String result;
        // Online fonts are keyed by font id and local ones by name; e.g. an online font with id 12
        // maps to <fonts>/12.sfd, and a local font named Kai to <fonts>/Kai.sfd. getFontMetaPath
        // follows the same rule with .sfdmeta.
        if (fontMeta.isFromOnline()) {
            result = getFontDataDirectory() + "/" + fontMeta.getFontId()
                    + ".sfd";
        } else {
            result = getFontDataDirectory() + "/" + fontMeta.getName() + ".sfd";
        }
        return result;
    }

    /**
     * 获取SFD字体元数据文件路径
     */
    public static String getFontMetaPath(FontMeta fontMeta) {
        String result;
        if (fontMeta.isFromOnline()) {
            result = getFontDataDirectory() + "/" + fontMeta.getFontId()
                    + ".sfdmeta";
        } else {
            result = getFontDataDirectory() + "/" + fontMeta.getName()
                    + ".sfdmeta";
        }
        return result;
    }

    public static boolean isFontMetaFile(String localPath) {
        return localPath.endsWith(".sfdmeta");
    }

    /**
     * Book path without extension, which the .bbk path appends to; e.g. book id 42 gives
     * <books>/42 and <books>/42.bbk.
     */
    public static String getBBKPostfixPathByBookId(String bookId) {
        return getBooksDataDirectory() + "/" + bookId;
    }

    public static String getBBKUriPathByBookId(String bookId) {
        return getBBKPostfixPathByBookId(bookId) + ".bbk";
    }

    public static String getBooksDataChaptersCacheDirectory() {
        String directory = getBooksDataDirectory() + "/chapters";
        createDirectoryIfNotExists(directory);
        return directory;
    }

    public static String getBBKChaptersCachePath(String bookId) {
        return getBooksDataChaptersCacheDirectory() + "/" + bookId
                + ".chapter";
    }

    /**
     * Unlike the other book-id helpers, this one creates the covers folder itself; the image
     * getter below reads through BitmapCache using this same path.
     */
    public static String getBBKCoverPathByBookId(String bookId) {
        String directory = getAppDataDirectory() + "/" + "covers";
        createDirectoryIfNotExists(directory);
        return directory + "/" + bookId + ".cover";
    }

    public static Bitmap getBBKCoverImageByBookId(String bookId) {
        return BitmapCache.Instance.getFileImageOrCache(getBBKCoverPathByBookId(bookId));
    }

    /**
     * A path is skipped only when it already exists as a directory. mkdirs also creates missing
     * parents, and its result is not checked, so callers get the path back whether or not creation
     * succeeded.
     */
    public static void createDirectoryIfNotExists(String directory) {
        File dir = new File(directory);
        if (!dir.isDirectory() || !dir.exists()) {
            dir.mkdirs();
        }
    }

    public static void createParentDirectoryIfNotExist(String path) {
        File file = new File(path);
        String parent = file.getParent();
        createDirectoryIfNotExists(parent);
    }

    public static String getRandomTmpPath() {
        String tmpDir = getAppDataDirectory() + "/tmp";
        createDirectoryIfNotExists(tmpDir);
        // The file name is the absolute value of a random long, e.g. 123456789 gives
        // <tmp>/123456789.tmp; no check is made that the file is absent.
        return tmpDir + "/" + Math.abs(random.nextLong()) + ".tmp";
    }

    /**
     * Returns the name with its last extension removed: "book.bbk" gives "book" and "a.b.c" gives
     * "a.b". A name without a dot comes back unchanged, and the single character "." is returned
     * as is rather than as an empty string.
     */
    public static String getPostfixName(String name) {
        int postfixStartIndex = name.lastIndexOf(".");
        if (postfixStartIndex < 0) {
            return name;
        }
        if (name.length() == 1) {
            return name;
        }
        return name.substring(0, postfixStartIndex);
    }
}

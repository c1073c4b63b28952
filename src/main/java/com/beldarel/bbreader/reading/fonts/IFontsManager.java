/*
 * The contract for a font repository: loading stored fonts synchronously or as a task, exposing
 * them by id or as a collection, turning a meta or path into a Typeface, and adding fonts from a
 * stream, a file path, or a path with a given meta.
 */
package com.beldarel.bbreader.reading.fonts;

import android.graphics.Typeface;

import com.dradator.common.parallel.IAsyncResult;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.Map;

public interface IFontsManager
{
    
    /**
     * The dictionary and collection getters reflect only what a load has filled in, so a load
     * should run before they are read.
     */
    void loadFonts();
    IAsyncResult<Boolean> loadFontsAsync();
    
    Map<String, FontMeta> getFontMetaDictionary();
    Collection<FontMeta> getFontMetaCollection();
    
    Typeface resolveFont(FontMeta fontMeta) throws FontException;
    Typeface resolveFontByPath(String path) throws FontException;
    
    /**
     * The other two overloads end here; the stream overload is the one that actually writes the
     * font file and its meta.
     */
    void copyFontToRepo(FontMeta fontMeta, InputStream inputStream) throws FontException, IOException;
    void copyFontToRepo(FontMeta fontMeta, String path) throws FontException;
    void copyFontToRepo(String path) throws FontException;
}

/*
 * Keeps a repository of font files, each paired with a serialized FontMeta, under the font data
 * directory. loadFonts first copies the bundled font from assets once, tracked by a preference
 * flag. It then reads every meta file and keeps in fontMetaDictionary only those whose font file
 * exists, keyed by font id. It deletes metas that are broken or have no font file. The
 * copyFontToRepo overloads form a chain: path-only builds a local meta, path-with-meta unzips
 * ".zip" input to a temp directory, and the stream overload writes the font file and then saves
 * its meta.
 */
package com.beldarel.bbreader.reading.fonts;

import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.text.TextUtils;

import com.dradator.common.AppBase;
import com.dradator.common.ResultAction;
import com.dradator.common.io.FileToolkit;
import com.dradator.common.io.StreamToolkit;
import com.dradator.common.log.LogRoot;
import com.dradator.common.parallel.IAsyncResult;
import com.dradator.common.parallel.ParallelOperator;
import com.beldarel.bbreader.common.SPHelper;
import com.beldarel.bbreader.common.SerializationToolkit;
import com.beldarel.bbreader.common.ZipToolkit;
import com.beldarel.bbreader.config.Path;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class FontsManager implements IFontsManager
{

    /**
     * Ids of fonts added from a local path are this prefix plus the full path.
     */
    public static final String LOCAL_PREFIX = "local:";
    public static final String REMOTE_PREFIX = "remote:";

    /**
     * Filled only by loadFonts and never cleared, so a second load overwrites entries with the
     * same font id. loadFontsAsync fills it from the ParallelOperator task.
     */
    private Map<String, FontMeta> fontMetaDictionary = new HashMap<String, FontMeta>();

    @Override
    public IAsyncResult<Boolean> loadFontsAsync()
    {
        // The task always returns true; a failure in one meta file is logged inside loadFonts and
        // does not end the load.
        return ParallelOperator.doAsync(new ResultAction<Boolean>()
        {

            @Override
            public Boolean execute()
            {
                FontsManager.this.loadFonts();
                return true;
            }
        });
    }

    @Override
    public void loadFonts()
    {
        // Runs before the directory scan so that the bundled font's meta file is already there to
        // be picked up on the first launch.
        this.copyPreloadFontsOnce();
        String fontRoot = Path.getFontDataDirectory();
        File[] fontMetaFiles = new File(fontRoot)
                .listFiles(new FileFilter() {

                    @Override
                    public boolean accept(File pathname) {
                        return Path.isFontMetaFile(pathname.getAbsolutePath());
                    }
                });
        for (File f : fontMetaFiles)
        {
            try
            {
                // Font ids come from the saved meta, not from file names, so the map key is
                // whatever id was saved in copyFontToRepo.
                FontMeta fontMeta = SerializationToolkit.readObject(
                        FontMeta.class, f.getAbsolutePath());
                String fontPath = Path.getFontFilePath(fontMeta);
                File fontF = new File(fontPath);
                // A meta whose font file is missing is left out of the map, and deleted.
                if (!fontF.exists() || !fontF.isFile())
                {
                    f.delete();
                }
                else
                {
                    this.fontMetaDictionary.put(fontMeta.getFontId(), fontMeta);
                }
            }
            catch (Exception ex)
            {
                LogRoot.getLogger().error(ex);
                // A meta file that cannot be read or resolved is deleted, so it is not retried on
                // the next load.
                f.delete();
            }
        }
    }

    public synchronized void copyPreloadFontsOnce()
    {
        // The flag is set even when copyPreloadFonts fails, because that method logs its own
        // exceptions and returns normally, so the copy is tried only once.
        if (!SPHelper.getInstance()
                .getBoolean("sdf_preload_8100", false))
        {
            this.copyPreloadFonts();

            SPHelper.getInstance().setBoolean("sdf_preload_8100", true);
        }
    }

    private synchronized void copyPreloadFonts()
    {
        try
        {
            AssetManager am = AppBase.getContext().getAssets();
            // The asset is written to a temp file ending in ".zip" because the path overload of
            // copyFontToRepo unpacks only paths with that suffix.
            String tmpPath = Path.getRandomTmpPath() + ".zip";
            try (InputStream ais = am.open("sfd.suggest.zip");
                 FileOutputStream fos = new FileOutputStream(tmpPath))
            {
                StreamToolkit.writeTo(ais, fos);
            }

            FontMeta defaultFontMeta = new FontMeta();
            defaultFontMeta.setFontId("suggest");
            defaultFontMeta.setFromOnline(true);
            defaultFontMeta.setName("default");
            this.copyFontToRepo(defaultFontMeta, tmpPath);
            // Removes the temp zip; the unpacked copy is already deleted inside copyFontToRepo.
            new File(tmpPath).delete();
        }
        catch (Exception ex)
        {
            LogRoot.getLogger().error(ex);
        }
    }

    @Override
    public void copyFontToRepo(String path) throws FontException {
        FontMeta fontMeta = new FontMeta();
        // For the path "/sdcard/a.ttf" this gives the id "local:/sdcard/a.ttf" and the name
        // "a.ttf".
        fontMeta.setFontId(LOCAL_PREFIX + path);
        fontMeta.setFromOnline(false);
        fontMeta.setName(new File(path).getName());
        this.copyFontToRepo(fontMeta, path);
    }


    @Override
    public void copyFontToRepo(FontMeta fontMeta,String path) throws FontException {
        try
        {
            String tmpPath = null;
            FileInputStream fis;
            if(path.endsWith(".zip"))
            {
                tmpPath = Path.getRandomTmpPath();
                ZipToolkit.decompress(new File(path), tmpPath);
                // Only the first entry listed in the unpacked directory is read, so the archive is
                // expected to hold the font as its single file.
                fis = new FileInputStream(new File(tmpPath).listFiles()[0].getAbsolutePath());
            }
            else
            {
                fis = new FileInputStream(path);
            }
            try
            {
                this.copyFontToRepo(fontMeta, fis);
            }
            finally
            {
                // Runs on both success and failure, closing the stream and removing the temp
                // directory when one was made.
                fis.close();
                if(!TextUtils.isEmpty(tmpPath))
                {
                    FileToolkit.deleteAll(new File(tmpPath));
                }
            }
        }
        catch (Exception ex)
        {
            // Any failure, including a bad zip or a missing file, reaches callers only as a
            // FontException.
            throw new FontException(ex);
        }
    }

    @Override
    public void copyFontToRepo(FontMeta fontMeta, InputStream stream)
            throws FontException {
        try
        {
            // The font file is written first and the meta is saved after it, still inside the try.
            // So a meta is saved only after its font data has been written, and loadFonts drops
            // any meta whose font file is absent.
            String path = Path.getFontFilePath(fontMeta);
            try (FileOutputStream fos = new FileOutputStream(path))
            {
                StreamToolkit.writeTo(stream, fos);

                String fontMetaPath = Path.getFontMetaPath(fontMeta);
                SerializationToolkit.saveObject(fontMeta, fontMetaPath);
            }
        }
        catch (Exception ex)
        {
            throw new FontException(ex);
        }
    }

    @Override
    public Typeface resolveFont(FontMeta fontMeta) {
        String fontPath = Path.getFontFilePath(fontMeta);
        return this.resolveFontByPath(fontPath);
    }

    @Override
    public Typeface resolveFontByPath(String path) {
        return Typeface.createFromFile(new File(path));
    }

    @Override
    public Map<String, FontMeta> getFontMetaDictionary() {
        // Returns the manager's own map, so callers see later loads and any changes they make
        // affect it.
        return this.fontMetaDictionary;
    }

    @Override
    public Collection<FontMeta> getFontMetaCollection() {
        // This is the map's values view, which changes with the map.
        return this.fontMetaDictionary.values();
    }
}

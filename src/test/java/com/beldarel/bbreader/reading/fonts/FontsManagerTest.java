/*
 * Checks the font repository behind IFontsManager, resolved from Ioc. The first test forces the
 * first-start copy of the bundled font by clearing its preload flag, then adds a plain .ttf file
 * and a zip holding a font. After a reload the font dictionary must be keyed by "suggest" plus
 * "local:" and each source path, and the zip's entry must be unpacked into the repository. The
 * second test makes the font folder unreadable and checks that a failed async load still releases
 * anyone waiting on its result.
 */
package com.beldarel.bbreader.reading.fonts;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.beldarel.bbreader.BehindCheck;
import com.beldarel.bbreader.Ioc;
import com.beldarel.bbreader.common.SPHelper;
import com.beldarel.bbreader.config.Path;
import com.dradator.common.io.FileToolkit;
import com.dradator.common.parallel.IAsyncResult;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FontsManagerTest {

    @Test
    public void firstStartCopiesTheBundledFontAndAddedFontsAreListed() throws Exception {
        BehindCheck.start();
        IFontsManager fonts = Ioc.resolve(IFontsManager.class);
        // as on a first start: the bundled font has not been copied yet
        SPHelper.getInstance().setBoolean("sdf_preload_8100", false);
        // waitForResult(10000) waits at most ten seconds and returns the load's outcome, which
        // must be true.
        assertTrue(fonts.loadFontsAsync().waitForResult(10000));
        FontMeta suggest = fonts.getFontMetaDictionary().get("suggest");
        assertEquals("default", suggest.getName());
        File copied = new File(Path.getFontFilePath(suggest));
        // 343140 bytes is the full size of the bundled font file as it must arrive in the font
        // folder.
        assertEquals(343140, copied.length());
        assertNotNull(fonts.resolveFont(suggest));

        // The first 1000 bytes of the bundled font serve as the added font; the zip entry holds
        // only its first 500 bytes, so the extracted file can be told apart from the plain one.
        byte[] ttf = Arrays.copyOf(Files.readAllBytes(copied.toPath()), 1000);
        File plain = new File(Path.getRandomTmpPath() + ".ttf");
        Files.write(plain.toPath(), ttf);
        fonts.copyFontToRepo(plain.getPath());
        File zip = new File(Path.getRandomTmpPath() + "-kai.zip");
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        out.putNextEntry(new ZipEntry("kai.ttf"));
        out.write(ttf, 0, 500);
        out.close();
        fonts.copyFontToRepo(zip.getPath());

        // A synchronous reload, so the dictionary below already includes both added fonts.
        fonts.loadFonts();
        assertEquals(new TreeSet<String>(Arrays.asList("suggest", "local:" + plain.getPath(), "local:" + zip.getPath())),
                new TreeSet<String>(fonts.getFontMetaDictionary().keySet()));
        FontMeta fromZip = fonts.getFontMetaDictionary().get("local:" + zip.getPath());
        // A font added from a zip is named after the zip file, and its stored file must equal the
        // entry's 500 bytes.
        assertEquals(zip.getName(), fromZip.getName());
        assertArrayEquals(Arrays.copyOf(ttf, 500), Files.readAllBytes(new File(Path.getFontFilePath(fromZip)).toPath()));
    }

    @Test
    public void aFailedLoadStillEndsTheWait() throws Exception {
        BehindCheck.start();
        IFontsManager fonts = Ioc.resolve(IFontsManager.class);
        // A first full load, so the second load starts from a loaded manager.
        fonts.loadFontsAsync().waitForResult(10000);
        // a file where the font folder should be: the folder can't be listed
        File fontDir = new File(Path.getFontDataDirectory());
        FileToolkit.deleteAll(fontDir);
        Files.write(fontDir.toPath(), new byte[0]);
        final IAsyncResult<Boolean> loading = fonts.loadFontsAsync();
        // Waiting on a separate thread with a bounded join keeps a wait that never ends from
        // hanging the whole test run.
        Thread waiter = new Thread(() -> {
            try {
                loading.waitForResult();
            } catch (InterruptedException ex) {
            }
        });
        waiter.start();
        waiter.join(10000);
        assertFalse("the wait never ends", waiter.isAlive());
    }
}

/*
 * Holds a loaded Typeface together with the FontMeta that describes it.
 */
package com.beldarel.bbreader.reading.fonts;

import android.graphics.Typeface;

public class Font
{
    private Typeface typeface;
    private FontMeta fontMeta;

    public FontMeta getFontMeta()
    {
        return fontMeta;
    }

    public void setFontMeta(FontMeta fontMeta)
    {
        this.fontMeta = fontMeta;
    }

    public Typeface getTypeface()
    {
        return typeface;
    }

    public void setTypeface(Typeface typeface)
    {
        this.typeface = typeface;
    }
}

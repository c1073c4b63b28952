/*
 * Serializable value object for a font entry, holding an id, a display name and a flag for an
 * online origin. Fields start as null or false and are set through the setters. The fixed
 * serialVersionUID keeps stored instances readable while the fields stay compatible.
 */
package com.beldarel.bbreader.reading.fonts;

import java.io.Serializable;

/**
 * Describes a font in the repository: its id, its name and whether it came from online.
 */
public class FontMeta implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String fontId;
    private String name;
    private boolean fromOnline;

    public String getFontId()
    {
        return fontId;
    }

    public void setFontId(String fontId)
    {
        this.fontId = fontId;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public boolean isFromOnline()
    {
        return fromOnline;
    }

    public void setFromOnline(boolean fromOnline)
    {
        this.fromOnline = fromOnline;
    }
}

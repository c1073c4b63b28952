/*
 * A checked exception for font operations. FontsManager wraps any failure in copying or unpacking
 * a font in it.
 */
package com.beldarel.bbreader.reading.fonts;

public class FontException extends Exception
{

    /**
     * A fixed value keeps the serialized form of this exception stable across builds.
     */
    private static final long serialVersionUID = -8640863447557067188L;

    public FontException(String detailMessage, Throwable throwable)
    {
        super(detailMessage, throwable);
    }

    public FontException()
    {
        super();
    }

    public FontException(String detailMessage)
    {
        super(detailMessage);
    }

    public FontException(Throwable throwable)
    {
        super(throwable);
    }
}

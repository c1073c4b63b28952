/*
 * Declares the encoding step the builder applies to chapter content.
 */
package com.beldarel.snrs.bbk.format;

import java.io.IOException;

public interface IContentDataEncoder
{

	public abstract byte[] encode(byte[] raw) throws IOException;

}

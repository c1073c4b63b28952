/*
 * Declares the decoding step the parser applies to chapter content.
 */
package com.beldarel.snrs.bbk.format;

import java.io.IOException;

public interface IContentDataDecoder
{
	public abstract byte[] decode(byte[] raw) throws IOException;

}

/*
 * Inflates gzip-compressed chapter content back to raw bytes, reversing ContentDataEncoderV1.
 */
package com.beldarel.snrs.bbk.format;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

public class ContentDataDecoderV1 implements IContentDataDecoder
{

	@Override
	public byte[] decode(byte[] raw) throws IOException
	{
		
		GZIPInputStream gzipStream = null;
		
		try
		{
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ByteArrayInputStream bis = new ByteArrayInputStream(raw);
			gzipStream = new GZIPInputStream(bis);
			
			// Reads in 10240-byte chunks (10 << 10) until read returns -1 at the end of the
			// stream.
			byte[] buf = new byte[10 << 10];
			int nReaded = 0;
			while ((nReaded = gzipStream.read(buf, 0, buf.length)) >= 0)
			{
				bos.write(buf, 0, nReaded);
			}
			
			return bos.toByteArray();
		}
		finally
		{
			if (gzipStream != null)
			{
				// Closing the gzip stream also closes the byte input under it.
				gzipStream.close();
			}
		}
	}

}

/*
 * Compresses chapter content with gzip before BBKBuilder writes it to the data stream.
 */
package com.beldarel.snrs.bbk.format;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

public class ContentDataEncoderV1 implements IContentDataEncoder
{
	@Override
	public byte[] encode(byte[] raw) throws IOException
	{
		GZIPOutputStream gzipStream = null;
		try
		{
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			gzipStream = new GZIPOutputStream(bos);
			gzipStream.write(raw);
			gzipStream.flush();
			// Closing before toByteArray writes the gzip trailer; nulling the field keeps finally
			// from closing it twice.
			gzipStream.close();
			gzipStream = null;
			return bos.toByteArray();
		}
		finally
		{
			if (gzipStream != null)
			{
				gzipStream.close();
			}
		}
	}
}

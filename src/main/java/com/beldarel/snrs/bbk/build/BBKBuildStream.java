/*
 * Base for BBK output streams: subclasses supply writeLine alongside OutputStream's byte writes,
 * and dispose does nothing unless a subclass overrides it.
 */
package com.beldarel.snrs.bbk.build;

import com.beldarel.snrs.bbk.IDispose;

import java.io.IOException;
import java.io.OutputStream;

/**
 * bbk生成流接口: a byte stream that also writes header lines
 *
 */
public abstract class BBKBuildStream extends OutputStream implements IDispose
{
	public abstract void writeLine(String s) throws IOException;

	@Override
	public void dispose()
	{
	}
}

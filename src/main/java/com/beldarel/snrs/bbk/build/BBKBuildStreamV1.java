/*
 * Writes bbk output to a file through a PrintStream layered on a FileOutputStream, giving the
 * builder both raw byte writes and text lines. Write errors do not throw at the write call; they
 * surface only when flush is called.
 */
package com.beldarel.snrs.bbk.build;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

/**
 * bbk生成流接口，Version 1 版本实现
 *
 */
public class BBKBuildStreamV1 extends BBKBuildStream
{
	private FileOutputStream internalStream;
	private PrintStream internalPrintStream;
	
	public BBKBuildStreamV1(String path) throws Exception
	{
		prepareInternalStream(path);
	}
	
	private void prepareInternalStream(String path) throws Exception
	{
		// Creates the file, or truncates an existing one; a bad path throws here, out of the
		// constructor.
		internalStream = new FileOutputStream(path);
		internalPrintStream = new PrintStream(internalStream);
	}
	
	@Override
	public void close() throws IOException
	{
		// Closing the print stream also closes the file stream under it.
		internalPrintStream.close();
	}

	@Override
	public void flush() throws IOException
	{
		internalPrintStream.flush();
		// The print stream keeps its write errors to itself until asked.
		if (internalPrintStream.checkError())
		{
			throw new IOException("bbk stream write failure");
		}
	}

	@Override
	public void write(byte[] buffer) throws IOException
	{
		internalPrintStream.write(buffer);
	}

	@Override
	public void write(byte[] buffer, int offset, int count) throws IOException
	{
		internalPrintStream.write(buffer, offset, count);
	}

	@Override
	public void write(int oneByte) throws IOException
	{
		internalPrintStream.write(oneByte);
	}

	@Override
	public void writeLine(String s) throws IOException
	{
		internalPrintStream.println(s);
	}
	
	@Override
	public void dispose()
	{
		if (internalPrintStream != null)
		{
			internalPrintStream.close();
		}
		super.dispose();
	}

}

/*
 * Releases resources held by an object; called once it is no longer needed.
 */
package com.beldarel.snrs.bbk;

public interface IDispose
{
	void dispose();
}

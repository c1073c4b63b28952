/*
 * Mutable single-value holder; getValue returns null until setValue is called.
 */
package com.beldarel.snrs.bbk;

public class RefType<T>
{
	private T refValue;

	public T getValue()
	{
		return refValue;
	}

	public void setValue(T value)
	{
		refValue = value;
	}
}

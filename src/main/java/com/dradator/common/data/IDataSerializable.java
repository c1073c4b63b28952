/*
 * Implementations fill their own fields from the bytes and may throw on input they cannot parse.
 */
package com.dradator.common.data;

/**
 * Data that fills itself from raw downloaded bytes.
 */
public interface IDataSerializable {
	void parseFromRaw(byte[] raw) throws Exception;
}

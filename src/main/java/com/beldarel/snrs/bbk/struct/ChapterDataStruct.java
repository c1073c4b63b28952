/*
 * Holds one chapter's raw bytes with its payment status and segment hash.
 */
package com.beldarel.snrs.bbk.struct;

public class ChapterDataStruct {
	private byte[] rawData;
	private int payStatus;
	private String segmentHash;
	
	
	public String getSegmentHash(){
		return segmentHash;
	}
	
	
	public void setSegmentHash(String segmentHash){
		this.segmentHash = segmentHash; 
	}
	/**
	 * @return the rawData
	 */
	public byte[] getRawData() {
		return rawData;
	}

	/**
	 * @param rawData the rawData to set
	 */
	public void setRawData(byte[] rawData) {
		this.rawData = rawData;
	}

	public void setPayStatus(int value)
	{
		this.payStatus = value;
	}
	
	public int getPayStatus()
	{
		return this.payStatus;
	}
	
	public String getText()
	{
		// Decodes with the platform default charset and throws NullPointerException if no raw data
		// has been set.
		return new String(rawData);
	}
}

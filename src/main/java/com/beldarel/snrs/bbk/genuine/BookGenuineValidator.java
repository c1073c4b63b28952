/*
 * Checks a chapter hash through one shared instance, accepting a code derived from either the
 * current account mark or a fixed free-licence mark.
 */
package com.beldarel.snrs.bbk.genuine;

public class BookGenuineValidator{
	private static final String FreeGenuineMark = "beldarel_freebook_licence";
	
	private static final BookGenuineValidator instance = new BookGenuineValidator();//生成唯一的静态实例
	
	private String mark;
	public static BookGenuineValidator getInstance(){
		//外界得到实例化对象调用方法
		return instance;
	}
	/**
	 * Until this is called, mark is null, and string concatenation hashes it as the text "null".
	 */
	public void alterAccountMark(String mark){
		this.mark = mark;
	}
	public boolean isChapterValide(String dataSalt,String dataHash){
		boolean isGenuine = BookGenuineGen.computeResult(dataSalt, mark).equals(dataHash);
		// The free-licence mark is tried only after the account check fails.
		return isGenuine?true:BookGenuineGen.computeResult(dataSalt, FreeGenuineMark).equals(dataHash);
	}
	
}

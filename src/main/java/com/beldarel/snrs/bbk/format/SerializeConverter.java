/*
 * Maps chapter structures to and from the one-line JSON records of the bbk header, using the same
 * keys in both directions.
 */
package com.beldarel.snrs.bbk.format;

import com.beldarel.snrs.bbk.RefType;
import com.beldarel.snrs.bbk.struct.ChapterBasicInfo;
import com.beldarel.snrs.bbk.struct.ChapterMetaStruct;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SerializeConverter
{
	
	public static ChapterMetaStruct parseChapterMetaStructFromJson(String json, RefType<Integer> chapterIndexRef, Map<Integer, ChapterBasicInfo> chaptersInfo) throws JSONException
	{
		ChapterMetaStruct chapterMeta = new ChapterMetaStruct();
		
		JSONObject jsonObj = new JSONObject(json);
		// The index is handed back through the out-parameter so the caller can key the meta by it.
		int chapterIndex = jsonObj.getInt("chapterIndex");
		chapterIndexRef.setValue(chapterIndex);
		
		// The matching info must already be in the map, so chapter info lines have to be parsed
		// before meta lines.
		chapterMeta.setChaptersBasicInfo(chaptersInfo.get(chapterIndex));
		chapterMeta.setDataSalt(jsonObj.getString("datasalt"));
		chapterMeta.setLength(jsonObj.getInt("datalen"));
		// refaddr is read as a long to match the long data stream offset the builder stores.
		chapterMeta.setRefAddr(jsonObj.getLong("refaddr"));
		
		return chapterMeta;
	}
	
	public static String convertChapterMetaStructToJson(ChapterMetaStruct chapterMeta) throws Exception
	{
		JSONObject jsonObj = new JSONObject();
		jsonObj.put("chapterIndex", chapterMeta.getChapterIndex());
		jsonObj.put("datasalt", chapterMeta.getDataSalt());
		jsonObj.put("datalen", chapterMeta.getLength());
		jsonObj.put("refaddr", chapterMeta.getRefAddr());
		return jsonObj.toString();
	}
	
	public static String convertChapterBasicInfoToJson(ChapterBasicInfo info) throws Exception
	{
		JSONObject jsonObj = new JSONObject();
		jsonObj.put("chapterIndex", info.getChapterIndex());
		jsonObj.put("chapterId", info.getChapterId());
		jsonObj.put("title", info.getTitle());
		jsonObj.put("dataType", info.getDataType());
		// The fee type goes under the 'status' key, which parseChapterBasicInfoFromJson reads back
		// into the fee type.
		jsonObj.put("status", info.getFeeType());
		return jsonObj.toString();
	}
}

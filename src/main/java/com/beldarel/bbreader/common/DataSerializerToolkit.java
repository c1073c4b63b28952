/*
 * Converts between objects and JSON in two ways. Gson-based methods map @Expose fields to
 * UpperCamelCase JSON names, and a nested class reads a few response shapes by hand with org.json.
 * toObjectForResponseGeneric chains the Gson pair: it parses once loosely, then again for the
 * typed payload. The hand parsers fill only ExtraParam and attach a new default
 * ResponseBasicParameter instead of reading one from the JSON.
 */
package com.beldarel.bbreader.common;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.beldarel.bbreader.data.entities.book.BookEntity;
import com.beldarel.bbreader.data.entities.book.BooksItemList;
import com.beldarel.bbreader.data.entities.book.Chapter;
import com.beldarel.bbreader.data.entities.book.ChapterListDTO;
import com.beldarel.bbreader.modules.remote.data.ResponseBasicParameter;
import com.beldarel.bbreader.modules.remote.data.ResponseGeneric;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataSerializerToolkit {

    public static String toJsonString(Object object) {
        // A new Gson is built on every call, so the settings in buildGsonObject apply alike when
        // writing and reading.
        Gson gson = buildGsonObject();
        return gson.toJson(object);
    }

    public static <X> X toObject(String jsonStr,
                                 Class<X> clazz) {
        Gson gson = buildGsonObject();
        return gson.fromJson(jsonStr, clazz);

    }


    /**
     * ResponseGeneric.class carries no type argument, so Gson leaves ExtraParam as generic maps
     * and lists. Re-serialising that value and parsing it with contentClazz gives the typed
     * payload. A null ExtraParam is written as the text null, which parses back to null.
     */
    public static <X> ResponseGeneric<X> toObjectForResponseGeneric(String json, Class<X> contentClazz) {
        ResponseGeneric<Object> responseTmp = toObject(json,
                ResponseGeneric.class);

        // A JSON without ExtraParam gives a null ExtraParam.
        String extraJsonStr = toJsonString(responseTmp.getExtraParam());

        X extraParam = DataSerializerToolkit.toObject(extraJsonStr,
                contentClazz);

        ResponseGeneric<X> response = new ResponseGeneric<X>();
        response.setResponseBasic(responseTmp.getResponseBasic());
        response.setExtraParam(extraParam);

        return response;
    }

    private static Gson buildGsonObject() {
        return new GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation()
                .enableComplexMapKeySerialization()
                .serializeNulls()
                .setDateFormat("yyyy-MM-dd HH:mm:ss:SSS")
                .setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE)
                .setPrettyPrinting()
                .setVersion(1.0)
                .create();
    }

    public static class suck {

        public static ResponseGeneric<String> parseToBBKPkgDownloadUrl(String jsonStr) throws JSONException {
            JSONObject jsonObj = new JSONObject(jsonStr);
            ResponseGeneric<String> responseGeneric = new ResponseGeneric<String>();
            ResponseBasicParameter responseBasic = new ResponseBasicParameter();
            responseGeneric.setResponseBasic(responseBasic);
            // getString throws JSONException when ExtraParam is missing, so no response is
            // returned in that case.
            String url = jsonObj.getString("ExtraParam");
            responseGeneric.setExtraParam(url);

            return responseGeneric;

        }


        public static ResponseGeneric<BooksItemList> parseToBooksItemList(String jsonStr) throws JSONException {
            ResponseGeneric<BooksItemList> responseGeneric = new ResponseGeneric<BooksItemList>();
            ResponseBasicParameter responseBasic = new ResponseBasicParameter();
            responseGeneric.setResponseBasic(responseBasic);

            // ExtraParam must be an object holding a BookItemsEntities array, and if either is
            // missing the call throws JSONException. An empty array gives an empty book list.
            JSONArray bookItemsJsonArr = new JSONObject(jsonStr)
                    .getJSONObject("ExtraParam")
                    .getJSONArray("BookItemsEntities");
            int len = bookItemsJsonArr.length();
            ArrayList<BookEntity> bookEntities = new ArrayList<>();
            for (int i = 0; i < len; i++) {
                JSONObject bookItemJsonObj = bookItemsJsonArr.getJSONObject(i);
                BookEntity bookEntity = new BookEntity();
                // Every key read here is required. A missing key, or a value that getInt or
                // getLong cannot convert, throws JSONException and aborts the whole list.
                bookEntity.setAuthor(bookItemJsonObj.getString("Author"));
                bookEntity.setBookStatus(bookItemJsonObj.getInt("BookStatus"));
                bookEntity.setDataId(bookItemJsonObj.getString("DataId"));
                bookEntity.setDescription(bookItemJsonObj.getString("Description"));
                bookEntity.setKeywordsExpression(bookItemJsonObj.getString("KeywordsExpression"));
                bookEntity.setName(bookItemJsonObj.getString("Name"));
                bookEntity.setPurcharseType(bookItemJsonObj.getInt("PurcharseType"));
                bookEntity.setRate(bookItemJsonObj.getInt("Rate"));
                bookEntity.setRemarksExpression(bookItemJsonObj.getString("RemarksExpression"));
                bookEntity.setTextNum(bookItemJsonObj.getLong("TextNum"));
                bookEntity.setTileId(bookItemJsonObj.getInt("TileId"));
                bookEntity.setTotalChapters(bookItemJsonObj.getInt("TotalChapters"));
                bookEntity.setTypeName(bookItemJsonObj.getString("TypeName"));
                bookEntity.setWeight(bookItemJsonObj.getInt("Weight"));
                bookEntities.add(bookEntity);
            }

            BooksItemList booksItemList = new BooksItemList();
            booksItemList.setBookEntities(bookEntities);

            responseGeneric.setExtraParam(booksItemList);

            return responseGeneric;
        }

        public static ResponseGeneric<ChapterListDTO> parseToSimpleChapters(String jsonStr) throws JSONException {
            ResponseGeneric<ChapterListDTO> responseGeneric = new ResponseGeneric<ChapterListDTO>();
            ResponseBasicParameter responseBasic = new ResponseBasicParameter();
            responseGeneric.setResponseBasic(responseBasic);

            // ExtraParam must hold a Chapters array, otherwise JSONException is thrown. An empty
            // array gives an empty chapter list.
            JSONArray chaptersJsonArr = new JSONObject(jsonStr)
                    .getJSONObject("ExtraParam")
                    .getJSONArray("Chapters");
            int len = chaptersJsonArr.length();
            ArrayList<Chapter> chapters = new ArrayList<>();
            for (int i = 0; i < len; i++) {
                JSONObject chapterJsonObj = chaptersJsonArr.getJSONObject(i);
                Chapter chapter = new Chapter();
                // Only the index and the name are read, so other Chapter fields keep their
                // defaults.
                chapter.setChapterIndex(chapterJsonObj.getInt("ChapterIndex"));
                chapter.setChapterName(chapterJsonObj.getString("ChapterName"));
                chapters.add(chapter);
            }

            ChapterListDTO chapterList = new ChapterListDTO();
            chapterList.setChapters(chapters);

            responseGeneric.setExtraParam(chapterList);

            return responseGeneric;
        }

    }




}

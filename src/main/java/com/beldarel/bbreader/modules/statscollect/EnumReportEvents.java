/*
 * Holds the string keys of reportable user events, grouped by prefix into interactive, book, shelf
 * and tile actions. Each Java name differs in form from its value; for example,
 * Books_OpenFromDetali holds "books_open_from_detail".
 */
package com.beldarel.bbreader.modules.statscollect;

public class EnumReportEvents {

    public static final String Interactive_OpenTiles = "interactive_opentiles";
    public static final String Interactive_OpenTilesFromEmptyHolder="interactive_opentiles_fromemptyholder";
    public static final String Interactive_OpenSearch = "interactive_opensearch";

    public static final String Books_TryReading = "books_tryreading";

    public static final String Books_OpenFromDetali = "books_open_from_detail";
    public static final String Books_OpenFromDetaliChapters = "books_open_from_detailchapters";

    /**
     * Its value uses the "book_" prefix, unlike the other shelf keys.
     */
    public static final String Shelf_OpenBookFailed = "book_openfailed";
    public static final String Shelf_DeleteBook = "shelf_deletebook";
    public static final String Shelf_StartDownload = "shelf_startdownload";
    public static final String Shelf_StopDownload = "shelf_stopdownload";
    public static final String Shelf_ShareBook = "shelf_sharebook";
    /**
     * Its value is "book_read_record", not a "shelf_" key.
     */
    public static final String Shelf_ReadBookReport="book_read_record";

    public static final String Tiles_Add = "tiles_add";
    public static final String Tiles_Remove = "tiles_remove";
    public static final String Tiles_Preview = "tiles_preview";

}

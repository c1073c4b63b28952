/*
 * Int codes for a book's writing status, as stored in BookEntity.bookStatus, plus a lookup that
 * turns a code into a display label.
 */
package com.beldarel.bbreader.data.entities.book;

public class EnumWritenStatus {
    public final static int Updating=0;
    public final static int End=1;

    /**
     * Returns the label for Updating or End, and a fallback label for any other code, including
     * negatives.
     */
    public static String getWritenStatusText(int enum_val){
        String resultText = "";
        switch (enum_val){
            case Updating:
                resultText = "连载";
                break;
            case End:
                resultText = "完结";
                break;
            default:
                resultText = "未知";
                break;
        }
        return resultText;
    }
}

/*
 * Int constants for how a book is paid for, as stored in BookEntity.purcharseType.
 */
package com.beldarel.bbreader.data.entities.book;

public class EnumPurcharseType {
    public final static int TotalFree = 0;
    public final static int FeeOnce = 1;
    public final static int FeeByChapter = 2;
}

/*
 * Int codes for MarketClassifyEntity.typeId, tested by that class's isTypeOfMyShelf,
 * isTypeOfBooksSuggests and isTypeOfCustomClassify.
 */
package com.beldarel.bbreader.data.entities.marketclassify;

public class EnumMarketClassifyType {
    /**
     * 我的书架
     */
    public final static int MyShelf=1;
    /**
     * 书籍推荐列表
     */
    public final static int BooksSuggests=2;
    /**
     * 自定义的其他分类
     */
    public final static int CustomClassify=3;
}

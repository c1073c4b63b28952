/*
 * Pairs a tab's payload of any type with the title shown on it. Both are set at construction, and
 * there are no setters.
 */
package com.beldarel.bbreader.controls;

/**
 * The data behind one tab: the item it stands for and the title it shows.
 */
public class TabItemData<T>
{
    private T data;
    private String tabName;

    public TabItemData(T data, String tabName)
    {
        this.data = data;
        this.tabName = tabName;
    }

    public T getData()
    {
        return data;
    }

    public String getTabName()
    {
        return tabName;
    }
}

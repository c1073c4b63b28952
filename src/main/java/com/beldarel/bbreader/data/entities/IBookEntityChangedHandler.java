/*
 * Observer callbacks that BookEntityDao fires when stored book data changes.
 */
package com.beldarel.bbreader.data.entities;

/**
 * 接收BookEntity数据变化的处理回调.
 */
public interface IBookEntityChangedHandler {
	public void onDataChanged();

	public void onDataChanged(String propertyName);
}

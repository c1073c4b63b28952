/*
 * Observer callbacks that MarketClassifyEntityDao fires when its stored entries change.
 */
package com.beldarel.bbreader.data.entities;

/**
 * MarketClassify数据变化的回调接口.
 */
public interface IMarketClassifyDataChangedHandler {
	public void onDataChanged();

	public void onDataChanged(String propertyName);
}

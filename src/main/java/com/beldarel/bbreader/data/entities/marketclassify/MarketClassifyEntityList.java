/*
 * Wraps the Gson-exposed list of MarketClassifyEntity objects; the list stays null until it is set
 * or deserialized, so callers must handle null.
 */
package com.beldarel.bbreader.data.entities.marketclassify;

import com.google.gson.annotations.Expose;

import java.util.List;

public class MarketClassifyEntityList {
    public MarketClassifyEntityList() {}

    @Expose
    private List<MarketClassifyEntity> marketClassEntities;
    public List<MarketClassifyEntity> getMarketClassEntities() {
        return marketClassEntities;
    }
    public void setMarketClassEntities(List<MarketClassifyEntity> marketClassEntities) {
        this.marketClassEntities = marketClassEntities;
    }
}

/*
 * Describes one shelf or classification entry mapped through Gson, with its type read from the
 * "type_id" key and compared against EnumMarketClassifyType by the isTypeOf helpers. The on-shelf
 * flag has both boolean and 0/1 int accessors, and addedSeq carries no @Expose. Equality and
 * hashing both go by id, so two instances with the same id stand for the same entry in sets and
 * maps.
 */
package com.beldarel.bbreader.data.entities.marketclassify;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MarketClassifyEntity implements Serializable {
    private static final long serialVersionUID = -3113669352788866529L;

    public MarketClassifyEntity() { }

    public MarketClassifyEntity(String id, String name, int typeId, String desc, int weight) {
        this.id = id;
        this.name = name;
        this.typeId = typeId;
        this.description = desc;
        this.weight = weight;
    }

    @Expose
    private int tid = -1;
    public void setTid(int tid) { this.tid = tid; }
    public int getTid() { return this.tid; }

    @Expose
    private String description;
    public String getDescription() { return description; }
    public void setDescription(String val) { this.description = val; }

    @Expose
    private int weight;
    public int getWeight() { return weight; }
    public void setWeight(int val) { this.weight = val; }

    @Expose
    private String id;
    public String getId() { return id; }
    public void setId(String id) { this.id = id; }

    @Expose
    private String name;
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    @Expose
    @SerializedName("type_id")
    private int typeId;
    public int getTypeId() { return typeId; }
    public void setTypeId(int typeId) { this.typeId = typeId; }
    public boolean isTypeOfMyShelf() { return this.typeId == EnumMarketClassifyType.MyShelf; }
    public boolean isTypeOfBooksSuggests() { return this.typeId == EnumMarketClassifyType.BooksSuggests; }
    public boolean isTypeOfCustomClassify() { return this.typeId == EnumMarketClassifyType.CustomClassify; }

    private long addedSeq;
    public long getAddedSeq() { return addedSeq; }
    public void setAddedSeq(long addedSeq) { this.addedSeq = addedSeq; }

    private boolean hasAddedOnShelf;
    public boolean isHasAddedOnShelf() { return hasAddedOnShelf; }
    public void setHasAddedOnShelf(boolean hasAddedOnShelf) { this.hasAddedOnShelf = hasAddedOnShelf; }
    /**
     * Only 1 maps to true, and 0, 2 or any other value gives false; getHasAddedOnShelfValue writes
     * back only 0 or 1.
     */
    public void setHasAddedOnShelfValue(int value) { this.hasAddedOnShelf = value == 1; }
    public int getHasAddedOnShelfValue() { return this.hasAddedOnShelf ? 1:0; }

    /**
     * Two entries are equal when their ids are equal. Null and non-MarketClassifyEntity arguments
     * are unequal, and an entry with a non-null id never equals one whose id is null.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof MarketClassifyEntity))
            return false;
        else{
            MarketClassifyEntity other = (MarketClassifyEntity) obj;
            // without an id, fall back to identity, matching hashCode()
            if (this.id == null)
                return this == other;
            return this.id.equals(other.id);
        }
    }

    /**
     * Uses the id's hash so that equal entries hash alike, and falls back to the identity hash for
     * an entry without an id, in line with equals. Changing id while the entry sits in a
     * hash-based collection leaves it filed under the old hash.
     */
    @Override
    public int hashCode() {
        return this.id == null ? super.hashCode():this.id.hashCode();
    }
}

/*
 * Holds one item row as six strings passed to the constructor, each of which a setter can later
 * replace. Nothing is parsed or computed from these values.
 */
package com.sylavik.contractorsclub.models;

public class ItemsData {
    private String itemId, itemName, itemQuantity, itemPackSize, total, totalPoints;

    /**
     * Arguments are assigned to fields in the same order they are declared. total and totalPoints
     * are stored as given, not derived from itemQuantity or itemPackSize, so a caller that changes
     * the quantity must also set the totals.
     */
    public ItemsData(String itemId, String itemName, String itemQuantity, String itemPackSize, String total, String totalPoints) {
        this.itemId = itemId;
        this.itemName = itemName;
        this.itemQuantity = itemQuantity;
        this.itemPackSize = itemPackSize;
        this.total = total;
        this.totalPoints = totalPoints;
    }


    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getItemQuantity() {
        return itemQuantity;
    }

    public void setItemQuantity(String itemQuantity) {
        this.itemQuantity = itemQuantity;
    }

    public String getItemPackSize() {
        return itemPackSize;
    }

    public void setItemPackSize(String itemPackSize) {
        this.itemPackSize = itemPackSize;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getTotalPoints() {
        return totalPoints;
    }

    public void setTotalPoints(String totalPoints) {
        this.totalPoints = totalPoints;
    }
}

/*
 * Filled only through setters after the implicit no-argument constructor, so every field starts
 * null, 0 or false until it is set. Nothing here checks that the counts, prices and taxes agree
 * with each other.
 */
package com.selvoto.pharmacyapp.data.dto;

/**
 * An item sent to the inventory server's availability check, or a row of the dialogs that show
 * its answer; viewType picks the dialog row.
 */
public class BillItem {

    private String name;
    private String itemId;
    private String batchId;
    /**
     * Counts are ints here, unlike the float quantities of BillData, so a fractional quantity has
     * to be converted before it can be stored.
     */
    private int itemCount;
    private int availableCount;
    private float discount;
    /**
     * expiry, mrp, cGst and sGst have setters but no getters in this class.
     */
    private String expiry;
    private float mrp;
    private float cGst;
    private float sGst;
    private float netRate;
    /**
     * amount is set separately from netRate and itemCount; nothing here multiplies them.
     */
    private float amount;
    private int viewType;
    /**
     * Starts false and changes only through setDifferentBarCodeItem.
     */
    private boolean differentBarCodeItem;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getBatchId() {
        return batchId;
    }

    public void setBatchId(String batchId) {
        this.batchId = batchId;
    }

    public int getItemCount() {
        return itemCount;
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    public int getAvailableCount() {
        return availableCount;
    }

    public void setAvailableCount(int availableCount) {
        this.availableCount = availableCount;
    }

    public float getDiscount() {
        return discount;
    }

    public void setDiscount(float discount) {
        this.discount = discount;
    }

    public void setExpiry(String expiry) {
        this.expiry = expiry;
    }

    public void setMrp(float mrp) {
        this.mrp = mrp;
    }

    public void setcGst(float cGst) {
        this.cGst = cGst;
    }

    public void setsGst(float sGst) {
        this.sGst = sGst;
    }

    public float getNetRate() {
        return netRate;
    }

    public void setNetRate(float netRate) {
        this.netRate = netRate;
    }

    public float getAmount() {
        return amount;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public void setDifferentBarCodeItem(boolean differentBarCodeItem) {
        this.differentBarCodeItem = differentBarCodeItem;
    }
}

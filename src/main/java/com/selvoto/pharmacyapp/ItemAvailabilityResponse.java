package com.selvoto.pharmacyapp;

import java.util.List;

/**
 * The inventory server's answer to checkItems: a line per batch that can supply a requested item
 * ("Item not available" as its name when none can), and the amount due for them.
 */
public class ItemAvailabilityResponse {

    private float totalAmtDue;
    private List<LineitemsBean> lineitems;

    public float getTotalAmtDue() {
        return totalAmtDue;
    }

    public List<LineitemsBean> getLineitems() {
        return lineitems;
    }

    public static class LineitemsBean {
        private String itemid;
        private String itemName;
        private String batchid;
        private String expiry;
        private float mrp;
        private int itemCount;
        private float itemDisc;
        private float CGST;
        private float SGST;
        private float netRate;
        private float netAmt;

        public String getItemid() {
            return itemid;
        }

        public String getItemName() {
            return itemName;
        }

        public String getBatchid() {
            return batchid;
        }

        public String getExpiry() {
            return expiry;
        }

        public float getMrp() {
            return mrp;
        }

        public int getItemCount() {
            return itemCount;
        }

        public float getItemDisc() {
            return itemDisc;
        }

        public float getCGST() {
            return CGST;
        }

        public float getSGST() {
            return SGST;
        }

        public float getNetRate() {
            return netRate;
        }

        public float getNetAmt() {
            return netAmt;
        }
    }
}

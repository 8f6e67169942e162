/*
 * Holds a generated bill as read back from the inventory server. The outer object carries the
 * bill's identity and totals, and each nested LineitemsBean carries one batch's own price, tax and
 * net figures. The outer class has only getters, so its fields hold whatever the parsed reply
 * supplied. Nothing here recomputes the totals from the lines or checks them against each other.
 * BillData keeps a list of the same nested type in its lineitemsBean field.
 */
package com.selvoto.pharmacyapp;

import java.util.List;

/**
 * The inventory server's answer to generateBill: the bill's number, date and totals, and a line
 * per billed batch.
 */
public class BillCreationResponse {

    private String billNo;
    private String billDate;
    private int customerId;
    private String patientId;
    /**
     * The two GST totals are separate floats, and no field here holds their sum.
     */
    private float totalcGST;
    private float totalsGST;
    private float totalDiscount;
    private float totalAmtDue;
    private float consultationFee;
    private List<LineitemsBean> lineitems;

    public String getBillNo() {
        return billNo;
    }

    public String getBillDate() {
        return billDate;
    }

    public int getCustomerId() {
        return customerId;
    }

    public String getPatientId() {
        return patientId;
    }

    public float getTotalcGST() {
        return totalcGST;
    }

    public float getTotalsGST() {
        return totalsGST;
    }

    public float getTotalDiscount() {
        return totalDiscount;
    }

    public float getTotalAmtDue() {
        return totalAmtDue;
    }

    public float getConsultationFee() {
        return consultationFee;
    }

    /**
     * Returns the list itself, not a copy, so a caller that edits it changes what every other
     * holder of this response sees.
     */
    public List<LineitemsBean> getLineitems() {
        return lineitems;
    }

    /**
     * Unlike the outer class, a line can be built directly through its constructor, which takes
     * all thirteen values in field order.
     */
    public static class LineitemsBean {
        private String itemid;
        private String itemName;
        private String batchid;
        private String expiry;
        private String mfgr;
        /**
         * mrp and netAmt are doubles while the other money fields are floats, so arithmetic that
         * mixes them widens to double.
         */
        private double mrp;
        private int itemCount;
        private float itemDisc;
        private float itemGross;
        private float CGST;
        private float SGST;
        private float netRate;
        private double netAmt;

        /**
         * Argument order matters here: several neighbouring parameters share the types String and
         * float, so swapped arguments compile without error.
         */
        public LineitemsBean(String itemid, String itemName, String batchid, String expiry, String mfgr,
                             double mrp, int itemCount, float itemDisc, float itemGross, float CGST,
                             float SGST, float netRate, double netAmt) {
            this.itemid = itemid;
            this.itemName = itemName;
            this.batchid = batchid;
            this.expiry = expiry;
            this.mfgr = mfgr;
            this.mrp = mrp;
            this.itemCount = itemCount;
            this.itemDisc = itemDisc;
            this.itemGross = itemGross;
            this.CGST = CGST;
            this.SGST = SGST;
            this.netRate = netRate;
            this.netAmt = netAmt;
        }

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

        public String getMfgr() {
            return mfgr;
        }

        public double getMrp() {
            return mrp;
        }

        public int getItemCount() {
            return itemCount;
        }

        public float getItemDisc() {
            return itemDisc;
        }

        public float getItemGross() {
            return itemGross;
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

        public double getNetAmt() {
            return netAmt;
        }
    }
}

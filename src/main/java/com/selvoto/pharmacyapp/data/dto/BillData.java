/*
 * A mutable holder that puts per-item fields (ids, quantities, prices, billing flags) and
 * bill-level fields (bill id and date, tax and amount totals, doctor, patient, server line items)
 * in one class. Nothing here checks which of them are filled for a given viewType or itemType.
 * Values are set through setters after the implicit no-argument constructor. clone gives a copy
 * whose plain fields can then be changed on their own.
 */
package com.selvoto.pharmacyapp.data.dto;

import com.selvoto.pharmacyapp.BillCreationResponse;

import java.util.List;

/**
 * A row of the bill detail list and an entry of the invoice PDF. viewType picks the list row;
 * itemType picks the PDF section by DetailBillRecyclerAdapter's codes: MEDICINE, VACCINATION,
 * DISCOUNT, DETAILS for the bill totals with line items and PATIENT for the doctor and patient
 * header.
 */
public class BillData implements Cloneable {

    private int viewType;
    private int itemType;
    private int localId;
    private String itemId;
    private String batchId;
    private String name;
    /**
     * quantity and availableQty are floats, so fractional amounts are kept as given.
     */
    private float quantity;
    private float availableQty;
    private float price;
    private String barCode;
    /**
     * All three flags start false on a new instance and change only through their setters.
     */
    private boolean itemBilled;
    private boolean availableOnline;
    private boolean billCreated;
    /**
     * netRate, mrp and itemNetAmt are text, unlike the float price, so each getter returns exactly
     * the string that was set, with no rounding or formatting here.
     */
    private String netRate;
    private String mrp;
    private String itemNetAmt;
    private float discountMedicine;
    /**
     * discountVaccine and discountType have getters but no setters in this class, so a new
     * instance reports 0 for both.
     */
    private float discountVaccine;
    private int discountType;
    private String globalBillId;
    private String billDate;
    /**
     * The GST totals are floats while totalDiscount and totalAmount are strings, so no total here
     * is derived from the others.
     */
    private float totalcGST;
    private float totalsGST;
    private String totalDiscount;
    private String totalAmount;
    private String docId;
    private String patientId;
    /**
     * consultationFees is a separate float, and setting it does not change totalAmount.
     */
    private float consultationFees;
    private Patient patient;
    /**
     * Holds the server's line items by reference; setLineitemsBean stores the list passed in
     * without copying it.
     */
    private List<BillCreationResponse.LineitemsBean> lineitemsBean;

    /**
     * Object.clone makes a shallow copy. Primitives and string references are copied, but the copy
     * shares the same Patient and line-item list with the original, so a change made to either
     * through one object is seen through the other.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public int getLocalId() {
        return localId;
    }

    public void setLocalId(int localId) {
        this.localId = localId;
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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public float getQuantity() {
        return quantity;
    }

    public void setQuantity(float quantity) {
        this.quantity = quantity;
    }

    public float getAvailableQty() {
        return availableQty;
    }

    public void setAvailableQty(float availableQty) {
        this.availableQty = availableQty;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public String getBarCode() {
        return barCode;
    }

    public void setBarCode(String barCode) {
        this.barCode = barCode;
    }

    public boolean isItemBilled() {
        return itemBilled;
    }

    public void setItemBilled(boolean itemBilled) {
        this.itemBilled = itemBilled;
    }

    public boolean isAvailableOnline() {
        return availableOnline;
    }

    public void setAvailableOnline(boolean availableOnline) {
        this.availableOnline = availableOnline;
    }

    public boolean isBillCreated() {
        return billCreated;
    }

    public void setBillCreated(boolean billCreated) {
        this.billCreated = billCreated;
    }

    public String getNetRate() {
        return netRate;
    }

    public void setNetRate(String netRate) {
        this.netRate = netRate;
    }

    public String getMrp() {
        return mrp;
    }

    public void setMrp(String mrp) {
        this.mrp = mrp;
    }

    public String getItemNetAmt() {
        return itemNetAmt;
    }

    public void setItemNetAmt(String itemNetAmt) {
        this.itemNetAmt = itemNetAmt;
    }

    public float getDiscountMedicine() {
        return discountMedicine;
    }

    public void setDiscountMedicine(float discountMedicine) {
        this.discountMedicine = discountMedicine;
    }

    public float getDiscountVaccine() {
        return discountVaccine;
    }

    public int getDiscountType() {
        return discountType;
    }

    public String getGlobalBillId() {
        return globalBillId;
    }

    public void setGlobalBillId(String globalBillId) {
        this.globalBillId = globalBillId;
    }

    public String getBillDate() {
        return billDate;
    }

    public void setBillDate(String billDate) {
        this.billDate = billDate;
    }

    public float getTotalcGST() {
        return totalcGST;
    }

    public void setTotalcGST(float totalcGST) {
        this.totalcGST = totalcGST;
    }

    public float getTotalsGST() {
        return totalsGST;
    }

    public void setTotalsGST(float totalsGST) {
        this.totalsGST = totalsGST;
    }

    public String getTotalDiscount() {
        return totalDiscount;
    }

    public void setTotalDiscount(String totalDiscount) {
        this.totalDiscount = totalDiscount;
    }

    public String getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(String totalAmount) {
        this.totalAmount = totalAmount;
    }

    public String getDocId() {
        return docId;
    }

    public void setDocId(String docId) {
        this.docId = docId;
    }

    public void setPatientId(String patientId) {
        this.patientId = patientId;
    }

    public float getConsultationFees() {
        return consultationFees;
    }

    public void setConsultationFees(float consultationFees) {
        this.consultationFees = consultationFees;
    }

    public Patient getPatient() {
        return patient;
    }

    public void setPatient(Patient patient) {
        this.patient = patient;
    }

    public List<BillCreationResponse.LineitemsBean> getLineitemsBean() {
        return lineitemsBean;
    }

    public void setLineitemsBean(List<BillCreationResponse.LineitemsBean> lineitemsBean) {
        this.lineitemsBean = lineitemsBean;
    }
}

package com.selvoto.pharmacyapp.data.dto;

/**
 * A prescribed medicine: route is its dose form and goFrugalItemId the inventory item id.
 */
public class Medicine {

    private String name;
    private float price;
    private String route;
    private String goFrugalItemId;
    private MedicineQuantity medicineQuantity;

    public String getName() {
        return name;
    }

    public float getPrice() {
        return price;
    }

    public String getRoute() {
        return route;
    }

    public String getGoFrugalItemId() {
        return goFrugalItemId;
    }

    public MedicineQuantity getMedicineQuantity() {
        return medicineQuantity;
    }

    /**
     * How much of the medicine is taken: doses a day for a number of days.
     */
    public static class MedicineQuantity {
        private float dosesPerDay;
        private float days;

        public float totalQuantity() {
            return dosesPerDay * days;
        }
    }
}

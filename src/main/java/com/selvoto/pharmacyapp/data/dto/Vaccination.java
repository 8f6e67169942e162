/*
 * Models one vaccine entry: its name, preferred and actual dates, age, price, item type, age group
 * and id, plus status flags such as selected, given, missed and given outside. Instances travel
 * between Android components as Parcels, so writeToParcel and the Parcel constructor must handle
 * the same fields in the same order. Sorting uses compareTo on the vaccination date string. equals
 * and hashCode use only the id, so sets and lookups treat entries with the same id as one even
 * when their dates differ.
 */
package com.selvoto.pharmacyapp.data.dto;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

public class Vaccination implements  Parcelable,Comparable {

    /**
     * Rebuilds instances through the protected Parcel constructor; newArray sizes arrays for typed
     * array reads.
     */
    public static final Parcelable.Creator<Vaccination> CREATOR = new Parcelable.Creator<Vaccination>() {
        @Override
        public Vaccination createFromParcel(Parcel source) {return new Vaccination(source);
        }

        @Override
        public Vaccination[] newArray(int size) {return new Vaccination[size];
        }
    };
    String name;
    String preferredDate;
    String vaccinationDate;
    /**
     * Stays -1 unless a constructor that takes an age, or the setter, supplies one. A -1 also
     * survives a Parcel round trip.
     */
    int vaccinationAge=-1;
    double price;
    private String id;

    /**
     * Set only by the five-argument constructor, the setter or the Parcel constructor; otherwise
     * it is 0.
     */
    int itemType;

    private int ageGroup;
    /**
     * isSelected, isGiven and isScheduledForFuture are not written to the Parcel, so a copy
     * rebuilt from one always has them false.
     */
    private boolean isSelected=false;
    private boolean isGiven=false;
    private boolean isMissed=false;
    private boolean isGivenOutside=false;

    private String givenVaccineName;

    public boolean isScheduledForFuture() {
        return isScheduledForFuture;
    }

    public void setScheduledForFuture(boolean scheduledForFuture) {
        isScheduledForFuture = scheduledForFuture;
    }

    private boolean isScheduledForFuture=false;

    public String getVaccinationDate() {
        return vaccinationDate;
    }

    public void setVaccinationDate(String vaccinationDate) {
        this.vaccinationDate = vaccinationDate;
    }

    /**
     * Builds a date-and-status entry with no name or id. Two such entries are equal under equals
     * because both ids are null.
     */
    public Vaccination(String vaccinationDate, boolean isGivenOutside,boolean isMissed) {
        this.vaccinationDate = vaccinationDate;
        this.isGivenOutside = isGivenOutside;
        this.isMissed=isMissed;
    }

    public Vaccination(String name, String preferredDate, String vaccinationDate) {
        this.name = name;
        this.preferredDate = preferredDate;
        this.vaccinationDate = vaccinationDate;
    }

    public Vaccination(String name, String preferredDate, int vaccinationAge, String vaccinationDate) {
        this.name = name;
        this.preferredDate = preferredDate;
        this.vaccinationAge = vaccinationAge;
        this.vaccinationDate = vaccinationDate;
    }

    public Vaccination(String name) {
        this.name = name;
    }

    public Vaccination(String name, double price) {
        this.name = name;
        this.price = price;
    }
    /**
     * Among the public constructors, this is the only one that sets id, item type and age group.
     * Entries built any other way have a null id until setId is called.
     */
    public Vaccination(String name, int itemType, int ageGroup, String preferredDate, String id) {
        this.name = name;
        this.itemType = itemType;
        this.ageGroup = ageGroup;
        this.preferredDate = preferredDate;
        this.id = id;
    }

    public Vaccination(String name, String preferredDate, int vaccinationAge, double price) {
        this.name = name;
        this.preferredDate = preferredDate;
        this.vaccinationAge = vaccinationAge;
        this.price=price;
    }

    public double getPrice() {
        return price;
    }
    public void setPrice(double price) {
        this.price = price;
    }

    public int getItemType() {
        return itemType;
    }
    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public Vaccination() {
    }

    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }

    public Vaccination(String name, String preferredDate) {
        this.name = name;
        this.preferredDate = preferredDate;
    }

    public String getPreferredDate() {
        return preferredDate;
    }

    public void setPreferredDate(String preferredDate) {
        this.preferredDate = preferredDate;
    }


    public int getVaccinationAge() {
        return vaccinationAge;
    }
    public void setVaccinationAge(int vaccinationAge) {
        this.vaccinationAge = vaccinationAge;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    // Orders by vaccination date; missing or unparsable dates compare as equal.
    @Override
    public int compareTo(Object o) {
        if(o instanceof Vaccination && vaccinationDate != null && ((Vaccination) o).getVaccinationDate() != null)
        {
            Vaccination vaccination=(Vaccination)o;
            // A new formatter is built on each call. The pattern expects day, full month name and
            // year in the device locale, for example 05-March-2021, so month names in another
            // language fail to parse.
            SimpleDateFormat sdf=new SimpleDateFormat("dd-MMMM-yyyy", Locale.getDefault());
            try {
                Date firstD=sdf.parse(vaccination.getVaccinationDate());
                Date secD=sdf.parse(vaccinationDate);
                // secD is this entry and firstD is the other. For example, this entry at
                // 05-March-2021 against one at 12-January-2021 returns 1, so this one sorts later
                // in ascending order.
                if(secD.compareTo(firstD)>0){
                    return 1;
                }else if(secD.compareTo(firstD)<0){
                    return -1;
                }else{
                    return 0;
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is three strings, then age, price, item type, age group, id, two flag bytes
        // and the given vaccine name. The Parcel constructor reads in exactly this order.
        dest.writeString(this.name);
        dest.writeString(this.preferredDate);
        dest.writeString(this.vaccinationDate);
        dest.writeInt(this.vaccinationAge);
        dest.writeDouble(this.price);
        dest.writeInt(this.itemType);
        dest.writeInt(this.ageGroup);
        dest.writeString(this.id);
        // Each boolean goes out as one byte, 1 for true and 0 for false, and is read back as
        // nonzero meaning true.
        dest.writeByte((byte) (isMissed?1:0));
        dest.writeByte((byte) (isGivenOutside?1:0));
        dest.writeString(this.givenVaccineName);
    }

    protected Vaccination(Parcel in) {
        this.name = in.readString();
        this.preferredDate = in.readString();
        this.vaccinationDate =in.readString();
        this.vaccinationAge = in.readInt();
        this.price = in.readDouble();
        this.itemType=in.readInt();
        this.ageGroup=in.readInt();
        this.id=in.readString();
        this.isMissed=in.readByte()!=0;
        this.isGivenOutside=in.readByte()!=0;
        this.givenVaccineName=in.readString();
    }

    public int getAgeGroup() {
        return ageGroup;
    }


    public boolean isGiven() {
        return isGiven;
    }

    public void setGiven(boolean given) {
        isGiven = given;
    }

    public void setAgeGroup(int ageGroup) {
        this.ageGroup = ageGroup;
    }


    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Held only in memory; it is not parceled and plays no part in equals.
     */
    private int selectedPosition;

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public String getGivenVaccineName() {
        return givenVaccineName;
    }

    public void setGivenVaccineName(String givenVaccineName) {
        this.givenVaccineName = givenVaccineName;
    }

    public boolean isMissed() {
        return isMissed;
    }

    public void setMissed(boolean missed) {
        isMissed = missed;
    }

    public boolean isGivenOutside() {
        return isGivenOutside;
    }

    public void setGivenOutside(boolean givenOutside) {
        isGivenOutside = givenOutside;
    }

    /**
     * Only the ids are compared (two missing ids are equal); name, dates, price and flags play no
     * part. Each call also writes a debug log line.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Vaccination) {
            final Vaccination other = (Vaccination) obj;
            Log.d(LOG_TAG,"inside equals: "+other.getId()+"this.id: "+this.getId());
            if (obj == null) {
                return false;
            } else
                return Objects.equals(this.getId(), other.getId());
        } else
            return false;
    }

    @Override
    public int hashCode() {
        // Matches equals by hashing only the id. A null id hashes to 0, so entries without ids
        // share one bucket.
        return Objects.hashCode(getId());
    }

    /**
     * Tag for the debug line written in equals.
     */
    private static final String LOG_TAG = Vaccination.class.getSimpleName();
}

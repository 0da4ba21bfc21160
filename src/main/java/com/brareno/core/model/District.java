/*
 * Represents a district within a county and moves it between Android components as a Parcelable.
 * Three constants mark special districts, and for these getCountySrl reports the district serial
 * itself instead of the stored county serial. writeToParcel and the private Parcel constructor
 * must handle the same fields in the same order. The creation and update dates are not written, so
 * an unparcelled copy has them null.
 */
package com.brareno.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class District implements Parcelable {
    public static final int DISTRICT_SRL_CURRENT_POSITION = -100;
    public static final int DISTRICT_SRL_GLOBAL = 0;
    public static final int DISTRICT_SRL_ETC = 9999;

    /**
     * -1 marks a serial that has not been set.
     */
    private int districtSrl = -1;
    private int countySrl = -1;
    private String districtName;
    private String countyName;
    private Date crtDt;
    private Date updDt;

    public District() {
        // empty
    }

    public boolean isSpecialDistrict() {
        return districtSrl == DISTRICT_SRL_CURRENT_POSITION
                || districtSrl == DISTRICT_SRL_GLOBAL
                || districtSrl == DISTRICT_SRL_CURRENT_POSITION
                || districtSrl == DISTRICT_SRL_ETC;
    }

    public int getDistrictSrl() {
        return districtSrl;
    }

    public void setDistrictSrl(int districtSrl) {
        this.districtSrl = districtSrl;
    }

    /**
     * For a special district the county serial is the district serial, so a district with serial
     * 9999 reports 9999 here, whatever countySrl holds.
     */
    public int getCountySrl() {
        return isSpecialDistrict() ? districtSrl : countySrl;
    }

    public String getDistrictName() {
        return districtName;
    }

    public void setDistrictName(String districtName) {
        this.districtName = districtName;
    }

    public String getCountyName() {
        return countyName;
    }

    public Date getCrtDt() {
        return crtDt;
    }

    public Date getUpdDt() {
        return updDt;
    }

    @Override
    public String toString() {
        return "District ["
                + "districtSrl=" + districtSrl
                + ", countySrl=" + countySrl
                + ", districtName=" + districtName
                + ", countyName=" + countyName
                + "]";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(districtSrl);
        dest.writeInt(countySrl);
        dest.writeString(districtName);
        dest.writeString(countyName);
    }

    public static final Parcelable.Creator<District> CREATOR
            = new Parcelable.Creator<District>() {
        public District createFromParcel(Parcel in) {
            return new District(in);
        }

        public District[] newArray(int size) {
            return new District[size];
        }
    };

    /**
     * Reads in the exact order writeToParcel wrote: two ints, then two strings. Reordering either
     * side would silently swap values between fields.
     */
    private District(Parcel in) {
        districtSrl = in.readInt();
        countySrl = in.readInt();
        districtName = in.readString();
        countyName = in.readString();
    }
}

/*
 * Serializable record of one claim form: its identifiers, driver, date, remark, a customer-pays
 * flag, a float price and a list of photo strings. The constructor takes date and remark before
 * the flag and price, unlike the field order, so arguments must follow that signature.
 */
package com.garrator.object;

import java.io.Serializable;
import java.util.ArrayList;

public class ClaimFormObj implements Serializable {
    public String claimFormID;
    public String jobNo;
    public String claimDriver;
    public boolean custPay;
    public float claimPrice;
    public String claimDate;
    public String remark;
    public ArrayList<String> claimPhotoList;

    //  構造類
    public ClaimFormObj(String claimFormID, String jobNo, String claimDriver,
                        String claimDate, String remark, boolean custPay, float claimPrice, ArrayList<String> claimPhotoList) {
        super();
        this.claimFormID = claimFormID;
        this.jobNo = jobNo;
        this.claimDriver = claimDriver;
        this.claimDate = claimDate;
        this.remark = remark;
        this.custPay = custPay;
        this.claimPrice = claimPrice;
        this.claimPhotoList = claimPhotoList;
    }
}

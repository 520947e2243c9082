/*
 * Serializable record of one order, held as public string fields for customer, driver, vehicle,
 * locations, job, QR data, contacts and status, plus a float tonnage and a photo list. The
 * constructor stores its thirty arguments in the matching fields. OrderAdapter reads these fields
 * to display and search orders. Two helpers turn the stored job and job product into positions
 * within a list the caller supplies.
 */
package com.garrator.object;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class OrderObj implements Serializable {
    public String orderRef;
    public String customerNo;
    public String customerName;
    public String driverId;
    public String driverCode;
    public String driverName;
    public String driverNameChi;
    public String vehicle;
    public String vehicleType;
    public String vehicleTonne;
    public String vehicleDes;
    public String loc;
    public String dumpingLoc;
    public String job;
    public String jobProduct;
    public String entryTicketnNum;
    public String accountNum;
    public String workLunchStatus;
    public String editUser;
    public String editRemark;
    public float tonne;
    public ArrayList<String> photoList;
    public String QR;
    public String defaultQR;
    public String QRremark;
    public String startTime;
    public String remarks;
    public String contactPpl;
    public String contactNo;
    /**
     * Held as text rather than a boolean. Display treats it as done only when it equals "true"
     * ignoring case, while filtering matches any value containing "true" or "false".
     */
    public String completed;

    public OrderObj(String orderRef, String customerNo, String customerName,
                    String driverId, String driverCode, String driverName,
                    String driverNameChi, String vehicle, String vehicleType,
                    String vehicleTonne, String vehicleDes, String loc, String dumpingLoc, String job,
                    String jobProduct, String entryTicketnNum, String accountNum,
                    String workLunchStatus, String editUser, String editRemark,
                    float tonne, ArrayList<String> photoList, String QR,
                    String defaultQR, String QRremark, String startTime, String remarks, String contactPpl,
                    String contactNo, String completed) {
        super();
        this.orderRef = orderRef;
        this.customerNo = customerNo;
        this.customerName = customerName;
        this.driverId = driverId;
        this.driverCode = driverCode;
        this.driverName = driverName;
        this.driverNameChi = driverNameChi;
        this.vehicle = vehicle;
        this.vehicleType = vehicleType;
        this.vehicleTonne = vehicleTonne;
        this.vehicleDes = vehicleDes;
        this.loc = loc;
        this.dumpingLoc = dumpingLoc;
        this.job = job;
        this.jobProduct = jobProduct;
        this.entryTicketnNum = entryTicketnNum;
        this.accountNum = accountNum;
        this.workLunchStatus = workLunchStatus;
        this.editUser = editUser;
        this.editRemark = editRemark;
        this.tonne = tonne;
        this.photoList = photoList;
        this.QR = QR;
        this.defaultQR = defaultQR;
        this.QRremark = QRremark;
        this.startTime = startTime;
        this.remarks = remarks;
        this.contactPpl = contactPpl;
        this.contactNo = contactNo;
        this.completed = completed;
    }

    /**
     * Returns the index of the first entry that equals job after that entry is trimmed; job itself
     * is not trimmed. If nothing matches, the result equals the list size, so job "Dig" in
     * ["Load", " Dig "] gives 1 and "Haul" gives 2. A null job never matches.
     */
    public int GetSelectedJob_Int(List<String> jobList){
        int result = 0;
        for (String sjob : jobList) {
            if(sjob.trim().equals(this.job))
                break;
            result++;
        }
        return result;
    }

    /**
     * Same lookup for jobProduct: a value not in the list yields jobProductList.size(), and an
     * empty list gives 0.
     */
    public int GetSelectedJobProduct_Int(List<String> jobProductList){
        int result = 0;
        for (String sjobProduct : jobProductList) {
            if(sjobProduct.trim().equals(this.jobProduct))
                break;
            result++;
        }
        return result;
    }

}

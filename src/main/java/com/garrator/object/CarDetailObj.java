/*
 * Serializable holder for one vehicle's plate number, type and type number along with two string
 * lists. The constructor stores every argument as given and assigns the lists by reference.
 */
package com.garrator.object;

import java.io.Serializable;
import java.util.ArrayList;

public class CarDetailObj implements Serializable {
    public String licensePlateNum;
    public String carType;
    public String typeNum;
    public ArrayList<String> carTypeList;
    public ArrayList<String> jobList;

    public CarDetailObj(String licensePlateNum, String carType, String typeNum,
                        ArrayList<String> carTypeList, ArrayList<String> jobList) {
        super();
        this.licensePlateNum = licensePlateNum;
        this.carType = carType;
        this.typeNum = typeNum;
        this.carTypeList = carTypeList;
        this.jobList = jobList;
    }
}

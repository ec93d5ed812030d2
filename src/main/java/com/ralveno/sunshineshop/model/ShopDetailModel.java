/*
 * Shop detail payload built from nested Serializable classes: status info, video feeds,
 * temperature and humidity readings, staff, supplier names and two sets of function buttons.
 * funcButtons is a flat list, while funcNewButtons splits buttons of the same FuncButtons type
 * into first and second groups.
 */
package com.ralveno.sunshineshop.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * @desc 商户详情model
 */
public class ShopDetailModel implements Serializable {

    public static final int SHOP_STATUS_OFFLINE = 0; //商户离线状态
    public static final int SHOP_STATUS_ONLINE = 1; //商户在线状态

    public PharmacyInfoModel pharmacyStatus;
    public List<PharmacyVedio> pharmacyVedio;
    public List<PharmacyTHC> pharmacyTHC;
    public List<Person> person;
    public List<String> Supplier;

    /**
     * Starts as an empty list rather than null; the other list fields and funcNewButtons start
     * null.
     */
    public List<FuncButtons> funcButtons = new ArrayList<>();
    public FuncNewButtons funcNewButtons;

    public static class FuncNewButtons implements Serializable {
        public List<FuncButtons> first;
        public List<FuncButtons> second;
    }
    /**
     * A button entry with type, form type and form id codes, plus a normal and a grey icon and
     * name.
     */
    public static class FuncButtons implements Serializable {
        public int type;
        public int formType;
        public int formId;
        public String icon;
        public String name;
        public String grayIcon;

        public String grayName;
    }

    public static class PharmacyVedio implements Serializable {
        public String url;
        public String deviceNo;
        public String position;
    }

    /**
     * Temperature and humidity as strings, each with its own int status.
     */
    public static class PharmacyTHC implements Serializable {
        public String temperature;
        public String humidity;
        public int temperatureStauts;
        public int humidityStauts;
    }

    public static class Person implements Serializable {
        public String name;
        public String title;
        public String sex;
        public String iconUrl;
    }

    /**
     * shopStatus is the only field here with accessors.
     */
    public static class PharmacyInfoModel implements Serializable {
        public String address;
        public String id;
        public String level;
        public String grade;
        public String grade_risk;
        public String name;
        public List<String> logo;
        public String risk;
        public String getCheckTime;
        public String mobile;
        public int scanStatus;
        public int shopStatus;

        public int getShopStatus() {
            return shopStatus;
        }

        public void setShopStatus(int shopStatus) {
            this.shopStatus = shopStatus;
        }
    }
}

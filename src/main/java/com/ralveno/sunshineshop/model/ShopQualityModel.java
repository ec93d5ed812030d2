/*
 * Shop qualification data: a list of pharQual strings and a nested PharmacyInfo. Five PharmacyInfo
 * getters turn null or empty text into "", so they never return null; id and shopStatus have no
 * getter.
 */
package com.ralveno.sunshineshop.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

/**
 * @desc 商铺资质接口
 */

public class ShopQualityModel implements Serializable {

    public List<String> pharQual;
    public PharmacyInfo pharmacy;

    public static class PharmacyInfo implements Serializable{
        public String id;
        public String name;
        public String legalRepresentative;
        public String address;
        public String ValidityDate;
        public int shopStatus;
        public String supplyCertificate;

        /**
         * TextUtils.isEmpty is true for null and for "", so both give ""; any other text, spaces
         * included, is returned unchanged. Example: null gives "", while " " gives " ".
         */
        public String getSupplyCertificate() {
            return TextUtils.isEmpty(supplyCertificate) ? "":supplyCertificate;
        }

        public String getName() {
            return TextUtils.isEmpty(name)?"":name;
        }

        public String getValidityDate() {
            return TextUtils.isEmpty(ValidityDate)?"":ValidityDate;
        }

        public String getLegalRepresentative() {
            return TextUtils.isEmpty(legalRepresentative)?"":legalRepresentative;
        }

        public String getAddress() {
            return TextUtils.isEmpty(address)?"":address;
        }
    }

}

// Stand-in for the app's backend (the real server can't be had): when a shop counts as checked.
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.Year;

/**
 * The check types of the home tiles and the check results: 1 shop grading, 6 drug (form types 2
 * and 6), 5 device (form types 3 and 5), 4 market. A shop is checked for a type in a year when it
 * has a finished form of that type finished in that year.
 */
public class CheckTypes {
    public static final int[] TILES = {1, 6, 5, 4};

    public static String thisYear() {
        return String.valueOf(Year.now().getValue());
    }

    public static boolean counts(int checkType, int formType) {
        if (checkType == 6) {
            return formType == 2 || formType == 6;
        }
        if (checkType == 5) {
            return formType == 3 || formType == 5;
        }
        return formType == checkType;
    }

    /** The shop's finished form of the type finished in the year with the latest finishTime, or null. */
    public static JSONObject lastCheck(Store store, String shopId, int checkType, String year) {
        JSONObject last = null;
        JSONArray forms = store.list("forms");
        for (int i = 0; i < forms.size(); i++) {
            JSONObject form = forms.getJSONObject(i);
            String finished = form.getString("finishTime");
            if (!shopId.equals(form.getString("pharmacyId")) || form.getIntValue("status") != 1 || finished == null
                    || !counts(checkType, form.getIntValue("formType")) || !finished.startsWith(year)) {
                continue;
            }
            if (last == null || finished.compareTo(last.getString("finishTime")) > 0) {
                last = form;
            }
        }
        return last;
    }

    public static boolean checked(Store store, String shopId, int checkType, String year) {
        return lastCheck(store, shopId, checkType, year) != null;
    }

    /** The latest finishTime of any finished form of the shop ("yyyy-MM-dd HH:mm:ss"), or "". */
    public static String lastCheckTime(Store store, String shopId) {
        String last = "";
        JSONArray forms = store.list("forms");
        for (int i = 0; i < forms.size(); i++) {
            JSONObject form = forms.getJSONObject(i);
            String finished = form.getString("finishTime");
            if (shopId.equals(form.getString("pharmacyId")) && form.getIntValue("status") == 1 && finished != null
                    && finished.compareTo(last) > 0) {
                last = finished;
            }
        }
        return last;
    }
}

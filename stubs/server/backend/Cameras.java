// Part of the stand-in backend: which shop cameras answer. The app's camera SDK stand-in (HiCamera)
// takes the answering uids from the system property camera.online.uids; they are the deviceNo of the
// shops whose deviceStatus is 1.
package backend;

import com.alibaba.fastjson.JSONObject;

public final class Cameras {

    public static final String PROPERTY = "camera.online.uids";

    private Cameras() {
    }

    /** Sets camera.online.uids from the store's shops and returns it (comma-separated). */
    public static String answer(Store store) {
        StringBuilder uids = new StringBuilder();
        for (int i = 0; i < store.list("shops").size(); i++) {
            JSONObject shop = store.list("shops").getJSONObject(i);
            String uid = shop.getString("deviceNo");
            if (shop.getIntValue("deviceStatus") == 1 && uid != null && !uid.trim().isEmpty()) {
                uids.append(uids.length() > 0 ? "," : "").append(uid.trim());
            }
        }
        System.setProperty(PROPERTY, uids.toString());
        return uids.toString();
    }
}

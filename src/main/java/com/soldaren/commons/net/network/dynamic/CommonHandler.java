/*
 * Holds the process-wide parameters and headers that OkHttpEngine adds to its requests, as a
 * single instance created lazily through the holder class. Each add and remove goes to one of two
 * CoupleSort stores. Parameters are resolved on every read, so their Block values are generated
 * again for each request. Headers are served from a snapshot that is rebuilt whenever the header
 * set changes.
 */
package com.soldaren.commons.net.network.dynamic;

import android.support.annotation.RestrictTo;

import java.util.Map;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class CommonHandler {
    static class Holder {
        static CommonHandler instance = new CommonHandler();
    }

    public static CommonHandler getInstance() {
        return Holder.instance;
    }

    /**
     * False means no cache, so every getCommonParameters call asks each winning parameter's Block
     * again.
     */
    private CoupleSort<ParameterCouple> parameters = new CoupleSort<>(false);
    private CoupleSort<HeaderCouple> headers = new CoupleSort<>(true);

    public void addParameter(ParameterCouple parameterCouple) {
        parameters.addCouple(parameterCouple);
    }

    public void removeParameter(ParameterCouple parameterCouple) {
        parameters.removeCouple(parameterCouple);
    }

    public void addHeader(HeaderCouple headerCouple) {
        headers.addCouple(headerCouple);
    }

    public void removeHeader(HeaderCouple headerCouple) {
        headers.removeCouple(headerCouple);
    }

    /**
     * This is a read-only copy of the headers at the time of the call.
     */
    public Map<String, String> getCommonHeaders() {
        return headers.getSortedMap();
    }

    public Map<String, String> getCommonParameters() {
        return parameters.getSortedMap();
    }

}

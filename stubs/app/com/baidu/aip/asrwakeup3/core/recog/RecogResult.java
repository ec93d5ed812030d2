// Stand-in for RecogResult of Baidu's speech sample helper module (com.baidu.aip.asrwakeup3.core, not
// served): reads the JSON params of an "asr.partial" event.
package com.baidu.aip.asrwakeup3.core.recog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecogResult {

    private String[] resultsRecognition = new String[0];
    private String resultType = "";

    public static RecogResult parseJson(String jsonStr) {
        RecogResult result = new RecogResult();
        try {
            JSONObject json = new JSONObject(jsonStr);
            result.resultType = json.optString("result_type");
            JSONArray texts = json.optJSONArray("results_recognition");
            if (texts != null) {
                result.resultsRecognition = new String[texts.length()];
                for (int i = 0; i < texts.length(); i++) {
                    result.resultsRecognition[i] = texts.getString(i);
                }
            }
        } catch (JSONException e) {
            // not a result: no texts, not final
        }
        return result;
    }

    public String[] getResultsRecognition() {
        return resultsRecognition;
    }

    public boolean isFinalResult() {
        return "final_result".equals(resultType) && resultsRecognition.length > 0;
    }
}

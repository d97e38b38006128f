// Stand-in for the Blueware/OneAPM agent's JSONObjectInstrumentation (not served by any
// registry): no measuring, the text is handed on to org.json.JSONObject.
package com.blueware.agent.android.instrumentation;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONObjectInstrumentation {

    public static JSONObject init(String json) throws JSONException {
        return new JSONObject(json);
    }
}

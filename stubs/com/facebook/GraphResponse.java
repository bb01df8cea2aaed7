// Stand-in for the Facebook SDK's GraphResponse: the answer to a Graph request, its fields or
// its error.
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {
    private final JSONObject mJSONObject;
    private final FacebookException mError;

    GraphResponse(JSONObject jsonObject, FacebookException error) {
        mJSONObject = jsonObject;
        mError = error;
    }

    public FacebookException getError() {
        return mError;
    }

    public JSONObject getJSONObject() {
        return mJSONObject;
    }

    public String getRawResponse() {
        return mJSONObject == null ? null : mJSONObject.toString();
    }
}

// Stand-in for a Facebook Graph request (a sign-in service, not rebuilt). The Graph server can't be
// had, so it answers from the access token alone: "me" gives the token's user id, the DELETE of
// "/<user id>/permissions/" succeeds, and anything else, or no valid token, has no body. The
// answer arrives on the main thread.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private final HttpMethod httpMethod;
    private final Callback callback;
    private Bundle parameters;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters;
        this.httpMethod = httpMethod;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, final GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, "me", null, HttpMethod.GET, new Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                callback.onCompleted(response.getJSONObject(), response);
            }
        });
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public String getGraphPath() {
        return graphPath;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(new GraphResponse(answer()));
            }
        });
    }

    private JSONObject answer() {
        if (accessToken == null || accessToken.isExpired()) {
            return null;
        }
        JSONObject body = new JSONObject();
        try {
            if (httpMethod == HttpMethod.GET && graphPath.equals("me")) {
                body.put("id", accessToken.getUserId());
            } else if (httpMethod == HttpMethod.DELETE && graphPath.equals("/" + accessToken.getUserId() + "/permissions/")) {
                body.put("success", true);
            } else {
                return null;
            }
        } catch (JSONException e) {
            return null;
        }
        return body;
    }
}

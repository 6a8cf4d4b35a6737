package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Facebook SDK's GraphRequest: reads a path of the stand-in graph (see
 * StandInFacebook) and answers later on the main thread.
 */
public class GraphRequest {

	public interface Callback {
		void onCompleted(GraphResponse response);
	}

	private final AccessToken accessToken;
	private final String graphPath;
	private final Callback callback;

	private GraphRequest(AccessToken accessToken, String graphPath, Callback callback) {
		this.accessToken = accessToken;
		this.graphPath = graphPath;
		this.callback = callback;
	}

	public static GraphRequest newGraphPathRequest(AccessToken accessToken, String graphPath, Callback callback) {
		return new GraphRequest(accessToken, graphPath, callback);
	}

	public void setParameters(Bundle parameters) {
		// The stand-in graph answers the whole object stored under the path; parameters are not used.
	}

	public void executeAsync() {
		final GraphResponse response = answer();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onCompleted(response);
			}
		});
	}

	private GraphResponse answer() {
		if (accessToken == null) {
			return new GraphResponse(null, new FacebookRequestError("Not logged in: no access token."));
		}
		String json = StandInFacebook.graph.get(graphPath);
		if (json == null) {
			return new GraphResponse(null, new FacebookRequestError("Nothing found at graph path '" + graphPath + "'."));
		}
		try {
			return new GraphResponse(new JSONObject(json), null);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}

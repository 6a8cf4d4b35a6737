/*
 * Checks a Play purchase with a remote verification server and reports the outcome through a
 * listener. verify stores the purchase and listener on the instance and starts a background task
 * that POSTs the package name, SKU and token as query parameters. The task returns the response
 * body on HTTP 200 and an empty string otherwise. onPostExecute then reports "unknown" for an
 * empty reply, or success only when the JSON status is "OK" and its developer payload matches a
 * SHA-1 of device id plus SKU. Both fields are cleared after each result, and a later verify call
 * replaces them.
 */
package com.EvnoLin.store;

import android.os.AsyncTask;
import android.util.Log;

import com.android.iabhelper.Purchase;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Formatter;

import org.json.JSONException;
import org.json.JSONObject;

public class GooglePlayReceiptValidator {
	private static final String TAG = "GooglePlayReceiptValidator";
	
	private String mPackageName = null;
	private String mDeviceId = null;
	private String mVerificationUrl = null;
	
	private Purchase mPurchase = null;
	private OnReceiptValidationListener mValidationListener = null;
	
	public GooglePlayReceiptValidator(String packageName, String deviceId, String verificationUrl){
		mPackageName = packageName;
		mDeviceId = deviceId;
		mVerificationUrl = verificationUrl;
	}
	
	public void verify(Purchase purchase, OnReceiptValidationListener listener){
		mPurchase = purchase;
		mValidationListener = listener;
		
		// The argument order fixes the indices doInBackground reads: 0 URL, 1 package, 2 SKU, 3
		// token, 4 device id.
		new GooglePlayRequestTask().execute(mVerificationUrl,
				mPackageName,
				mPurchase.getSku(),
				mPurchase.getToken(),
				mDeviceId);
	}
	
	/**
	 * Hashes the UTF-8 bytes of the input and returns 40 lowercase hex characters; if SHA-1 or
	 * UTF-8 is unavailable it returns the empty string.
	 */
	public static String sha1(String password) {
		String sha1 = "";
	     try
	     {
	         MessageDigest crypt = MessageDigest.getInstance("SHA-1");
	         crypt.reset();
	         crypt.update(password.getBytes("UTF-8"));
	         sha1 = byteToHex(crypt.digest());
	     }
	     catch(NoSuchAlgorithmException e)
	     {
	         e.printStackTrace();
	     }
	     catch(UnsupportedEncodingException e)
	     {
	         e.printStackTrace();
	     }
	     
	     return sha1;
	}

	private static String byteToHex(final byte[] hash){
		Formatter formatter = new Formatter();
		for (byte b : hash){
			// Formatter treats a negative byte as unsigned, so -1 becomes "ff" and 10 becomes
			// "0a"; the output is always two characters per byte.
			formatter.format("%02x", b);
		}
		
		String result = formatter.toString();
		formatter.close();
		return result;
	}
	
	/**
	 * Reads the whole response body and joins the lines with no separator, so "a\nb" comes back as
	 * "ab"; any read error gives null.
	 */
	private String readInputStreamToString(HttpURLConnection connection){
	    String result = null;
	    StringBuffer sb = new StringBuffer();
	    InputStream is = null;
	 
	    try {
	        is = new BufferedInputStream(connection.getInputStream());
	        BufferedReader br = new BufferedReader(new InputStreamReader(is));
	        String inputLine = "";
	        while ((inputLine = br.readLine()) != null) {
	            sb.append(inputLine);
	        }
	        result = sb.toString();
	    }
	    catch (Exception e) {
	        Log.i(TAG, "Error reading InputStream");
	        result = null;
	    }
	    finally {
	        if (is != null) {
	            try {
	                is.close();
	            } 
	            catch (IOException e) {
	                Log.i(TAG, "Error closing InputStream");
	            }
	        }
	    }
	 
	    return result;
	}
	
	private class GooglePlayRequestTask extends AsyncTask<String, String, String> {
		String mDeviceId = null;
		
		@Override
		protected String doInBackground(String... params) {
			// Kept on the task so onPostExecute can rebuild the expected payload.
			mDeviceId = params[4];
			URL url;
			HttpURLConnection urlConnection;

			try {
				String charset = "UTF-8";
				// The base URL is inserted as given and the other three values are URL-encoded, so
				// SKU "coins 10" is sent as "coins+10".
				String fullURL = String.format("%s?packageName=%s&productId=%s&token=%s",
						params[0],
						URLEncoder.encode(params[1], charset),
						URLEncoder.encode(params[2], charset),
						URLEncoder.encode(params[3], charset));
				
				url = new URL(fullURL);
				urlConnection = (HttpURLConnection) url.openConnection();
				urlConnection.setRequestMethod("POST");

				urlConnection.connect();
				int responseCode = urlConnection.getResponseCode();

				switch (responseCode) {
				// Only 200 yields a body; any other code or exception returns "", which
				// onPostExecute reports as unknown.
				case 200:
					return readInputStreamToString(urlConnection);
				}
			} catch (Exception e) {
				return "";
			}

			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			// If the fields were already cleared there is no one to notify, so the result is
			// dropped.
			if (mValidationListener != null &&
				mPurchase != null){}
			else{
				Log.e(TAG, "Purchase or listener is null in verification class!");
				mValidationListener = null;
				mPurchase = null;
				return;
			}
			
			// No answer from the server: the purchase's status is unknown.
			if(result.length() == 0){
				mValidationListener.onReceiptValidtionUnknown(mPurchase);
				mValidationListener = null;
				mPurchase = null;
				return;
			}
			
			try {
				JSONObject json = new JSONObject(result);
				if(json.has("status") && json.getString("status").equals("OK")){
					// For device id "abc" and SKU "gold", the expected payload is the SHA-1 hex of
					// "abcgold".
					String correctPayload = sha1(mDeviceId + mPurchase.getSku());
					// getString throws when the key is missing, which lands in the catch and
					// reports failure.
					String iapPayload = json.getString("developer_payload");
					Log.d(TAG, "correctPayload: " + correctPayload + "; iapPayload: " + iapPayload);
					if(iapPayload != null &&
					   iapPayload.equals(correctPayload)){
						mValidationListener.onReceiptValidtionFinished(true, mPurchase);
					}
					else{
						mValidationListener.onReceiptValidtionFinished(false, mPurchase);
					}
				}
				else{
					mValidationListener.onReceiptValidtionFinished(false, mPurchase);
				}
			} catch (JSONException e) {
				Log.e(TAG, "Error parsing JSON response from verification server!");
				mValidationListener.onReceiptValidtionFinished(false, mPurchase);
			}
			// Cleared on every reported path so the instance holds no purchase between
			// verifications.
			mValidationListener = null;
			mPurchase = null;
		}
	}
	
	public interface OnReceiptValidationListener{
		public void onReceiptValidtionFinished(boolean success, Purchase purchase);
		
		public void onReceiptValidtionUnknown(Purchase purchase);
	}
}

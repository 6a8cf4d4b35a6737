/*
 * Recursively converts JSON text into plain Java collections: objects become HashMaps, arrays
 * become ArrayLists, and every other value, including JSONObject.NULL, is kept as org.json
 * returned it. The two public entry points log a JSONException and return null instead of
 * throwing.
 */
package com.EvnoLin.util;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DictionaryUtil {
	public static final String TAG = "DictionaryUtil";
	
	private static List<Object> toList(JSONArray array) throws JSONException {

        List<Object> params = new ArrayList<Object>();
        for(int i = 0; i < array.length() ; i++){
            Object typeNotCasted = array.get(i);
            params.add(jsonToJava(typeNotCasted));
        }
        return params;
    }

    private static Map<String, Object> toMap(JSONObject jsonObject) throws JSONException {
        Map<String, Object> params = new HashMap<String, Object>();
        // Keys are copied into a HashMap, so the source key order is not kept.
        Iterator<String> keyIterator = jsonObject.keys();
        while(keyIterator.hasNext()){
            String key = keyIterator.next();
            Object typeNotCasted = jsonObject.get(key);
            params.put(key, jsonToJava(typeNotCasted));
        }
        return params;
    }

    /**
     * Only containers are converted, and toMap and toList call back here, so nesting of any depth
     * is flattened into maps and lists.
     */
    private static Object jsonToJava(Object o) throws JSONException {
    	if     (o instanceof JSONObject) o = toMap((JSONObject)o);
    	else if(o instanceof JSONArray ) o = toList((JSONArray) o);
    	
    	return o;
    }

    public static Map<String, Object> jsonStringToMap(String jsonString){
        try{
	        // Text whose top level is an array, such as "[1]", fails here and returns null;
	        // jsonStringToList handles that case.
	        return toMap(new JSONObject(jsonString));
        }catch (JSONException e){
        	Log.w(TAG, "Got exception trying to convert JSON string: " + e.toString());
        	return null;
    	}
    }
    
    public static List<Object> jsonStringToList(String jsonString){
        try{
	        return toList(new JSONArray(jsonString));
        }catch (JSONException e){
        	Log.w(TAG, "Got exception trying to convert JSON string: " + e.toString());
        	return null;
    	}
    }
}

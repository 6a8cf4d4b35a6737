/*
 * Wraps an Amazon Insights A/B test client and event client behind typed value lookups.
 * configABTesting must run first because it builds both clients. loadABProjects then parses a JSON
 * config and fills a flat cache with each variable's default. It also asks the server for every
 * project's variations in one call and overwrites the cached values when the answer arrives. The
 * getters read only that cache, so they return defaults until the answer arrives and server values
 * after it. sendEvent records named events and flushEvents submits them.
 */
package com.EvnoLin.abtesting;

import android.content.Context;
import android.util.Log;

import com.EvnoLin.util.DictionaryUtil;
import com.amazon.insights.ABTestClient;
import com.amazon.insights.AmazonInsights;
import com.amazon.insights.Event;
import com.amazon.insights.EventClient;
import com.amazon.insights.InsightsCallback;
import com.amazon.insights.InsightsCredentials;
import com.amazon.insights.Variation;
import com.amazon.insights.VariationSet;
import com.amazon.insights.error.InsightsError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ABTestingManager  {

    private static final String TAG = "ABTestingManager";
    private ABTestClient m_abClient;
    private EventClient m_eventClient;
    /**
     * Flat map from variable name to current value, shared by all projects. A name used in two
     * projects keeps whichever value was written last. It is null until loadABProjects runs.
     */
    private Map<String, Object> m_defaultCache;


    public void configABTesting(String publicKey, String privateKey, Context appContext) {
        Log.d(TAG, "configABTesting");
        InsightsCredentials credentials = AmazonInsights.newCredentials(publicKey, privateKey);

        AmazonInsights insightsInstance = AmazonInsights.newInstance(credentials, appContext);
        m_abClient = insightsInstance.getABTestClient();
        m_eventClient = insightsInstance.getEventClient();

    }

    /**
     * Expects a JSON object that maps each project name to an array of variables, each with name,
     * type and default, e.g. {"shop":[{"name":"price","type":"int","default":5}]}.
     */
    public void loadABProjects(String jsonConfig) {
        Log.d(TAG, "loadABProjects");

        final Map<String,Object> projects = DictionaryUtil.jsonStringToMap(jsonConfig);

        // Defaults go in before the request is sent, so the getters work at once even if the
        // server never answers.
        initDefaultCache(projects);


        // Get all of the project names to submit at once instead of one at a time
        final List<String> projectsList = new ArrayList<String>();
        for (final String key : projects.keySet()) {
            projectsList.add(key);
        }


        m_abClient.getVariations(projectsList.toArray(new String[] {})).setCallback(new InsightsCallback<VariationSet>() {
            @Override
            public void onComplete(final VariationSet variationSet) {

                for (final String projectName : projectsList ) {

                    // Each getVariableAs call below is given the JSON default as its fallback
                    // argument.
                    Variation variationsServer = variationSet.getVariation(projectName);
                    List<Map<String, Object>> variationsDefault = (List)projects.get(projectName);

                    for (Map<String, Object> variation : variationsDefault) {

                        final String name = (String)variation.get("name");
                        final String type = (String)variation.get("type");
                        final Object defaultValue = variation.get("default");
                        Object value = defaultValue;

                        // "default" must already be the boxed type for its "type" or the cast
                        // throws. An unrecognised type keeps the default.
                        if ( type.equals("string")) {
                            value = variationsServer.getVariableAsString(name, (String)defaultValue);
                        }
                        else if (type.equals("int")) {
                            value = variationsServer.getVariableAsInt(name, (Integer) defaultValue);
                        }
                        else if (type.equals("double")) {
                            value = variationsServer.getVariableAsDouble(name, (Double) defaultValue);
                        }
                        else if (type.equals("bool")) {
                            value = variationsServer.getVariableAsBoolean(name, (Boolean) defaultValue);
                        }

                        updateValue( name, value);
                    }

                }

            }

            // Nothing is updated on error, so the cache keeps the JSON defaults.
            @Override
            public void onError(InsightsError error) {
                super.onError(error);
            }
        });


    }

    private void addValue(String key, Object value) {
        Log.e(TAG, "addValue " + key + " " + value);

        m_defaultCache.put(key,value);
    }

    private void updateValue(String key, Object value) {
        Log.e(TAG, "updateValue " + key + " " + value);


        m_defaultCache.put(key,value);
    }

    /**
     * The cache is rebuilt from scratch on every load, so variables from an earlier config are
     * dropped.
     */
    private void initDefaultCache(final Map<String,Object> projects) {
        m_defaultCache = new HashMap<String, Object>();

        for (final String key : projects.keySet()) {

            List<Map<String,Object>> variationsList = (List<Map<String,Object>>)projects.get(key);


            for (Map<String, Object> variationMap : variationsList) {

                String name = (String)variationMap.get("name");
                Object value = variationMap.get("default");

                addValue(name,value);
            }

        }
    }


    /**
     * A missing key returns null here. getInt, getDouble and getBool throw instead, because they
     * unbox null. A value of another type throws ClassCastException.
     */
    public String getString(String key) {
        Log.d(TAG, "getString");
        return (String)m_defaultCache.get(key);
    }

    public int getInt(String key) {
        Log.d(TAG, "getInt");
        return (Integer)m_defaultCache.get(key);
    }

    public double getDouble(String key) {
        Log.d(TAG, "getDouble");

        return (Double)m_defaultCache.get(key);
    }

    public boolean getBool(String key) {
        Log.d(TAG, "getBool");

        return (Boolean)m_defaultCache.get(key);
    }

    /**
     * Events are only recorded here; they reach the server when flushEvents calls submitEvents.
     */
    public void sendEvent(String key) {
        Log.d(TAG, "sendEvent");

        final Event event = m_eventClient.createEvent(key);
        m_eventClient.recordEvent(event);

    }

    public void flushEvents() {
        Log.d(TAG, "flushEvents");

        m_eventClient.submitEvents();
    }

}

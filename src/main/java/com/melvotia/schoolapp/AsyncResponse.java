/*
 * Callbacks that receive a service reply either as JSON or as strings.
 */
package com.melvotia.schoolapp;

import java.util.List;

import org.json.JSONObject;

public interface AsyncResponse {

    void processFinish(JSONObject output);

    void processFinish(List<String> output);
}

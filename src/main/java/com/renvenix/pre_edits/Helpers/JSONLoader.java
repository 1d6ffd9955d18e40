/*
 * Reads an asset named by the caller plus ".json" as text and parses it into an org.json array or
 * object. Both parse methods go through loadJSONFromAssetNamed, which prints the error and returns
 * null when the asset cannot be opened or read; a JSONException is printed and also gives null, so
 * callers cannot tell a missing file from malformed text.
 */
package com.renvenix.pre_edits.Helpers;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONLoader {

    public static String loadJSONFromAssetNamed(String fileName, Context context) {
        String json = null;
        try {
            String fullFileName = fileName + ".json";
            InputStream is = context.getAssets().open(fullFileName);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            // The bytes are decoded as UTF-8 whatever the platform's default charset is.
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }

    public static JSONArray loadJSONArrayFromAssetNamed(String fileName, Context context)
    {
        JSONArray jsonArray;
        String jsonString = loadJSONFromAssetNamed(fileName, context);
        try
        {
            jsonArray = new JSONArray(jsonString);
        }
        catch(JSONException e)
        {
            e.printStackTrace();
            return null;
        }
        return jsonArray;
    }

    public static JSONObject loadJSONObjectFromAssetNamed(String fileName, Context context)
    {
        JSONObject jsonObject;
        String jsonString = loadJSONFromAssetNamed(fileName, context);
        try
        {
            jsonObject = new JSONObject(jsonString);
        }
        catch(JSONException e)
        {
            e.printStackTrace();
            return null;
        }
        return jsonObject;
    }
}

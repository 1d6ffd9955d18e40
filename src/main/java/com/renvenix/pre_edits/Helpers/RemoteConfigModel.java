/*
 * Keeps a version, content text, listing link and update date parsed from JSON fetched from the
 * configURL in Settings. The constructor first fills the fields from the last JSON stored in
 * private SharedPreferences, then optionally starts DataGet, which downloads on a worker thread
 * and passes the text to processNetworkResponse on the main thread. Fields read right after
 * construction therefore hold the cached values until that download finishes.
 */
package com.renvenix.pre_edits.Helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.renvenix.pre_edits.Settings;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoteConfigModel {

    //region Fields
    private Context context;
    private SharedPreferences prefs;

    public int version;
    public String contentString;
    public String playStoreListingURL;
    public Date dateUpdated;
    private long epoch;

    private final static String prefsID = "com.renvenix.pre-edits";
    private final static String prefsTermsKey = "TermsAndConditions";

    //endregion

    //region Network update

    public void updateTermsAndConditions()
    {

        try
        {
            // Settings.getInstance with a non-null context also rereads the Configuration asset
            // into the singleton, so configURL is current here.
            URL urlval = new URL(Settings.getInstance(context).configURL);
            // execute returns at once; the public fields change later, when onPostExecute runs.
            new DataGet().execute(urlval);
        }
        catch (MalformedURLException e)
        {
            e.printStackTrace();
        }
    }

    private void processNetworkResponse(String response)
    {
        // Only text that parses as JSON is saved and applied, so a bad reply keeps the last good
        // one for the next construction.
        JSONObject json = jsonFromString(response);
        if (json == null)
            return;
        saveDetails(response);
        populateFromJSON(json);
    }

    //endregion

    //region JSON

    private JSONObject jsonFromString(String string)
    {
        JSONObject jObject;
        try {
            jObject = new JSONObject(string);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            return null;
        }
        return jObject;
    }

    private void populateFromJSON(JSONObject json)
    {
        try
        {
            // Fields are set in order, so a missing or mistyped key stops here partway: without
            // "content", version and epoch update but contentString and playStoreListingURL keep
            // their previous values.
            this.version = json.getInt("version");
            this.epoch = json.getLong("epoch");
            this.contentString = json.getString("content");
            this.playStoreListingURL = json.getString("playStoreListing");
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        // epoch is read as milliseconds since 1970; 0, which is also the field's starting value,
        // leaves dateUpdated as it was.
        if (this.epoch != 0)
            this.dateUpdated = new Date(this.epoch);
    }

    //endregion

    //region Saving

    private void loadLastDetails()
    {
        String loadedString = prefs.getString(prefsTermsKey, null);

        if (loadedString != null)
            populateFromJSON(jsonFromString(loadedString));
    }

    private void saveDetails(String jsonString)
    {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(prefsTermsKey,jsonString);
        // commit writes synchronously on the calling thread, which is the main thread when reached
        // through onPostExecute.
        editor.commit();
    }
    //endregion

    //region Initialisation

    public RemoteConfigModel(Context context, Boolean update) {
        this.context = context;
        prefs = context.getSharedPreferences(prefsID, Context.MODE_PRIVATE);
        loadLastDetails();

        if (update)
            updateTermsAndConditions();
    }

    //endregion

    //region Web request

    public class DataGet extends AsyncTask<URL, Void, String> {
        /**
         * Runs on a worker thread: opens the first URL and reads the body line by line; readLine
         * drops line endings, so each line gets "\n" appended.
         */
        @Override
        protected String doInBackground(URL... paramArgs) {
            URL urlVal = paramArgs[0];
            HttpURLConnection urlConn = null;
            try {
                urlConn = (HttpURLConnection) urlVal.openConnection();

                StringBuilder strBuilder = new StringBuilder();
                String line = null;
                BufferedReader rd = new BufferedReader(new InputStreamReader(urlConn.getInputStream()));

                while ((line = rd.readLine()) != null) {
                    strBuilder.append(line + "\n");
                }
                rd.close();
                return strBuilder.toString();

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (urlConn != null)
                    urlConn.disconnect();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String stringResponse) {

            // Runs on the main thread; a null result means the fetch failed, and the cached values
            // stay in place.
            if (stringResponse != null)
                processNetworkResponse(stringResponse);
        }
    }

    //endregion
}

/*
 * Sends an activation code to the backend on a background thread and hands the "values" object of
 * the answer, as a JSON string, to a listener. doInBackground records failure in isFailed and the
 * extracted string in jsonStr. onPostExecute decides from those fields, not from its parameter.
 */
package eu.lanvalin.android.classes;

import android.content.Context;
import android.os.AsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONActivateTask extends AsyncTask<String, Void, String> {


    private String code;
    private String jsonStr;
    private Context context;
    private OnActivationCompleted activationListener;
    private Boolean isFailed = false;
    private Boolean isActivated = false;

    public JSONActivateTask(String code, Context context, OnActivationCompleted activationListener) {

        this.code = code;
        this.context = context;
        this.activationListener = activationListener;
    }

    @Override
    protected String doInBackground(String... params) {

        BackendJSON backend = new BackendJSON(this.context);

        // A null answer counts as a failure, just like a malformed one.
        String resultString = backend.activate(code);
        String json = "";

        if (resultString != null) {

            try {
                JSONObject obj = new JSONObject(resultString);

                // Only the "values" object is kept; if it is missing, the JSONException marks the
                // attempt failed.
                json = obj.getJSONObject("values").toString();
                this.jsonStr = json;
            } catch (JSONException e) {
                e.printStackTrace();
                this.isFailed = true;
                // The "error" return value is not consulted afterwards; isFailed carries the
                // outcome.
                json = "error";
            }


        } else {
            this.isFailed = true;
            json = "error";
        }


        return json;
    }

    @Override
    protected void onPostExecute(String obj) {
        super.onPostExecute(obj);

        // On failure the listener gets an empty string with false; otherwise it gets jsonStr with
        // true.
        if (this.isFailed) {

            if (this.activationListener != null) {
                this.activationListener.onActivationCompleted("", false);
            }

        } else {
            if (this.activationListener != null) {
                this.activationListener.onActivationCompleted(this.jsonStr, true);
            }
        }
    }

    public interface OnActivationCompleted {
        void onActivationCompleted(String activationJson, boolean success);
    }
}

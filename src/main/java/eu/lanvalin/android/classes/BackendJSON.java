/*
 * Posts small JSON bodies with OkHttp to two backend endpoints and returns the response body as
 * text, or null. activate sends the code, and getholiday sends country and year. Unless
 * updateAnyway is set, getholiday also adds an If-Modified-Since header from the stored
 * last-update value. Each call builds a client from one shared builder and runs the request
 * synchronously with execute, so callers must stay off the Android main thread.
 */
package eu.lanvalin.android.classes;

import android.content.Context;

import eu.lanvalin.android.BaseLogger;
import eu.lanvalin.android.helper.SharedPreferenceHelper;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.http.HttpStatus;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

public class BackendJSON {
	
	protected static final String TAG = BackendJSON.class.getSimpleName();
	
	private Context context;

	private String SERVER_URL = "http://legacy-backend.example/";
	
	// The system property "lanvalin.backend" points the app at another backend.
	private String NEW_SERVER_URL = System.getProperty("lanvalin.backend", "http://backend.example/app.php/");
    private String LOCAL_TEST_URL = "http://192.168.178.29:8888/app_dev.php/";
	
	private String METHOD_ACTIVATE = "activate";
	private String METHOD_HOLIDAY = "getholiday";

	private HttpParams httpParams;
	/**
	 * Each request builds its client from this builder, so all of them share the 10000 ms connect
	 * timeout.
	 */
	private OkHttpClient.Builder httpclientBuilder = new OkHttpClient.Builder().connectTimeout(10000, TimeUnit.MILLISECONDS);



	public BackendJSON(Context con) {
		this.context = con;

	}

	/**
	 * Returns the body as text without checking the status code. It returns null when the body is
	 * missing or when building, sending or reading throws.
	 */
	public String activate(String code) {
		String url = NEW_SERVER_URL+METHOD_ACTIVATE;

		OkHttpClient httpclient = httpclientBuilder.build();

		try {
			// build json object
			JSONObject json = new JSONObject();

			try {
				json.put("code", code);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			json.toString();

			final MediaType JSON = MediaType.parse("application/json");

			// put json string as request body with json media type
			RequestBody body = RequestBody.create(json.toString(), JSON);

			Request request = new Request.Builder()
					.url(url)
					.post(body)
					.build();

			Response response = httpclient.newCall(request).execute();

			if(response.body() != null) {
				InputStream in = response.body().byteStream();
				// convert response to string
				StringBuffer outputBuffer = new StringBuffer();
				BufferedReader d = new BufferedReader(new InputStreamReader(in));
				String line;
				while ((line = d.readLine()) != null) {
					// Every line read gets "\r\n" appended, so the result always ends with a line
					// break even if the body did not.
					outputBuffer.append(line + "\r\n");
				}
				in.close();
				return outputBuffer.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Returns the body text for any status other than 304. A 304, a missing body and any exception
	 * all give null, so callers cannot tell "not modified" from a failure.
	 */
	public String getholiday(String cc , String postcode,String year, Context con, boolean updateAnyway) {
		String url = NEW_SERVER_URL+METHOD_HOLIDAY;
		InputStream in = null;

		OkHttpClient httpclient = httpclientBuilder.build();
		
		String lastUpdate = SharedPreferenceHelper.getLastUpdate(con);

		try{
			
			JSONObject json = new JSONObject();
			
			try {
				json.put("country", cc);
				json.put("year", year);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			final MediaType JSON = MediaType.parse("application/json");

			// put json string as request body with json media type
			RequestBody body = RequestBody.create(json.toString(), JSON);

			Request.Builder requestBuilder = new Request.Builder()
					.url(url)
					.post(body);
			
			// The conditional header is sent only when an update is not forced and a last-update
			// value is stored.
			if ( !updateAnyway && lastUpdate != null )
				requestBuilder.addHeader("If-Modified-Since", lastUpdate);
				
			Request request = requestBuilder.build();
			 

			BaseLogger.i("POST:"+json.toString());
			Response response = httpclient.newCall(request).execute();
			if (response.code() != HttpStatus.SC_NOT_MODIFIED && response.body() != null){
				in = response.body().byteStream();

				try {
					// convert response to string
					StringBuffer outputBuffer = new StringBuffer();
					BufferedReader d = new BufferedReader(new InputStreamReader(in));
					String line;
					while((line = d.readLine()) != null) {
						outputBuffer.append(line + "\r\n");
					}
					in.close();
					return outputBuffer.toString();
	
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
			}
		} catch (Exception e)
			{

			e.printStackTrace();
			return null;
		}

		return null;

	}
}

/*
 * Sends the device's push token to a server as JSON over HTTP POST, with app, locale, install,
 * purchase and device details, on an AsyncTask background thread. The raw response body, or null
 * when anything fails, is then passed to the ResultCallback on the main thread. The server base
 * comes from a string resource that is given a trailing slash and a scheme when they are missing.
 */
package roman.catholic.bible.App.godolimbx;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import roman.catholic.bible.App.BibleApplication;
import roman.catholic.bible.App.R;
import roman.catholic.bible.App.winekzgce.AppHelper;

public enum PushRegistrar {
    INSTANCE;

    void registerUser(String token, ResultCallback callback) {
        // Each call starts a new task; the token travels in a field, not in the execute arguments.
        new RegisterTask(token, callback).execute();
    }

    static class RegisterTask extends AsyncTask<String, Void, String> {
        private final String token;
        private final ResultCallback callback;

        RegisterTask(String token, ResultCallback callback) {
            this.token = token;
            this.callback = callback;
        }

        protected String doInBackground(String... params) {
            String response_text = null;
            AppHelper appHelper = AppHelper.INSTANCE;
            Context context = BibleApplication.getAppContext();

            //Send data to server
            SharedPreferences purchases = context.getSharedPreferences("BiblePreferences", 0);
            String billing = purchases.getString("purchaseInfo", "");
            int ads = purchases.getInt("removeAds", 0);

            String serverUri = context.getResources().getString(R.string.dsellumAlways);
            String serverUrl = serverUri + "push";
            // A trailing backslash is also accepted as a separator.
            if ((!serverUrl.endsWith("\\")) && (!serverUrl.endsWith("/"))) {
                serverUrl += "/";
            }
            if (!serverUrl.startsWith("http")) {
                serverUrl = "https://" + serverUrl;
            }

            JSONObject data = new JSONObject();
            try {
                data.put("gcm_regid", this.token);
                data.put("name", appHelper.getAppName());
                data.put("package", context.getPackageName());
                data.put("version", appHelper.getAppVersion());
                data.put("language", Locale.getDefault().toString());
                data.put("country", appHelper.getCountry(context));
                data.put("ver_code", appHelper.getVersionCode(context));
                data.put("ver_name", appHelper.getVersionName(context));
                data.put("source", appHelper.getSource(context));
                data.put("billing", billing);
                data.put("fb", appHelper.getSocialFlag(1, context));
                data.put("tw", appHelper.getSocialFlag(2, context));
                data.put("ig", appHelper.getSocialFlag(3, context));
                data.put("wa", appHelper.getSocialFlag(4, context));
                data.put("ch", appHelper.getSocialFlag(5, context));
                data.put("ads", ads);
                data.put("uid", appHelper.getUserId(context));
                // "0" is sent when no install referrer was saved.
                String ref = purchases.getString("installRef", "0");
                data.put("ref", ref);
                // Boolean checks are sent as 1 or 0.
                data.put("debug", appHelper.isDebug(context) ? 1 : 0);
                data.put("emulator", appHelper.isEmulator(context) ? 1 : 0);

                // Создание объектов HttpParams для установки таймаута
                HttpParams params1 = new BasicHttpParams();
                // Connection and read timeouts are both 10 seconds.
                int timeoutConnection = 10000;
                HttpConnectionParams.setConnectionTimeout(params1, timeoutConnection);
                int timeoutSocket = 10000;
                HttpConnectionParams.setSoTimeout(params1, timeoutSocket);

                HttpClient client = new DefaultHttpClient(params1);
                StringEntity se = new StringEntity(data.toString());
                se.setContentType(new BasicHeader("Content-Type", "application/json"));
                HttpPost post = new HttpPost(serverUrl + "api-user/");
                post.setEntity(se);
                HttpResponse response = client.execute(post);

                /*Checking response */
                try {
                    // If reading the body fails, the result stays null but the connection manager
                    // is still shut down.
                    response_text = EntityUtils.toString(response.getEntity());
                } catch (IOException e) {
                    e.printStackTrace();
                }
                client.getConnectionManager().shutdown();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return response_text;
        }

        /**
         * Runs on the main thread with the body text, or null after any exception.
         */
        protected void onPostExecute(String result) {
            callback.onResult(result);
        }
    }

}

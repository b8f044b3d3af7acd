/*
 * Background job that fetches a list of image names from a server and downloads up to two of them
 * that aren't stored yet into app-private files. doInBackground only posts the list request
 * through Volley. The response is re-decoded, filtered by parseImageNames and handed to
 * queueImages, and each image response is then written by saveImage. Because the network work runs
 * on Volley's queue, the task itself finishes before any download completes. Both network steps do
 * nothing when AppHelper reports the device offline, and failures are logged through
 * AnalyticsLogger or ignored.
 */
package app.push;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import roman.catholic.bible.App.BibleApplication;
import roman.catholic.bible.App.R;
import roman.catholic.bible.App.activities.EntryActivity;
import roman.catholic.bible.App.winekzgce.AnalyticsLogger;
import roman.catholic.bible.App.winekzgce.AppHelper;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

public class ImageDownloadTask extends AsyncTask<Void, Void, Void> {

    private final AppHelper settings = AppHelper.INSTANCE;
    private final AnalyticsLogger logger = AnalyticsLogger.INSTANCE;

    public ImageDownloadTask(EntryActivity activity) {
        new WeakReference<>(activity);
    }



    /**
     * Writes the bitmap as a JPEG at quality 85 into an app-private file, but only when AppHelper
     * reports neither that name nor its suffixed variants as present; any exception is logged and
     * swallowed.
     */
    private void saveImage(Context context, Bitmap image, String imgName) {
        // Every "jpg" in the name is replaced, e.g. "img_abc.jpg" becomes "img_abc.nomedia".
        String filename = imgName.replace("jpg", "nomedia");
        // Only an empty input name leads here; the file is then named after the package plus a
        // random number from randomInt(1, 10000).
        if (filename.equals("")) filename = context.getPackageName() + "-" + AppHelper.INSTANCE.randomInt(1, 10000) + ".nomedia";
        if (!settings.hasImage(context, filename) && !settings.fileExists(context, filename + ".jpg") && !settings.fileExists(context, filename + ".nomedia")) {
            try {
                OutputStream outputStream = context.openFileOutput(filename, Context.MODE_PRIVATE);
                if (outputStream != null) {
                    image.compress(Bitmap.CompressFormat.JPEG, 85, outputStream);
                    outputStream.close();
                }
            } catch (Exception e) {
                logger.logEvent(context, "Save img", "Save img", "Error: " + e);
                System.err.println(e);
            }
        }
    }

    /**
     * Null and empty names are skipped without being counted, so for ["", "img_a", "img_b",
     * "img_c"] only img_a and img_b are requested.
     */
    private void queueImages(final Context context, ArrayList<String> urlsList) {
        if (settings.isOnline(context)) {
            RequestQueue queue = Volley.newRequestQueue(context);
            int counter = 1;

            for(String url: urlsList) {
                if (url != null && !url.equals("") && counter <= 2) {
                    ImageRequest imageRequest =
                            buildImageRequest(context,
                                    context.getResources().getString(R.string.dsellumAlways) + "push/img/" + url + ".jpg");
                    imageRequest.setTag(this);
                    queue.add(imageRequest);
                    counter++;
                }
            }
        }
    }

    /**
     * Images are decoded at up to 1080 by 1080 in RGB_565, which uses 2 bytes per pixel instead of
     * the 4 used by ARGB_8888; download errors are ignored.
     */
    private ImageRequest buildImageRequest(final Context context, final String url) {
        return new ImageRequest(url,
                new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap response) {
                        final String appName = context.getResources().getString(R.string.isingTwinz);
                        // The saved name is the last path segment of the request URL, including
                        // ".jpg".
                        String filename = url.substring(url.lastIndexOf('/') + 1);
                        saveImage(context, response, filename);
                    }
                },
                1080, 1080,
                null, Bitmap.Config.RGB_565, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) { }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("request", settings.getRequestParam());
                params.put("from", context.getPackageName());
                return params;
            }
        };
    }

    private void fetchImageList(final Context context) {
        if (settings.isOnline(context)) {
            String url = context.getResources().getString(R.string.dsellumAlways) + "push/img/";
            // The list is requested by POST, with the request value from AppHelper and the package
            // name sent as form parameters.
            Request<String> stringRequest = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                // Encoding as ISO-8859-1 and then decoding as UTF-8 recovers the
                                // original bytes of a response that was read as ISO-8859-1 and
                                // reinterprets them as UTF-8 text.
                                String utf8String = URLEncoder.encode(response, "iso8859-1");
                                utf8String = URLDecoder.decode(utf8String, "UTF-8");
                                ArrayList<String> imgArray = parseImageNames(context, utf8String);
                                queueImages(context, imgArray);
                            } catch (UnsupportedEncodingException e) {
                                logger.logEvent(context, "Save img", "Find img", "Error: " + e);
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) { }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("request", settings.getRequestParam());
                    params.put("from", context.getPackageName());
                    return params;
                }
            };

            stringRequest.setTag(this);

            // A new request queue is created on every call, and the request is tagged with this
            // task.
            RequestQueue requestQueue = Volley.newRequestQueue(context);

            requestQueue.add(stringRequest);
        }
    }

    /**
     * Runs on the background thread but only posts the list request; the rest happens in Volley
     * callbacks.
     */
    @Override
    protected Void doInBackground(Void... voids) {
        fetchImageList(BibleApplication.getAppContext());
        return null;
    }

    /**
     * Expects a JSON object whose "img" value is a comma-separated list of names and returns each
     * as "img_" plus the name, left out when already stored. For example {"img":"a,b"} gives
     * ["img_a","img_b"]. Invalid JSON, an empty object or a missing key is logged and yields an
     * empty list.
     */
    public ArrayList<String> parseImageNames(Context context, String jsonString) {
        String imageListString = null;
        ArrayList<String> bannerList = new ArrayList<>();
        try {
            JSONObject jResponce = new JSONObject(jsonString);
            if (jResponce.length() != 0) {
                try {
                    imageListString = String.valueOf(jResponce.get("img")); // all image names, comma delimited
                } catch (JSONException e) {
                    logger.logEvent(context, "Save img", "Parse json img", "Error: " + e);
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            logger.logEvent(context, "Save img", "Parse json img", "Error: " + e);
            e.printStackTrace();
        }

        if (imageListString != null && !imageListString.equals("")) {
            String[] imageList = imageListString.split(",");
            if (imageList.length > 0) {
                for (String imgUrlName: imageList) {
                    String url = "img_" + imgUrlName;
                    if (!settings.hasImage(context, url) &&
                            !settings.fileExists(context,url + ".jpg") &&
                            !settings.fileExists(context,url + ".nomedia")
                            ) {
                        bannerList.add(url);
                    }
                }
            }
        }

        return bannerList;
    }
}

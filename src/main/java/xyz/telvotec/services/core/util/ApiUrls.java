package xyz.telvotec.services.core.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONObject;

import java.net.URI;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.Callable;

import xyz.telvotec.services.model.Listing;
import xyz.telvotec.services.owners.R;

/**
 * The app's settings, kept in one SharedPreferences file: the stored user and key, and the API
 * server's address with one path under it per URL setting. A URL setting not fetched yet has its
 * default in res/values under the same name.
 */
public class ApiUrls {

    private final Context context;
    private final SharedPreferences preferences;

    private ApiUrls(Context context) {
        this.context = context;
        this.preferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    public static ApiUrls getInstance(Context context) {
        return new ApiUrls(context);
    }

    public String getString(String key) {
        return preferences.getString(key, "");
    }

    public boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    /**
     * Booleans and floats are stored as such, anything else as a String.
     */
    public void put(String key, Object value) {
        SharedPreferences.Editor editor = preferences.edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            editor.putString(key, (String) value);
        }
        editor.apply();
    }

    public String getUserName() {
        return getString("USER_DISPLAY_NAME");
    }

    public float getUserRating() {
        return preferences.getFloat("USER_DISPLAY_RATE", 0);
    }

    public String getUserImage() {
        return getString("USER_DISPLAY_IMAGE");
    }

    public String getBaseUrl() {
        return preferences.getString("API_BASE_URL", context.getString(R.string.API_BASE_URL));
    }

    public String getUrl(String key) {
        int defaultPath = context.getResources().getIdentifier(key, "string", context.getPackageName());
        return getBaseUrl() + preferences.getString(key, context.getString(defaultPath));
    }

    public String getLoginUrl() {
        return getUrl("LOGIN_URL");
    }

    public String getScheduleUrl() {
        return getUrl("SCHEDULE_URL");
    }

    public String getSearchUrl() {
        return getUrl("SEARCH_URL");
    }

    public String getServiceUrl() {
        return getUrl("SERVICE_URL");
    }

    public String getBusinessUrl() {
        return getUrl("BUSINESS_URL");
    }

    public String getBusinessImageUrl(String businessId) {
        return getUrl("BUSINESS_IMAGE_URL") + "?BusinessId=" + Uri.encode(businessId);
    }

    public String getImageUrl(String internalId, int position) {
        return getUrl("SERVICE_IMAGE_URL") + "?ServiceId=" + Uri.encode(internalId) + "&Position=" + position;
    }

    public String getThumbnailUrl(Listing listing) {
        return URI.create(getBaseUrl()).resolve(listing.imageUrl).toString();
    }

    /**
     * Asks the server for the URL settings off the main thread and stores what it answers. The
     * listener is called through the Task when it is done, failed or not.
     */
    public void fetchConfig(Activity activity, OnCompleteListener<Void> listener) {
        Tasks.call(AsyncTask.THREAD_POOL_EXECUTOR, new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                JSONObject config = ApiClient.getInstance(context)
                        .request(getUrl("CONFIG_URL"), new HashMap<String, Object>());
                for (Iterator<String> keys = config.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    put(key, config.getString(key));
                }
                return null;
            }
        }).addOnCompleteListener(activity, listener);
    }
}

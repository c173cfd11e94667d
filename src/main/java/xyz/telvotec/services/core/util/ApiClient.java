package xyz.telvotec.services.core.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Talks to the API server: each call sends the stored API key in an ApiKey header and returns the
 * answer as JSON, throwing on an answer that is not 2xx or not JSON. Also holds small view and
 * picture helpers the screens share.
 */
public class ApiClient {

    /** The longest side a picked picture keeps before it is uploaded. */
    private static final int MAX_IMAGE_SIZE = 1024;

    private final Context context;

    private ApiClient(Context context) {
        this.context = context;
    }

    public static ApiClient getInstance(Context context) {
        return new ApiClient(context);
    }

    /** GET, the params in the query string. */
    public JSONObject request(String url, Map<String, ?> params) throws IOException, JSONException {
        return send(url + (url.contains("?") ? "&" : "?") + encode(params), null, null);
    }

    /** POST, the params form-encoded. */
    public JSONObject post(String url, Map<String, ?> params) throws IOException, JSONException {
        return send(url, "application/x-www-form-urlencoded",
                encode(params).getBytes(StandardCharsets.UTF_8));
    }

    /** POST multipart/form-data: the fields as text parts, each bitmap as a JPEG part imageN. */
    public JSONObject upload(String url, Map<String, ?> fields, List<Bitmap> bitmaps)
            throws IOException, JSONException {
        String boundary = UUID.randomUUID().toString();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (Map.Entry<String, ?> field : fields.entrySet()) {
            body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + field.getKey()
                    + "\"\r\n\r\n" + text(field.getValue()) + "\r\n").getBytes(StandardCharsets.UTF_8));
        }
        for (int i = 0; bitmaps != null && i < bitmaps.size(); i++) {
            body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"image" + i
                    + "\"; filename=\"image" + i + ".jpg\"\r\nContent-Type: image/jpeg\r\n\r\n")
                    .getBytes(StandardCharsets.UTF_8));
            bitmaps.get(i).compress(Bitmap.CompressFormat.JPEG, 90, body);
            body.write("\r\n".getBytes(StandardCharsets.UTF_8));
        }
        body.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        return send(url, "multipart/form-data; boundary=" + boundary, body.toByteArray());
    }

    private JSONObject send(String url, String contentType, byte[] body) throws IOException, JSONException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestProperty("ApiKey", ApiUrls.getInstance(context).getString("API_KEY"));
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", contentType);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            }
            if (connection.getResponseCode() / 100 != 2) {
                throw new IOException("HTTP " + connection.getResponseCode() + " from " + url);
            }
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    answer.write(buffer, 0, n);
                }
            }
            return new JSONObject(answer.toString("UTF-8"));
        } finally {
            connection.disconnect();
        }
    }

    private static String encode(Map<String, ?> params) {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, ?> param : params.entrySet()) {
            query.append(query.length() > 0 ? "&" : "").append(Uri.encode(param.getKey()))
                    .append('=').append(Uri.encode(text(param.getValue())));
        }
        return query.toString();
    }

    private static String text(Object value) {
        return value == null ? "" : String.valueOf(value);
    }

    /**
     * The value with the given decimals; with grouping, thousands are set apart by the separator
     * (the decimal mark is then the other of '.' and ','). 25000 with 0, true, '.' gives "25.000".
     */
    public static String formatNumber(double value, int decimals, boolean grouping, char separator) {
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        symbols.setGroupingSeparator(separator);
        symbols.setDecimalSeparator(separator == '.' ? ',' : '.');
        DecimalFormat format = new DecimalFormat(decimals > 0 ? "#,##0." + "0".repeat(decimals) : "#,##0", symbols);
        format.setGroupingUsed(grouping);
        return format.format(value);
    }

    /** Opens a collapsed submenu. */
    public void expand(View view) {
        view.setVisibility(View.VISIBLE);
    }

    /** Closes an open submenu. */
    public void collapse(View view) {
        view.setVisibility(View.GONE);
    }

    /** Scales a picture down so that its longer side fits MAX_IMAGE_SIZE, keeping its shape. */
    public Bitmap resizeBitmap(Bitmap bitmap) {
        float scale = (float) MAX_IMAGE_SIZE / Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (scale >= 1) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                Math.round(bitmap.getHeight() * scale), true);
    }
}

/*
 * Maps a listing JSON object onto a serializable model, normalising its type and promo codes.
 * describeValue formats its price and hours for display.
 */
package xyz.telvotec.services.model;

import android.graphics.Bitmap;

import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Listing implements Serializable {

    public String listingId;
    public String internalId;
    public String name;
    public String address;
    public String phone;
    public String whatsapp;
    public String telegram;
    public String facebook;
    public String imageUrl;
    /**
     * Being transient, location is null after Java deserialization and must be rebuilt from JSON.
     */
    public transient LatLng location;
    public String description;
    public int duration = 0;
    public int value;
    public String ownerName;
    public String ownerId;
    public int type;
    public int promo = 0;
    public int imageCount = 0; // amount of available pictures
    public float rate = 0;
    public List<Bitmap> images;
    public int publishStatus = 1;

    /**
     * Multiples of 1000 are shown in thousands: value 3000 and duration 1 give "3 Mil / 1 Hora",
     * and value 0 with duration 2 gives "2 Horas".
     */
    public String describeValue() {
        String out = "";
        if (value > 0) {
            out = out + (value % 1000 == 0 ? ((value / 1000) + " Mil") : value);
        }
        if (duration > 0) {
            out = out + (value > 0 ? " / " : "");
            out = out + (duration + " Hora" + (duration > 1 ? "s" : ""));
        }
        return out;
    }

    public static Listing fromJson(JSONObject o) throws JSONException {
        Listing result = new Listing();

        result.listingId = o.has("id") ? o.getString("id") : "";
        // From here on the keys are required and a missing one throws JSONException; only the keys
        // checked with has() are optional.
        result.internalId = o.getString("InternalId");
        result.name = o.getString("Nombre");
        // Any Type other than 0 or 1 becomes -1.
        if (0 == o.getLong("Type")) {
            result.type = 0;
        } else if (1 == o.getLong("Type")) {
            result.type = 1;
        } else {
            result.type = -1;
        }
        result.address = o.getString("Direccion");
        result.phone = o.getString("Telefono");
        result.whatsapp = o.getString("WhatsAPP");
        result.telegram = o.getString("Telegram");
        result.imageUrl = o.getString("ImageURL");
        result.facebook = o.getString("Facebook");
        result.value = o.getInt("Value");
        result.imageCount = o.getInt("ImageCount");
        result.location = new LatLng(o.getDouble("Lat"), o.getDouble("Lng"));
        // Promo keeps 3 or 2, and any other number becomes 1.
        if (3 == o.getLong("Promo")) {
            result.promo = 3;
        } else if (2 == o.getLong("Promo")) {
            result.promo = 2;
        } else {
            result.promo = 1;
        }
        result.description = o.has("Descripcion") ? o.getString("Descripcion") : "";
        result.ownerName = o.has("OwnerName") ? o.getString("OwnerName") : "";
        result.ownerId = o.has("OwnerId") ? o.getString("OwnerId") : "";
        result.duration = o.has("Duracion") ? o.getInt("Duracion") : 0;
        result.rate = (float)(o.has("Rate") ? o.getDouble("Rate") : 0);
        // A missing PublishStatus gives 0, which replaces the field's default of 1.
        result.publishStatus = o.has("PublishStatus") ? o.getInt("PublishStatus") : 0;
        return result;
    }
}

/*
 * Maps a place JSON object onto a serializable model whose location and image are not serialized.
 */
package xyz.telvotec.services.model;

import android.graphics.Bitmap;

import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Place implements Serializable {

    public String placeId;
    public String internalId;
    public String name;
    public String address;
    public String facebook;
    public String whatsapp;
    public String telegram;
    public int publishStatus = 1;
    public String description;

    public transient LatLng location;
    public transient Bitmap image;

    public static Place fromJson(JSONObject o) throws JSONException {

        Place out = new Place();

        // Unlike Listing and Transaction, id is required here.
        out.placeId = o.getString("id");
        out.internalId = o.getString("InternalId");
        out.name = o.getString("Nombre");
        out.address = o.getString("Direccion");
        out.facebook = o.getString("Facebook");
        out.whatsapp = o.getString("WhatsAPP");
        out.telegram = o.getString("Telegram");
        out.location = new LatLng(o.getDouble("Lat"), o.getDouble("Lng"));
        out.description = o.has("Descripcion") ? o.getString("Descripcion") : "";
        // PublishStatus 1 stays 1 and any other number becomes 0; a missing key keeps the default
        // 1.
        if (o.has("PublishStatus"))
            out.publishStatus = o.getInt("PublishStatus") == 1 ? 1 : 0;

        return out;
    }
}

/*
 * Reads a user account from JSON and returns null when it is incomplete.
 */
package xyz.telvotec.services.model;

import org.json.JSONObject;

public class User {

    public String userId;
    public String name;
    public String email;
    public String apiKey;
    public String imageUrl;
    public float rate;

    /**
     * The keys id, Nombre, Email, ApiKey and Rate are required, and any failure returns null.
     * ImageURL is optional and defaults to an empty string.
     */
    public static User fromJson(JSONObject object) {
        User out;
        try {
            out = new User();
            out.userId = object.getString("id");
            out.name = object.getString("Nombre");
            out.email = object.getString("Email");
            out.apiKey = object.getString("ApiKey");
            out.imageUrl = object.has("ImageURL") ? object.getString("ImageURL") : "";
            out.rate = (float)object.getDouble("Rate");
        } catch (Exception e) {
            out = null;
        }
        return out;
    }

}

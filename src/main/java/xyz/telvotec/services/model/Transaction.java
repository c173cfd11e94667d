/*
 * Maps a transaction JSON object onto a model in which every field is optional and falls back to a
 * default.
 */
package xyz.telvotec.services.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Transaction {

    public String transactionId;
    public String userId;
    public String ownerId;
    public String ownerName;
    public String serviceId;
    public String serviceName;
    public int date;
    public float amount;

    public static Transaction fromJson(JSONObject in) throws JSONException {

        Transaction out = new Transaction();

        out.transactionId = in.has("id") ? in.getString("id") : "";
        out.userId = in.has("UserId") ? in.getString("UserId") : "";
        out.ownerId = in.has("OwnerId") ? in.getString("OwnerId") : "";
        out.ownerName = in.has("OwnerName") ? in.getString("OwnerName") : "";
        out.serviceId = in.has("ServiceId") ? in.getString("ServiceId") : "";
        out.serviceName = in.has("ServiceName") ? in.getString("ServiceName") : "";
        // -1 marks a missing date; a value present but not numeric throws JSONException.
        out.date = in.has("Fecha") ? in.getInt("Fecha") : -1;
        // A missing amount becomes 0.
        out.amount = in.has("Valor") ? (float) in.getDouble("Valor") : 0;

        return out;
    }
}

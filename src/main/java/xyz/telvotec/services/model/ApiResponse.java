/*
 * Turns a JSON reply into a status and a message, normalising the status and defaulting the
 * message when it is missing.
 */
package xyz.telvotec.services.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiResponse implements Serializable {

    public int status;
    public String message;

    public static ApiResponse fromJson(JSONObject in) throws JSONException {

        ApiResponse apiResponse = new ApiResponse();

        // The status is always 0 or 1, and any other number or a missing key gives -1; a
        // non-numeric status throws JSONException.
        if (in.has("status")) {
            if (in.getInt("status") == 0) {
                apiResponse.status = 0;
            } else if (in.getInt("status") == 1) {
                apiResponse.status = 1;
            } else {
                apiResponse.status = -1;
            }
        } else {
            apiResponse.status = -1;
        }

        // Without "mensaje" the message is "Error".
        apiResponse.message = in.has("mensaje") ? in.getString("mensaje") : "Error";

        return apiResponse;
    }

}

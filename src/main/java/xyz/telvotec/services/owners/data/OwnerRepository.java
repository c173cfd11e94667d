/*
 * A process-wide singleton that calls the owner schedule endpoints through ApiClient and turns
 * each object in the response's "Data" array into an Appointment. fetchSchedules loads the
 * schedule list. processSchedule sends one appointment's id, owner rate and status, and returns
 * the list in the response. Both wait for ApiClient.request to return before parsing.
 */
package xyz.telvotec.services.owners.data;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import xyz.telvotec.services.core.util.ApiClient;
import xyz.telvotec.services.core.util.ApiUrls;
import xyz.telvotec.services.model.Appointment;

public class OwnerRepository {
    private static OwnerRepository instance;
    private Context context;

    /**
     * The first caller's context is kept for later calls, and the context argument of every later
     * call is ignored.
     */
    public static OwnerRepository getInstance(Context context) {
        if (instance != null)
            return instance;

        instance = new OwnerRepository();
        instance.context = context;
        return instance;
    }

    public List<Appointment> fetchSchedules() {
        try {
            // No parameters are sent for the schedule list.
            Map params = new HashMap<String, String>();
            JSONObject response = ApiClient.getInstance(this.context).request(ApiUrls.getInstance(this.context).getScheduleUrl(), params);
            // A response without a "Data" array throws, which the catch below handles.
            JSONArray data = response.getJSONArray("Data");

            List<Appointment> serviceRequests = new ArrayList<>();

            for (int i = 0; i < data.length(); i++)
            {
                Appointment sr = Appointment.fromJson(data.getJSONObject(i));
                serviceRequests.add(sr);
            }

            return serviceRequests;
        }catch (Exception ex)
        {
            ex.printStackTrace();
            // Any failure, network or parsing, gives an empty list, so callers cannot tell an
            // error apart from having no schedules.
            return new ArrayList<>();
        }
    }

    public List<Appointment> processSchedule(Appointment request) {
        try {
            Map params = new HashMap<String, String>();
            params.put("ScheduleId", request.appointmentId);
            params.put("OwnerRate", request.ownerRate);
            // Estado carries whatever status the caller set on the appointment before the call.
            params.put("Estado", request.status);
            JSONObject response = ApiClient.getInstance(this.context).request(ApiUrls.getInstance(this.context).getUrl("OWNER_CONFIRM_SCHEDULE_URL"), params);
            JSONArray data = response.getJSONArray("Data");

            List<Appointment> serviceRequests = new ArrayList<>();

            for (int i = 0; i < data.length(); i++)
            {
                Appointment sr = Appointment.fromJson(data.getJSONObject(i));
                serviceRequests.add(sr);
            }

            return serviceRequests;
        }catch (Exception ex)
        {
            ex.printStackTrace();
            // Unlike fetchSchedules, this returns null on failure, so callers must check for null
            // before using the result.
            return null;
        }
    }
}

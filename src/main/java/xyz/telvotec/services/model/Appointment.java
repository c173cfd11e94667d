/*
 * Reads appointment records from JSON, with ISO-style UTC timestamps turned into Calendars, and
 * formats their start time and price-and-hours text for display. fromJson relies on parseDate for
 * both dates and falls back to the current time when a date will not parse.
 */
package xyz.telvotec.services.model;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONObject;

public class Appointment {

    /**
     * The trailing Z is matched as literal text and marks UTC, the zone the times are read in.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat(
            "yyyy-MM-dd'T'HH:mm:ss'Z'");
    static {
        // This runs once, before any parse, so every timestamp is read as UTC and never in the
        // device zone.
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    public String appointmentId;
    public int scheduleValue;
    public String userName;
    public String code;
    public int serviceValue;
    public Calendar endDate;
    public float ownerRate;
    public int status;
    public float scheduleUserRate;
    public String serviceId;
    public Calendar startDate;
    public int scheduleDuration;
    public String serviceName;
    public int userId;
    public int serviceDuration;
    public float userRate;

    /**
     * UserName, Codigo, EndDate, Estado, ServiceId, StartDate, ServiceName and UserId are
     * required; if any is missing or has the wrong type, the caught exception makes the result
     * null instead of a partial object.
     */
    public static Appointment fromJson(JSONObject json) {

        Appointment out = null;
        try {

            out = new Appointment();
            out.appointmentId = json.has("id") ? json.getString("id") : "";
            out.scheduleValue = json.has("ScheduleValue") ? json.getInt("ScheduleValue") : 0;
            out.userName = json.getString("UserName");
            out.code = json.getString("Codigo");
            out.serviceValue = json.has("ServiceValue") ? json.getInt("ServiceValue") : 0;
            // The current time is set first so that an unparseable date leaves endDate as now
            // rather than null.
            out.endDate = Calendar.getInstance();
            Calendar time = parseDate(json.getString("EndDate"));
            if(time != null) out.endDate = time;
            out.ownerRate =(float) (json.has("OwnerRate") ? json.getDouble("OwnerRate") : 0);
            out.status = json.getInt("Estado");
            out.scheduleUserRate =(float)
                    (json.has("ScheduleUserRate") ? json.getDouble("ScheduleUserRate") : 0);
            out.serviceId = json.getString("ServiceId");
            out.startDate = Calendar.getInstance();
            time = parseDate(json.getString("StartDate"));
            if(time != null) out.startDate = time;
            out.scheduleDuration = json.has("ScheduleDuracion") ? json.getInt("ScheduleDuracion") : 0;
            out.serviceName = json.getString("ServiceName");
            out.userId = json.getInt("UserId");
            out.serviceDuration = json.has("ServiceDuration") ? json.getInt("ServiceDuration") : 0;
            out.userRate = (float) (json.has("UserRate") ? json.getDouble("UserRate") : 0);

        } catch (Exception e) {
            out = null;
        }

        return out;
    }

    /**
     * HOUR runs 0 to 11 and its 0 is shown as 12, so 14:05 gives "2:05 pm " and 12:05 gives
     * "12:05 pm ". The trailing space is part of the result.
     */
    public String formatStartTime() {
        // The fields are read in the Calendar's default zone, so a UTC instant appears in the
        // device's local time.
        return (startDate.get(Calendar.HOUR) == 0 ? 12 : startDate.get(Calendar.HOUR)) + ":" + (startDate.get(Calendar.MINUTE) < 10 ? "0" : "")
                + startDate.get(Calendar.MINUTE) + (startDate.get(Calendar.AM_PM) == Calendar.AM ? " am" : " pm") + " ";
    }

    /**
     * A value that is a multiple of 1000 is shown in thousands: 5000 and 2 give "5 Mil / 2 Horas",
     * 2500 and 1 give "2500 / 1 Hora", and both zero give an empty string.
     */
    public String describeDuration() {
        String out = "";
        if (scheduleValue > 0) {
            out = out + (scheduleValue % 1000 == 0 ? ((scheduleValue / 1000) + " Mil") : scheduleValue);
        }
        if (scheduleDuration > 0) {
            out = out + (scheduleValue > 0 ? " / " : "");
            out = out + (scheduleDuration + " Hora" + (scheduleDuration > 1 ? "s" : ""));
        }
        return out;
    }

    /**
     * Returns null and prints the stack trace when the text does not match the pattern or is null.
     */
    public static Calendar parseDate(String dateString) {
        Calendar out;
        try {
            // The parsed instant is placed in a Calendar that uses the default zone.
            out = Calendar.getInstance();
            out.setTime(dateFormat.parse(dateString));
        } catch (Exception e) {
            e.printStackTrace();
            out = null;

        }

        return out;
    }
}

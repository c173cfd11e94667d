/*
 * Holds the views of one schedule row, looked up once per inflated view so ScheduleAdapter can
 * fill them on each bind. Eight text views carry the date parts, the time and client, the service,
 * the code/duration and the status. Three layouts hold the process action, the reject action and
 * the status area, which the adapter shows or hides by appointment status.
 */
package xyz.telvotec.services.owners.holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import xyz.telvotec.services.owners.R;

public class ScheduleViewHolder extends RecyclerView.ViewHolder {
    public final TextView serviceName;
    public final TextView dayOfWeek;
    public final TextView dayOfMonth;
    public final TextView monthText;
    public final TextView yearText;
    public final TextView userName;
    public final TextView durationText;
    public final TextView statusText;

    public final LinearLayout processLayout;
    public final LinearLayout rejectLayout;
    public final LinearLayout statusLayout;

    public ScheduleViewHolder(View itemView) {
        super(itemView);

        // Each id must exist in the layout passed to ScheduleAdapter. A missing one leaves its
        // field null, and binding then throws.
        serviceName = itemView.findViewById(R.id.ownerschedule_servicename);
        dayOfWeek = itemView.findViewById(R.id.ownerschedule_dayweek);
        dayOfMonth = itemView.findViewById(R.id.ownerschedule_day);
        monthText = itemView.findViewById(R.id.ownerschedule_month);
        yearText = itemView.findViewById(R.id.ownerschedule_year);
        userName = itemView.findViewById(R.id.ownerschedule_username);
        durationText = itemView.findViewById(R.id.ownerschedule_codigo_value_duration);
        statusText = itemView.findViewById(R.id.ownerschedule_status_text);

        processLayout = itemView.findViewById(R.id.ownerschedule_process);
        rejectLayout = itemView.findViewById(R.id.ownerschedule_reject);
        statusLayout = itemView.findViewById(R.id.ownerschedule_status);

    }
}

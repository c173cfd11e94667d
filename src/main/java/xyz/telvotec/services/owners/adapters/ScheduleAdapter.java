/*
 * Binds a list of appointments to RecyclerView rows inflated from a layout the caller chooses,
 * with one ScheduleViewHolder per row. setSchedules only swaps the list reference and does not
 * notify the view. Each bind sets the row margins, fills in the date, time, client, service and
 * code/duration texts, and then shows either the process/reject actions (status 0) or a status
 * label.
 */
package xyz.telvotec.services.owners.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import xyz.telvotec.services.model.Appointment;
import xyz.telvotec.services.owners.holders.ScheduleViewHolder;

public class ScheduleAdapter extends RecyclerView.Adapter {
    /**
     * Extra pixels added to the top margin of the first row and the bottom margin of the last row.
     * It defaults to 0 until the owner sets it.
     */
    public int edgeSpacing;
    /**
     * Overwritten on every bind with that row's right margin and reused for the other sides.
     */
    private int itemMargin = 0;
    private final Context context;
    private final int itemLayoutId;
    private List<Appointment> schedules = new ArrayList<>();

    public ScheduleAdapter(Context context, int itemLayoutId) {
        this.context = context;
        this.itemLayoutId = itemLayoutId;
    }

    @Override
    public int getItemCount() {
        return schedules.size();
    }

    public ScheduleViewHolder createHolder(ViewGroup parent, int viewType) {
        // Passing false leaves attaching to RecyclerView while still applying the parent's layout
        // params.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(this.itemLayoutId, parent, false);
        return new ScheduleViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only ScheduleViewHolder instances are ever created (view type 0 only), so this cast
        // holds.
        this.onBindViewHolder((ScheduleViewHolder) holder, position);
    }

    public void setSchedules(List<Appointment> schedules) {
        // Keeps the caller's list itself, so later changes to it appear on the next bind. A null
        // list would make getItemCount throw.
        this.schedules = schedules;
    }

    public void onBindViewHolder(ScheduleViewHolder holder, int position) {
        Appointment schedule = schedules.get(position);

        holder.setIsRecyclable(true);
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
        // For example, rightMargin 8 with edgeSpacing 16 gives the first row top 24, right 8,
        // bottom 8 and left 0. Margins are reset on every bind so recycled rows lose old spacing.
        // With a single item only the top spacing applies, because position 0 is checked first.
        itemMargin = layoutParams.rightMargin;

        // extra spacing above the first item and below the last one
        if (position == 0) {
            layoutParams.setMargins(0, itemMargin + edgeSpacing, itemMargin, itemMargin);
        } else if (position == schedules.size() - 1) {
            layoutParams.setMargins(0, 0, itemMargin, itemMargin + edgeSpacing);
        } else {
            layoutParams.setMargins(0, 0, itemMargin, itemMargin);
        }
        holder.itemView.setLayoutParams(layoutParams);

        // Day and month names come out abbreviated in the context's configured locale.
        holder.dayOfWeek.setText(schedule.startDate.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, this.context.getResources().getConfiguration().locale));
        holder.dayOfMonth.setText(String.valueOf(schedule.startDate.get(Calendar.DAY_OF_MONTH)));
        holder.monthText.setText(schedule.startDate.getDisplayName(Calendar.MONTH, Calendar.SHORT, this.context.getResources().getConfiguration().locale));
        holder.userName.setText(schedule.formatStartTime() + " - " + schedule.userName);
        holder.serviceName.setText(schedule.serviceName);
        holder.durationText.setText(schedule.code + " / " + schedule.describeDuration());
        // Hidden by default so a recycled row does not keep the year of an earlier appointment. It
        // is shown again below only for status 0 outside the current year.
        holder.yearText.setVisibility(View.GONE);

        // status 0 shows the process/reject actions, any other status shows the status text
        holder.processLayout.setVisibility(schedule.status == 0 ? View.VISIBLE : View.GONE);
        holder.rejectLayout.setVisibility(schedule.status == 0 ? View.VISIBLE : View.GONE);

        holder.statusLayout.setVisibility(schedule.status != 0 ? View.VISIBLE : View.GONE);

        if (schedule.status == 0) {
            // Compared against the device's current year, so a pending appointment dated in any
            // other year shows that year.
            if (schedule.startDate.get(Calendar.YEAR) != Calendar.getInstance().get(Calendar.YEAR))
            {
                holder.yearText.setText(String.valueOf(schedule.startDate.get(Calendar.YEAR)));
                holder.yearText.setVisibility(View.VISIBLE);
            }
            // The tags carry the bound appointment, so whatever reads them on a click gets the
            // right item.
            holder.processLayout.setTag(schedule);
            holder.rejectLayout.setTag(schedule);
        }
        else if (schedule.status == 1) {
            // Status 1 and any status other than 0 or 2 show this same text.
            holder.statusText.setText("Atendida");
        }
        else if (schedule.status == 2) {
            holder.statusText.setText("Cancelada");
        }else
            holder.statusText.setText("Atendida");

    }

    @Override
    public int getItemViewType(int position) {
        // There is a single view type, which onBindViewHolder's cast relies on.
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return this.createHolder(parent, viewType);
    }
}

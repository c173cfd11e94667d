/*
 * Shows the owner's appointments in a RecyclerView and lets the owner process or cancel each one
 * with a rating. LoadSchedulesTask fetches the list in the background through OwnerRepository and
 * hands it to ScheduleAdapter; swipe-to-refresh and the first layout pass both start it through
 * onRefresh. processSchedule and cancelSchedule store the tapped Appointment, its status and the
 * dialog's rating bar in fields, which confirmSchedule and hideScheduleDialog then read. Because
 * of this, those two must only run after one of the dialogs has been opened. SaveScheduleTask
 * sends the appointment and, on success, replaces the adapter's list with the returned one.
 */
package xyz.telvotec.services.owners.Activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

import xyz.telvotec.services.core.util.ScrollListener;
import xyz.telvotec.services.model.Appointment;
import xyz.telvotec.services.owners.R;
import xyz.telvotec.services.owners.adapters.ScheduleAdapter;
import xyz.telvotec.services.owners.data.OwnerRepository;
import xyz.telvotec.services.owners.base.BaseActivity;

public class MainActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    private Toolbar toolbar;
    private ScheduleAdapter scheduleAdapter;
    private RecyclerView pendingServicesList;
    private SwipeRefreshLayout swipeContainer;
    private RatingBar serviceRatingBar;
    /**
     * Set from the tapped view's tag and read both by confirmSchedule and by SaveScheduleTask on
     * its background thread.
     */
    private Appointment selectedService;
    private AlertDialog scheduleDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContent(R.layout.activity_main);

        try {
            //advertising
            AdView mAdView = findViewById(R.id.adView);
            final AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    try {
                        findViewById(R.id.adContainer).setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                    }
                }
            });
            mAdView.loadAd(adRequest);
        } catch (Exception e) {
        }

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        swipeContainer = findViewById(R.id.swipe_container);
        swipeContainer.setOnRefreshListener(this);
        // The posted runnable runs after onCreate returns and the toolbar has been measured, so
        // its height is known and scheduleAdapter, created below, already exists.
        toolbar.post(new Runnable() {
            @Override
            public void run() {
                swipeContainer.setRefreshing(true);
                // The toolbar height becomes the list's edge spacing so the first rows are not
                // hidden under the toolbar that overlays them.
                scheduleAdapter.edgeSpacing = toolbar.getMeasuredHeight();
                onRefresh();
            }
        });

        scheduleAdapter = new ScheduleAdapter(this, R.layout.viewpager_owner_schedule);
        pendingServicesList = findViewById(R.id.pending_services);
        pendingServicesList.setAdapter(scheduleAdapter);

        LinearLayoutManager llm = new LinearLayoutManager(this);
        pendingServicesList.setLayoutManager(llm);
        // Moves the toolbar up by the scrolled amount; a translation of 40 puts it at -40, sliding
        // it out of view as the list scrolls.
        pendingServicesList.setOnScrollListener(new ScrollListener(this) {
            @Override
            public void onMoved(int translation) {
                toolbar.setTranslationY(-translation);
            }
        });
    }

    @Override
    public void onRefresh() {
        try {
            swipeContainer.setRefreshing(true);
            showLoading(R.string.loading_schedule);
            new LoadSchedulesTask().execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void processSchedule(View v) {

        LayoutInflater layoutInflater = LayoutInflater.from(this);
        AlertDialog.Builder scheduleBuilder = new AlertDialog.Builder(this);
        View scheduleView = layoutInflater.inflate(R.layout.dialog_confirm_service, null, false);
        // The tapped view's tag carries its Appointment. Status 1 is written to it when the dialog
        // opens, before the owner confirms.
        selectedService = (Appointment) v.getTag();
        selectedService.status = 1;
        // The rating bar is kept in a field because confirmSchedule reads the rating after this
        // method has returned.
        serviceRatingBar = scheduleView.findViewById(R.id.ownerschedule_service_rate);
        ((TextView) scheduleView.findViewById(R.id.txtUserName)).setText("Como calificas a " + selectedService.userName + "?");

        scheduleDialog = scheduleBuilder
                .setView(scheduleView)
                .setCancelable(true)
                .show();
    }

    /**
     * Uses the same dialog layout as processSchedule but sets status 2 and changes the title to a
     * cancel prompt.
     */
    public void cancelSchedule(View v) {

        LayoutInflater layoutInflater = LayoutInflater.from(this);
        AlertDialog.Builder scheduleBuilder = new AlertDialog.Builder(this);
        View scheduleView = layoutInflater.inflate(R.layout.dialog_confirm_service, null, false);
        selectedService = (Appointment) v.getTag();
        selectedService.status = 2;
        serviceRatingBar = scheduleView.findViewById(R.id.ownerschedule_service_rate);
        ((TextView) scheduleView.findViewById(R.id.txtUserName)).setText("Como calificas a " + selectedService.userName + "?");
        ((TextView) scheduleView.findViewById(R.id.txtTitle)).setText("Cancelar Servicio?");

        scheduleDialog = scheduleBuilder
                .setView(scheduleView)
                .setCancelable(true)
                .show();
    }

    public void confirmSchedule(View v) {
        // Each process or cancel call builds a new dialog, so the old one is dismissed here.
        scheduleDialog.dismiss();
        // The rating comes from whichever dialog was opened last, the process one or the cancel
        // one.
        selectedService.ownerRate = serviceRatingBar.getRating();
        showLoading(R.string.saving_schedule);
        new SaveScheduleTask().execute();
    }

    public void hideScheduleDialog(View v) {
        scheduleDialog.dismiss();
    }

    /**
     * Sends selectedService to the server and gets back the updated list of appointments.
     */
    private class SaveScheduleTask extends AsyncTask<Void, Void, List<Appointment>> {

        @Override
        protected List<Appointment> doInBackground(Void... params) {
            return OwnerRepository.getInstance(MainActivity.this).processSchedule(selectedService);
        }

        @Override
        protected void onPostExecute(List<Appointment> result) {
            hideProgress();
            // Success means a non-null, non-empty list; null or empty shows save_error and leaves
            // the current list in place.
            showAlert(result != null && result.size() > 0 ? R.string.schedule_updated : R.string.save_error);
            if (result != null && result.size() > 0) {
                scheduleAdapter.setSchedules(result);
                scheduleAdapter.notifyDataSetChanged();
            }
        }
    }


    /**
     * Fetches the full schedule in the background for the adapter.
     */
    private class LoadSchedulesTask extends AsyncTask<Void, Void, List<Appointment>> {

        @Override
        protected List<Appointment> doInBackground(Void... params) {
            List<Appointment> schedules;
            try {
                schedules = OwnerRepository.getInstance(MainActivity.this).fetchSchedules();
            } catch (Exception e) {
                e.printStackTrace();
                schedules = new ArrayList<Appointment>();
            }
            return schedules;
        }

        @Override
        protected void onPostExecute(List<Appointment> result) {
            // Replaces the adapter's data, then ends both the loading view and the swipe spinner
            // started by onRefresh.
            scheduleAdapter.setSchedules(result);
            scheduleAdapter.notifyDataSetChanged();
            hideProgress();
            swipeContainer.setRefreshing(false);
        }
    }
}

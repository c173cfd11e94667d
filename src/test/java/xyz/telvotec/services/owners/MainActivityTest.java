/*
 * Checks the owner's schedule screen: how appointments are listed, and what attending or
 * cancelling one sends to the test server. Each test calls openSchedule first; it fills main and
 * list and waits for the refresh spinner to stop. Rows are found by the appointment code in their
 * text, and actions are tapped on that row. Results are checked both on screen and by querying the
 * server directly through ApiClient. Stopping the server covers the failure paths.
 */
package xyz.telvotec.services.owners;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.RatingBar;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.List;

import xyz.telvotec.services.core.util.ApiClient;
import xyz.telvotec.services.owners.Activities.MainActivity;

public class MainActivityTest extends AppTestBase {

    /**
     * Set by openSchedule and read by the row helpers; both fields stay null until it runs.
     */
    private MainActivity main;
    private RecyclerView list;

    private void openSchedule() {
        signIn();
        main = launch(MainActivity.class, new Intent(app, MainActivity.class));
        list = main.findViewById(R.id.pending_services);
        SwipeRefreshLayout refresh = main.findViewById(R.id.swipe_container);
        // The list is read only after refreshing ends, which also happens when the load fails.
        waitFor(() -> !refresh.isRefreshing());
    }

    /**
     * Returns the index of the first row whose text contains the code; a code that is in no row
     * fails with all row texts in the message.
     */
    private int rowOf(String code) {
        List<String> rows = rows(list);
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).contains(code)) {
                return i;
            }
        }
        throw new AssertionError(code + " not in " + rows);
    }

    /** Taps an action of the appointment's row and returns the dialog it opens. */
    private AlertDialog tap(String code, int action) {
        // The row's index in rows(list) is used as the child index, so the row must be among the
        // laid-out children.
        list.getChildAt(rowOf(code)).findViewById(action).performClick();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private JSONObject serverAppointment(String id) throws Exception {
        // Reads the schedule from the server rather than from the screen, and returns the entry
        // whose "id" string matches.
        JSONArray data = ApiClient.getInstance(app).request(settings().getScheduleUrl(), new HashMap<>())
                .getJSONArray("Data");
        for (int i = 0; i < data.length(); i++) {
            if (data.getJSONObject(i).getString("id").equals(id)) {
                return data.getJSONObject(i);
            }
        }
        throw new AssertionError(id);
    }

    private int salesThisMonth() throws Exception {
        HashMap<String, String> params = new HashMap<>();
        // "service_dayly" is the report action sent as it stands; the number of Data entries it
        // returns is taken as the month's sale count.
        params.put("action", "service_dayly");
        return ApiClient.getInstance(app).post(settings().getUrl("REPORT_SERVICE_DEFAULT"), params)
                .getJSONArray("Data").length();
    }

    @Test
    public void listShowsEachAppointmentWithItsActionsOrStatus() {
        openSchedule();
        List<String> rows = rows(list);
        // Five appointments in three states: attended and cancelled rows end in their status,
        // while pending rows end in the Atender and Cancelar actions.
        assertEquals(5, rows.size());
        assertTrue(rows.get(rowOf("D8Q4")).endsWith(
                "11:00 am  - Carlos Pérez | Afeitado clásico | D8Q4 / 10 Mil / 1 Hora | Atendida"));
        assertTrue(rows.get(rowOf("E2R6")).endsWith("Limpieza facial | E2R6 / 45 Mil / 1 Hora | Cancelada"));
        assertTrue(rows.get(rowOf("B3M9")).endsWith(
                "3:00 pm  - María Ruiz | Masaje relajante | B3M9 / 60 Mil / 2 Horas | Atender | Cancelar"));
        // the toolbar's height is extra spacing above the first row and below the last
        int toolbar = ((Toolbar) main.findViewById(R.id.toolbar)).getMeasuredHeight();
        assertTrue(toolbar > 0);
        // With five rows, child 0 is the first and child 4 the last; each outer margin is 8 plus
        // the toolbar height, so a 56-pixel toolbar gives 64.
        assertEquals(8 + toolbar, ((RecyclerView.LayoutParams) list.getChildAt(0).getLayoutParams()).topMargin);
        assertEquals(8 + toolbar, ((RecyclerView.LayoutParams) list.getChildAt(4).getLayoutParams()).bottomMargin);
    }

    @Test
    public void attendingSendsTheRatingRecordsTheSaleAndShowsTheUpdatedList() throws Exception {
        openSchedule();
        int sales = salesThisMonth();
        AlertDialog dialog = tap("C5P1", R.id.ownerschedule_process);
        assertEquals("Como calificas a María Ruiz?",
                ((TextView) dialog.findViewById(R.id.txtUserName)).getText().toString());
        ((RatingBar) dialog.findViewById(R.id.ownerschedule_service_rate)).setRating(4);
        // After the rating is set to 4, Confirm sends it. The row flips to Atendida and the
        // schedule_updated alert shows. The server then holds Estado 1 and OwnerRate 4.0 for
        // appointment 32, the one shown as C5P1.
        withText(dialog.getWindow().getDecorView(), "Confirmar").performClick();
        waitFor(() -> rows(list).get(rowOf("C5P1")).endsWith("Atendida"));
        assertEquals(main.getString(R.string.schedule_updated), awaitAlert());
        JSONObject attended = serverAppointment("32");
        assertEquals(1, attended.getInt("Estado"));
        assertEquals(4.0, attended.getDouble("OwnerRate"), 0);
        // Attending also adds exactly one sale to the month's report.
        assertEquals(sales + 1, salesThisMonth());
    }

    @Test
    public void cancellingSendsStatusTwoAndClosingTheDialogSendsNothing() throws Exception {
        openSchedule();
        AlertDialog dialog = tap("A7K2", R.id.ownerschedule_reject);
        assertEquals("Cancelar Servicio?", ((TextView) dialog.findViewById(R.id.txtTitle)).getText().toString());
        // Volver closes the dialog without a request, so the server status stays 0; only Confirm
        // sets it to 2.
        withText(dialog.getWindow().getDecorView(), "Volver").performClick();
        assertFalse(dialog.isShowing());
        assertEquals(0, serverAppointment("30").getInt("Estado"));

        dialog = tap("A7K2", R.id.ownerschedule_reject);
        withText(dialog.getWindow().getDecorView(), "Confirmar").performClick();
        waitFor(() -> rows(list).get(rowOf("A7K2")).endsWith("Cancelada"));
        assertEquals(2, serverAppointment("30").getInt("Estado"));
    }

    @Test
    public void confirmingWithTheServerDownShowsTheErrorAndKeepsTheList() {
        openSchedule();
        List<String> before = rows(list);
        // Stopping the server after the list has loaded makes only the confirm fail: the
        // save_error alert shows and the row texts still equal the ones read before.
        server.stop();
        AlertDialog dialog = tap("C5P1", R.id.ownerschedule_process);
        withText(dialog.getWindow().getDecorView(), "Confirmar").performClick();
        assertEquals(main.getString(R.string.save_error), awaitAlert());
        assertEquals(before, rows(list));
    }

    @Test
    public void aFailedLoadShowsAnEmptyListAndStopsRefreshing() {
        // Stopping the server before opening makes the load fail; openSchedule still returns
        // because refreshing stops, and the adapter holds no items.
        server.stop();
        openSchedule();
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void toolbarFollowsTheListWithinTheActionBarHeight() {
        openSchedule();
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        // The list is measured and laid out at 320 by 200 so it has a viewport and can scroll.
        list.measure(android.view.View.MeasureSpec.makeMeasureSpec(320, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(200, android.view.View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 200);
        list.scrollBy(0, 30);
        // The toolbar moves up by the scrolled distance, so 30 gives -30 within 1. It never goes
        // past -56, even after a further 400, and scrolling back 1000 returns it to 0.
        assertEquals(-30, toolbar.getTranslationY(), 1);
        list.scrollBy(0, 400);
        assertEquals(-56, toolbar.getTranslationY(), 0);
        list.scrollBy(0, -1000);
        assertEquals(0, toolbar.getTranslationY(), 0);
    }
}

/*
 * Checks the owner's report screens, opened from the schedule screen's drawer, against totals
 * computed directly from the test server's report data. Each test drives the balance, most-sold or
 * per-service screen through openReport and reads a chart once its view becomes visible. Expected
 * values come from salesByService, which groups the server's sales by service so labels and sums
 * can be compared map to map. Some tests change data on the server and call onRefresh to check
 * that the charts reload.
 */
package xyz.telvotec.services.owners;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import xyz.telvotec.services.core.util.ApiClient;
import xyz.telvotec.services.model.ServiceKeys;
import xyz.telvotec.services.owners.Activities.BusinessReports.BalanceGeneral;
import xyz.telvotec.services.owners.Activities.BusinessReports.MostSoldActivity;
import xyz.telvotec.services.owners.Activities.MainActivity;
import xyz.telvotec.services.owners.Activities.ServiceReports.CurrentMonthActivity;
import xyz.telvotec.services.reports.ChartMarkerView;

public class ReportTest extends AppTestBase {

    /** Opens a report from the drawer of the schedule screen. */
    private Activity openReport(int... menuEntries) {
        // The menu entries are clicked in order on one MainActivity, and the activity returned by
        // follow is what the tests treat as the report.
        MainActivity main = launch(MainActivity.class, new Intent(app, MainActivity.class));
        for (int entry : menuEntries) {
            main.findViewById(entry).performClick();
        }
        return follow(main);
    }

    private static <T extends View> T drawn(Activity report, int chart) {
        T view = report.findViewById(chart);
        // A chart is read only once it becomes VISIBLE, which the tests take as its data being
        // drawn.
        waitFor(() -> view.getVisibility() == View.VISIBLE);
        return view;
    }

    /** The server's sales of the report action, summed by "name ( id )". */
    private Map<String, Float> salesByService(String action) throws Exception {
        HashMap<String, String> params = new HashMap<>();
        params.put("action", action);
        JSONArray data = ApiClient.getInstance(app).post(settings().getUrl("REPORT_SERVICE_DEFAULT"), params)
                .getJSONArray("Data");
        // The TreeMap keeps the keys sorted, so maps compare equal regardless of arrival order.
        // merge adds each Valor to its key's sum, so sales of 15000 and 10000 for one service give
        // a single entry of 25000.
        Map<String, Float> sums = new TreeMap<>();
        for (int i = 0; i < data.length(); i++) {
            JSONObject sale = data.getJSONObject(i);
            sums.merge(sale.getString("ServiceName") + " ( " + sale.getString("ServiceId") + " )",
                    (float) sale.getDouble("Valor"), Float::sum);
        }
        return sums;
    }

    private static float total(Map<String, Float> sums) {
        // The values are summed as doubles, then narrowed to float to match the chart values.
        return (float) sums.values().stream().mapToDouble(Float::doubleValue).sum();
    }

    private static Entry bar(BarChart chart, int index) {
        // Returns the entry at the given index from the chart's first data set.
        return chart.getData().getDataSetByIndex(0).getEntryForIndex(index);
    }

    @Test
    public void balanceSumsTheMonthsSalesIntoOneIncomeBar() throws Exception {
        signIn();
        // The expected income is every sale from the daily report action added together; the
        // balance screen must show it as one bar at x 0, labelled Ingresos.
        float total = total(salesByService(ServiceKeys.dailyKey));
        Activity report = openReport(R.id.menu_balance);
        assertTrue(report instanceof BalanceGeneral);
        BarChart chart = drawn(report, R.id.mBarChart);
        assertEquals("Balance General", text(report, R.id.main_title));
        assertEquals(1, chart.getData().getDataSetByIndex(0).getEntryCount());
        assertEquals(total, bar(chart, 0).getY(), 0);
        assertEquals("Ingresos", chart.getXAxis().getValueFormatter().getFormattedValue(0, chart.getXAxis()));
        // The ad container must stay GONE on this screen.
        assertEquals(View.GONE, report.findViewById(R.id.adContainer).getVisibility());
    }

    @Test
    public void balanceWithNoSalesDrawsOneEmptyBar() {
        // The key is written straight into settings, without signIn, so the report opens for an
        // account with no sales; the balance must still draw one bar, at 0.
        settings().put("API_KEY", "carlos-demo-key");
        BarChart chart = drawn(openReport(R.id.menu_balance), R.id.mBarChart);
        assertEquals(1, chart.getData().getDataSetByIndex(0).getEntryCount());
        assertEquals(0, bar(chart, 0).getY(), 0);
    }

    @Test
    public void mostSoldGroupsSalesByServiceIntoPieLineAndBar() throws Exception {
        signIn();
        Map<String, Float> sums = salesByService(ServiceKeys.dailyKey);
        Activity report = openReport(R.id.menu_report_business_most_sold);
        assertTrue(report instanceof MostSoldActivity);
        PieChart pie = drawn(report, R.id.mPieChart);
        LineChart line = drawn(report, R.id.mLineChart);
        BarChart bars = drawn(report, R.id.mBarChart);

        // Slices are keyed by label, so the comparison does not depend on slice order.
        Map<String, Float> slices = new TreeMap<>();
        for (PieEntry slice : pie.getData().getDataSetByIndex(0).getValues()) {
            slices.put(slice.getLabel(), slice.getValue());
        }
        Map<String, Float> expected = new TreeMap<>();
        // Pie labels drop the id: each key is cut before " (", so "Corte ( 20 )" becomes "Corte".
        // Line series, by contrast, keep the full name-and-id key.
        sums.forEach((key, sum) -> expected.put(key.substring(0, key.indexOf(" (")), sum));
        assertEquals(expected, slices);

        TreeSet<String> series = new TreeSet<>();
        for (ILineDataSet set : line.getData().getDataSets()) {
            series.add(set.getLabel());
        }
        assertEquals(sums.keySet(), series);
        // The first point of the first line has an x that must format as the current month's long
        // name in the activity's locale.
        Calendar now = Calendar.getInstance();
        assertEquals(now.getDisplayName(Calendar.MONTH, Calendar.LONG, report.getResources().getConfiguration().locale),
                line.getXAxis().getValueFormatter().getFormattedValue(
                        line.getData().getDataSetByIndex(0).getEntryForIndex(0).getX(), line.getXAxis()));

        // the owner renames a service, then pulls to refresh: the bars carry the new name
        HashMap<String, Object> rename = new HashMap<>();
        // Saving service 20 under a new name changes the name the server reports for its sales, so
        // the refreshed charts must carry "Corte clásico".
        rename.put("Id", "20");
        rename.put("OwnerId", "10");
        rename.put("Nombre", "Corte clásico");
        rename.put("Valor", 15000);
        rename.put("Duracion", 1);
        rename.put("PublishStatus", 1);
        ApiClient.getInstance(app).post(settings().getUrl("SERVICE_SAVE_URL"), rename);
        expected.clear();
        salesByService(ServiceKeys.dailyKey).forEach((key, sum) -> expected.put(key.substring(0, key.indexOf(" (")), sum));
        assertTrue(expected.containsKey("Corte clásico"));
        // The old data object is kept so the wait can tell, by identity, when the refresh has
        // replaced it.
        Object drawn = pie.getData();
        ((MostSoldActivity) report).onRefresh();
        waitFor(() -> pie.getData() != drawn);
        // After the refresh the pie must have one slice per service name, and its slice values
        // must add up to the server's total.
        assertEquals(expected.size(), pie.getData().getDataSetByIndex(0).getEntryCount());
        assertEquals(total(expected), pie.getData().getDataSetByIndex(0).getValues().stream()
                .map(PieEntry::getValue).reduce(0f, Float::sum), 0);

        IBarDataSet set = bars.getData().getDataSetByIndex(0);
        TreeMap<String, Float> barsByLabel = new TreeMap<>();
        // Each bar index is turned into its x-axis label, so the bars map label to value and must
        // equal the renamed expectations.
        for (int i = 0; i < set.getEntryCount(); i++) {
            barsByLabel.put(bars.getXAxis().getValueFormatter().getFormattedValue(i, bars.getXAxis()),
                    set.getEntryForIndex(i).getY());
        }
        assertEquals(expected, barsByLabel);
    }

    @Test
    public void byServicesDrawsThisMonthAsBarsAndTheHistoryAsLinesWithMonthNames() throws Exception {
        signIn();
        Activity daily = openReport(R.id.submenu_reports_by_services_daily);
        assertTrue(daily instanceof CurrentMonthActivity);
        BarChart bars = drawn(daily, R.id.mBarChart);
        assertEquals("Mes actual por Servicios", text(daily, R.id.main_title));
        // The daily screen must draw one bar per distinct service in the daily action's data.
        assertEquals(salesByService(ServiceKeys.dailyKey).size(), bars.getData().getDataSetByIndex(0).getEntryCount());

        Activity monthly = openReport(R.id.submenu_reports_by_services_monthly);
        LineChart line = drawn(monthly, R.id.mLineChart);
        assertEquals("Historico por Servicios", text(monthly, R.id.main_title));
        // The monthly screen must draw one line per distinct name-and-id key in the monthly
        // action's data.
        assertEquals(salesByService(ServiceKeys.monthlyKey).keySet().size(), line.getData().getDataSetCount());
        Calendar now = Calendar.getInstance();
        // X values are year*100 plus the 1-based month, minus 0.5; Calendar.MONTH counts from 0,
        // hence the +1. March 2025 gives 202500 + 2 + 1 - 0.5 = 202502.5.
        float thisMonth = now.get(Calendar.YEAR) * 100 + now.get(Calendar.MONTH) + 1 - 0.5f;
        assertEquals(now.getDisplayName(Calendar.MONTH, Calendar.LONG, monthly.getResources().getConfiguration().locale),
                line.getXAxis().getValueFormatter().getFormattedValue(thisMonth, line.getXAxis()));
        // made on a 31st, the formatter still names February for February
        IAxisValueFormatter formatter = line.getXAxis().getValueFormatter();
        // Reflection reaches the formatter's private calendar and dates it January 31, 2025. A
        // lenient Calendar on the 31st that only has its month set to February rolls into March,
        // so 202501.5 must still read as February 2025.
        java.lang.reflect.Field calendar = formatter.getClass().getDeclaredField("calendar");
        calendar.setAccessible(true);
        ((Calendar) calendar.get(formatter)).set(2025, Calendar.JANUARY, 31);
        assertEquals(new DateFormatSymbols(monthly.getResources().getConfiguration().locale).getMonths()[Calendar.FEBRUARY]
                + " - 2025", formatter.getFormattedValue(202502 - 0.5f, line.getXAxis()));
        boolean hasThisMonth = false;
        for (ILineDataSet set : line.getData().getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                // The comparison is exact, so some entry of some line must sit at precisely
                // thisMonth.
                hasThisMonth |= set.getEntryForIndex(i).getX() == thisMonth;
            }
        }
        assertTrue(hasThisMonth);
    }

    @Test
    public void refreshReloadsTheReportAndTheMarkerShowsTheValue() throws Exception {
        signIn();
        BalanceGeneral report = (BalanceGeneral) openReport(R.id.menu_balance);
        BarChart chart = drawn(report, R.id.mBarChart);
        float before = bar(chart, 0).getY();
        HashMap<String, Object> attend = new HashMap<>();
        // Confirming appointment 32 as attended, directly on the server, adds its 15000 to the
        // income, which the wait after onRefresh expects.
        attend.put("ScheduleId", "32");
        attend.put("OwnerRate", 5);
        attend.put("Estado", 1);
        ApiClient.getInstance(app).request(settings().getUrl("OWNER_CONFIRM_SCHEDULE_URL"), attend);
        report.onRefresh();
        waitFor(() -> bar(chart, 0).getY() == before + 15000);

        ChartMarkerView marker = (ChartMarkerView) chart.getMarker();
        marker.a(new Entry(0, 25000), null);
        // The expected text puts a space after the $ sign and groups thousands with a dot, so
        // 25000 reads "$ 25.000".
        assertEquals("$ 25.000", ((TextView) marker.findViewById(R.id.tvContent)).getText().toString());
    }
}

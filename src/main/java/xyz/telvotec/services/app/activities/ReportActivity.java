/*
 * Shows transactions grouped by service as one of three charts: a pie chart or a bar chart of each
 * service's total, or one line series per service plotted over its dates. A swipe refresh shows a
 * loading dialog and starts an ItemsLoadTask with serviceKeys and reportCallback. showChart then
 * picks a chart view by type, fills it from entriesByService and hides that dialog. The bar
 * chart's axis labels come from barLabels, which showChart refills in bar order, and the line
 * chart's x values become month names through monthFormatter. onCreate also requests a banner ad
 * and reveals its container once an ad loads.
 */
package xyz.telvotec.services.app.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.http.HttpResponseCache;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.github.mikephil.charting.utils.MPPointF;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import xyz.telvotec.services.core.AppResources;
import xyz.telvotec.services.core.util.ApiUrls;
import xyz.telvotec.services.task.ItemsLoadTask;
import xyz.telvotec.services.model.ServiceKeys;
import xyz.telvotec.services.model.Transaction;
import xyz.telvotec.services.reports.ChartMarkerView;

public class ReportActivity extends AppCompatActivity
        implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Stateless, so a single static instance can serve any dialog without holding an activity.
     */
    private static final DialogInterface.OnClickListener dismissListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface di, int which) {
            di.dismiss();
        }
    };

    /**
     * Assigned in onCreate; onRefresh needs it, so a refresh can only follow onCreate.
     */
    private SwipeRefreshLayout swipeRefresh;
    protected NavigationView navigationView;
    protected DrawerLayout drawerLayout;
    private Toolbar toolbar;
    private AlertDialog alertDialog;
    private ProgressDialog progressDialog;
    protected ServiceKeys serviceKeys;
    /**
     * Read by each chart branch of showChart; one key yields one pie slice, one bar, or one line
     * series named by that key.
     */
    protected HashMap<String, List<Transaction>> entriesByService;

    /**
     * Created here rather than in onCreate, so both exist before any lifecycle callback or task
     * touches them.
     */
    public ReportActivity() {
        serviceKeys = new ServiceKeys();
        entriesByService = new HashMap<>();
    }

    @Override
    public void onRefresh() {
        // Refreshing is turned off right away, so the modal progress dialog is the only wait
        // indicator until showChart hides it.
        showLoading(AppResources.Strings.loading_report_data);
        swipeRefresh.setRefreshing(false);

        // The keys are handed to the task as its execute parameter.
        new ItemsLoadTask(this, reportCallback).execute(serviceKeys);
    }

    /**
     * Starts as null; onRefresh hands whatever value this holds at that moment to each new
     * ItemsLoadTask.
     */
    protected ItemsLoadTask.Callback reportCallback
            = null;

    private void setupPieChart(PieChart chart, String legendText) {
        final ArrayList<PieEntry> entries = new ArrayList<>();

        // Each slice takes the service name from the list's last item and the sum of its amounts.
        // Services whose total is zero or negative, including empty lists, get no slice. Example:
        // amounts 10 and 5 give one slice of 15.
        for (String code : entriesByService.keySet()) {
            Transaction sum = new Transaction();
            for (Transaction item : entriesByService.get(code)) {
                sum.serviceName = item.serviceName;
                sum.amount += item.amount;
            }

            if (sum.amount > 0)
                entries.add(new PieEntry(sum.amount, sum.serviceName));
        }

        // The legend label is the title passed to showChart; slices show percentages because
        // showChart enables percent values before calling here.
        PieDataSet dataSet = new PieDataSet(entries, legendText);
        dataSet.b(false);
        dataSet.c(3f);
        dataSet.setIconsOffset(new MPPointF(0f, 40f));
        dataSet.d(5f);

        // add a lot of colors
        ArrayList<Integer> colors = new ArrayList<>();
        for (int c : ColorTemplate.e) colors.add(c);
        for (int c : ColorTemplate.b) colors.add(c);
        for (int c : ColorTemplate.d) colors.add(c);
        for (int c : ColorTemplate.a) colors.add(c);
        for (int c : ColorTemplate.c) colors.add(c);
        colors.add(ColorTemplate.getHoloBlue());

        dataSet.a(colors);

        PieData data = new PieData(dataSet);

        data.a(new PercentFormatter());
        data.b(11f);

        data.b(Color.WHITE);

        // setData replaces any data from an earlier call, so a repeated showChart rebuilds the
        // slices from scratch.
        chart.setData(data);

        // undo all highlights
        chart.a(null);
        chart.invalidate();
    }

    protected void showLoading(int messageResId) {
        showProgress(getString(messageResId), null, false);
    }

    /**
     * Type 0 is a pie chart, 1 a bar chart and 2 a line chart. Any other type only sets the title
     * and hides the progress dialog. The title also becomes the pie data set's label.
     */
    protected void showChart(int type, String title) {
        setTitleText(title);
        if(type == 0) {
            PieChart chart = findViewById(AppResources.Ids.mPieChart);
            chart.setVisibility(View.VISIBLE);

            chart.setUsePercentValues(true);
            chart.getDescription().e(false);
            chart.c(5, 10, 5, 5);

            // MPAndroidChart takes a coefficient in the range from 0 up to 1; at 0.95 a flung pie
            // keeps spinning and slows gradually.
            chart.setDragDecelerationFrictionCoef(0.95f);

            chart.setDrawHoleEnabled(true);
            chart.setHoleColor(Color.WHITE);

            chart.setTransparentCircleColor(Color.WHITE);
            // Alpha is out of 255, so 110 leaves the ring around the hole semi-transparent.
            chart.setTransparentCircleAlpha(110);

            // Both radii are percentages of the pie radius, so the 30 percent ring shows just
            // outside the 20 percent hole.
            chart.setHoleRadius(20f);
            chart.setTransparentCircleRadius(30f);

            chart.setDrawCenterText(false);

            chart.setRotationAngle(0);
            // enable rotation of the chart by touch
            chart.setRotationEnabled(true);
            chart.setHighlightPerTapEnabled(true);

            setupPieChart(chart, title);

            // The easing is picked uniformly at random from every EasingOption on each call, so
            // repeated displays animate differently.
            chart.a(1400,
                    Easing.EasingOption.values()[(new Random())
                            .nextInt(Easing.EasingOption.values().length)]);

            Legend chartLegend = chart.getLegend();
            chartLegend.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
            chartLegend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
            chartLegend.setOrientation(Legend.LegendOrientation.VERTICAL);
            chartLegend.a(false);
            chartLegend.b(7f);
            chartLegend.c(0f);
            chartLegend.e(0f);

            chart.setEntryLabelColor(Color.WHITE);
            chart.setEntryLabelTextSize(12f);
        } else if(type == 1) {
            BarChart chart = findViewById(AppResources.Ids.mBarChart);
            chart.setVisibility(View.VISIBLE);

            chart.setDrawBarShadow(false);
            chart.setDrawValueAboveBar(true);

            chart.getDescription().e(false);

            // if more than 60 entries are displayed in the chart, no values will be
            // drawn
            chart.setMaxVisibleValueCount(60);

            // scaling can now only be done on x- and y-axis separately
            chart.setPinchZoom(false);

            chart.setDrawGridBackground(false);

            XAxis xAxis = chart.getXAxis();
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis.a(false);
            xAxis.a(1f);
            xAxis.a(7);
            // labelFormatter turns each bar's x index into the service name stored at that index
            // of barLabels.
            xAxis.setValueFormatter(labelFormatter);

            YAxis leftAxis = chart.getAxisLeft();
            leftAxis.a(8, false);
            leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
            leftAxis.g(15f);
            leftAxis.b(0f);

            YAxis rightAxis = chart.getAxisRight();
            rightAxis.a(false);
            rightAxis.a(8, false);
            rightAxis.g(15f);
            rightAxis.b(0f);

            Legend legend = chart.getLegend();
            legend.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
            legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
            legend.setOrientation(Legend.LegendOrientation.HORIZONTAL);
            legend.a(false);
            legend.setForm(Legend.LegendForm.SQUARE);
            legend.a(9f);
            legend.f(11f);
            legend.b(4f);
            legend.e(false);

            ChartMarkerView mv = new ChartMarkerView(
                    this, AppResources.Layouts.report_custom_marker_view_layout);

            mv.setChartView(chart); // For bounds control
            chart.setMarker(mv);

            ArrayList<BarEntry> dataValues = new ArrayList<>();

            int i = 0;
            Transaction sum;
            // Bars take x = 0, 1, 2… in HashMap key order, which is not fixed between runs. Each
            // group's label is appended to barLabels, emptied first, in the same pass as its bar.
            // Example: group totals 40 and 25 give BarEntry(0, 40) and BarEntry(1, 25).
            barLabels.clear();
            for (String key : entriesByService.keySet()) {
                sum = new Transaction();
                for (Transaction item : entriesByService.get(key)) {
                    sum.serviceName = item.serviceName;
                    sum.amount += item.amount;
                }

                barLabels.add(sum.serviceName);
                dataValues.add(new BarEntry(i, sum.amount));
                i++;
            }

            // The path depends on whether the chart already holds BarData from an earlier call. On
            // the first display getData is null, so a new data set is always built.
            if (chart.getData() != null &&
                    ((BarData) chart.getData()).d() > 0) {
                BarDataSet set
                        = ((BarDataSet) ((BarData)
                        chart.getData()).a(0));

                set.b(dataValues);
                ((BarData) chart.getData()).b();

                chart.h();
            } else {
                BarDataSet set = new BarDataSet(dataValues, "Mes Actual");
                set.b(false);

                set.a(ColorTemplate.f);

                ArrayList<IBarDataSet> dataSets = new ArrayList<>();
                dataSets.add(set);

                BarData barData = new BarData(dataSets);
                barData.b(10f);
                barData.a(0.9f);

                chart.setData(barData);
            }
        } else if(type == 2) {
            LineChart chart = findViewById(AppResources.Ids.mLineChart);
            chart.setVisibility(View.VISIBLE);

            chart.getDescription().e(false);

            // enable touch gestures
            chart.setTouchEnabled(true);

            chart.setDragDecelerationFrictionCoef(0.9f);

            // enable scaling and dragging
            chart.setDragEnabled(true);
            chart.setScaleEnabled(true);
            chart.setDrawGridBackground(false);
            chart.setHighlightPerDragEnabled(true);

            // set an alternative background color
            chart.setBackgroundColor(Color.TRANSPARENT);
            chart.b(0,0,0,0);

            ChartMarkerView mv = new ChartMarkerView(
                    this, AppResources.Layouts.report_custom_marker_view_layout);

            mv.setChartView(chart); // For bounds control
            chart.setMarker(mv);

            ArrayList<ILineDataSet> dataSets = new ArrayList<>();

            // A pool of palette colours. Each series below draws from it at random, so two
            // services can share a colour and colours change between displays.
            List<Integer> colors = new ArrayList<>();

            colors.addAll(ColorTemplate.createColors(ColorTemplate.d));
            colors.addAll(ColorTemplate.createColors(ColorTemplate.b));
            colors.addAll(ColorTemplate.createColors(ColorTemplate.a));
            colors.addAll(ColorTemplate.createColors(ColorTemplate.f));
            colors.addAll(ColorTemplate.createColors(ColorTemplate.e));
            colors.addAll(ColorTemplate.createColors(ColorTemplate.c));

            // Each transaction becomes a point with x = date − 0.5 and y = amount, in list order.
            // Example: a date of 123405 plots at x 123404.5, which monthFormatter labels as the
            // fifth month.
            for (String key : entriesByService.keySet()) {
                ArrayList<Entry> values = new ArrayList<>();
                for (Transaction item : entriesByService.get(key)) {
                    values.add(new Entry(
                            (float) (item.date - 0.5), item.amount));
                }

                LineDataSet series = new LineDataSet(values, key);
                series.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
                series.d(2.5f);
                series.c(4f);
                series.a(false);

                // A fresh Random picks the index, so the colour is independent of the key and of
                // earlier calls.
                int color = colors.get((new Random()).nextInt(colors.size()));
                series.b(color);
                series.g(color);

                dataSets.add(series); // add the data sets
            }

            // create a data object with the data sets
            LineData lineData = new LineData(dataSets);

            // set data
            chart.setData(lineData);

            // redraw
            chart.a(2500);
            chart.invalidate();

            // Axis settings are applied after setData and the redraw; labels come from
            // monthFormatter, which reads the plotted x values.
            XAxis xAxis = chart.getXAxis();
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM_INSIDE);
            xAxis.f(10f);
            xAxis.c(Color.BLACK);
            xAxis.b(false);
            xAxis.a(true);
            xAxis.c(true);
            xAxis.a(1f);
            xAxis.setValueFormatter(monthFormatter);

            YAxis leftAxis = chart.getAxisLeft();
            leftAxis.setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART);
            leftAxis.c(ColorTemplate.getHoloBlue());
            leftAxis.a(true);
            leftAxis.d(false);
            leftAxis.c(Color.BLACK);

            // The right axis is switched off, leaving only the left axis with its labels inside
            // the chart.
            chart.getAxisRight().e(false);

            Legend l = chart.getLegend();
            l.setForm(Legend.LegendForm.LINE);
            l.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
            l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
            l.setOrientation(Legend.LegendOrientation.VERTICAL);
            l.e(true);
        }

        // Runs after every branch, including unknown types, closing the dialog that onRefresh
        // opened.
        hideProgress();
    }

    protected void setTitleText(String titleText) {
        ((TextView) findViewById(AppResources.Ids.main_title)).setText(titleText);
    }

    /**
     * Built once and reused; a null title keeps the one set by an earlier call.
     */
    protected void showProgress(String message, String title, boolean cancelable) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }

        if (title != null) {
            progressDialog.setTitle(title);
        }

        progressDialog.setMessage(message);
        progressDialog.setCancelable(cancelable);
        progressDialog.show();
    }

    /**
     * hide keeps the instance for reuse; onStop dismisses it and clears the field.
     */
    protected void hideProgress() {
        if (progressDialog != null) {
            progressDialog.hide();
        }
    }

    protected void closeDrawer() {
        // drawerLayout is null until onCreate has run.
        drawerLayout.closeDrawers();
    }

    @Override
    public void onBackPressed() {
        // An open start drawer absorbs the first Back press; only the next one reaches the default
        // behaviour.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawers();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.Layouts.activity_report_default);

        // Let the layout extend behind the status bar
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        // Any exception during ad setup, such as a missing view, is swallowed so the rest of
        // onCreate still runs.
        try {
            AdView mAdView = findViewById(AppResources.Ids.adView);
            AdRequest adRequest = new AdRequest.Builder().build();

            mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    try {
                        findViewById(AppResources.Ids.adContainer)
                                .setVisibility(View.VISIBLE);
                    } catch (Exception ex) {
                    }
                }
            });

            mAdView.loadAd(adRequest);
        } catch (Exception e) {
        }

        navigationView = findViewById(AppResources.Ids.nav_view);
        drawerLayout = findViewById(AppResources.Ids.drawer_layout);
        swipeRefresh = findViewById(AppResources.Ids.swipe_container);
        // The activity is its own refresh listener, so a swipe leads to onRefresh.
        swipeRefresh.setOnRefreshListener(this);

        toolbar = findViewById(AppResources.Ids.toolbar);
        // The toolbar found in the layout becomes the action bar.
        setSupportActionBar(toolbar);

        // Header setup is queued to run on the UI thread after onCreate returns. It reads the user
        // name, rating and image URL from ApiUrls.
        drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                ((TextView) findViewById(AppResources.Ids.drawer_user_name))
                        .setText(ApiUrls.getInstance(ReportActivity.this).getUserName());

                ((RatingBar) findViewById(AppResources.Ids.drawer_user_rate))
                        .setRating(ApiUrls.getInstance(ReportActivity.this).getUserRating());

                RequestOptions options = new RequestOptions();
                options.circleCrop();
                Glide.with(ReportActivity.this).load(ApiUrls.getInstance(ReportActivity.this).getUserImage())
                        .apply(options).into((ImageView) findViewById(
                        AppResources.Ids.drawer_user_image));
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // getInstalled returns null when no HTTP response cache is installed; otherwise pending
        // entries are written out.
        HttpResponseCache cache = HttpResponseCache.getInstalled();
        if (cache != null) {
            cache.flush();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        LinearLayout.LayoutParams
                params = (LinearLayout.LayoutParams) ((LinearLayout) findViewById(AppResources.Ids.height_fix))
                .getLayoutParams();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Nulling the dialogs after dismissing them makes the next show build new ones.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        if (alertDialog != null) {
            alertDialog.dismiss();
            alertDialog = null;
        }

        // The response cache is flushed on every stop as well as on destroy, so cached responses
        // are written out even if the activity is never destroyed.
        HttpResponseCache cache = HttpResponseCache.getInstalled();
        if (cache != null) {
            cache.flush();
        }
    }

    protected void showAboutDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        View aboutDialogView = getLayoutInflater().inflate(
                AppResources.Layouts.dialog_about, null, false);

        // A fixed text, shown as-is in the about view.
        final String aboutDialogVersion = "1.0";
        ((TextView) aboutDialogView.findViewById(AppResources.Ids.about_version))
                .setText(aboutDialogVersion);

        dialogBuilder.setView(aboutDialogView);
        dialogBuilder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        dialogBuilder.show();
    }

    /**
     * Public with one View parameter, the signature an XML onClick handler needs; the view itself
     * is not read.
     */
    public void showDrawer(View view) {
        ((DrawerLayout) findViewById(AppResources.Ids.drawer_layout))
                .openDrawer(GravityCompat.START);
    }

    /**
     * Index i holds the name of the bar at x = i; showChart clears and refills it while building
     * the bars.
     */
    private List<String> barLabels = new ArrayList<>();
    /**
     * Turns a year*100+month x value into the month's long name in the current locale, adding " -
     * year" only when the year differs from the current one. Example: 123404.5 floors to 123404,
     * giving month field 4 and year 1234, shown in English as May - 1234.
     */
    protected IAxisValueFormatter monthFormatter =
            new IAxisValueFormatter() {

        // One Calendar is shared and mutated on every call, so fields not set here keep whatever
        // an earlier call or the creation time left in them. The day is set to the 1st, as a
        // later day such as the 31st would roll a shorter month over into the next.
        Calendar calendar = Calendar.getInstance();
        @Override
        public String getFormattedValue(float value, AxisBase axis) {
            // Values above 1,000,000 are daily dates: they lose their last two digits, the day,
            // and then one, as the half unit taken off the date went to the day. The last two
            // digits then give the month and the rest gives the year. Example: 12340517 becomes
            // 123404, so the month field is 4 and the year is 1234, as for an input of 123404.5.
            int roundValue = (int) Math.floor(value);
            if (roundValue > 1000000) {
                roundValue -= (roundValue % 100);
                roundValue = roundValue / 100 - 1;
            }

            calendar.set(Calendar.DAY_OF_MONTH, 1);
            // Calendar months count from 0, so month field 4 is the fifth month. This is why dates
            // with one-based months are plotted half a unit lower.
            calendar.set(Calendar.MONTH, roundValue % 100);
            roundValue -= (roundValue % 100);
            roundValue /= 100;

            calendar.set(Calendar.YEAR, roundValue);

            return calendar.getDisplayName(Calendar.MONTH,
                    Calendar.LONG, getResources().getConfiguration().locale)
                    + (calendar.get(Calendar.YEAR) != Calendar.getInstance().get(Calendar.YEAR) ?
                    (" - " + calendar.get(Calendar.YEAR)) : "");
        }
    };

    /**
     * Truncates the x value to an index into barLabels; negative values and values at or past the
     * list size give an empty label. Example: with two labels, 1.0 gives the second and 2.0 gives
     * "". Because -0.5 truncates to 0 and passes both checks, it yields the first label.
     */
    protected IAxisValueFormatter labelFormatter = new IAxisValueFormatter() {
        Calendar calendar = Calendar.getInstance();
        @Override
        public String getFormattedValue(float value, AxisBase axis) {
            int index = (int) value;
            return index > -1 && barLabels.size() > value ? barLabels.get(index) : "";
        }
    };
}

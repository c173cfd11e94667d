package xyz.telvotec.services.owners;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.SignInActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import apiserver.ApiServer;
import xyz.telvotec.services.core.util.ApiUrls;

/**
 * Each test gets its own API server stand-in, seeded from the sample, with the app pointed at it.
 * The app's repositories and Glide are process-wide singletons holding their first context; a test
 * is a new process for the app, so they are dropped before it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static final String OWNER_KEY = "owner-demo-key";

    protected ApiServer server;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        // the device is in Bogotá, five hours behind the UTC times the server sends
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("America/Bogota"));
        for (Class<?> singleton : new Class<?>[]{xyz.telvotec.services.data.ServiceRepository.class,
                xyz.telvotec.services.owners.data.OwnerRepository.class,
                xyz.telvotec.services.reports.ReportRepository.class}) {
            java.lang.reflect.Field instance = singleton.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        com.bumptech.glide.Glide.tearDown();
        server = ApiServer.start(0, new File("stubs/apiserver/seed.json"));
        app = RuntimeEnvironment.getApplication();
        settings().put("API_BASE_URL", "http://localhost:" + server.getPort() + "/");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected ApiUrls settings() {
        return ApiUrls.getInstance(app);
    }

    /** Grants the permissions the splash asks for, as the user does. */
    protected void grantPermissions() {
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** Signs the owner of the sample in, as a finished login leaves it. */
    protected void signIn() {
        settings().put("API_KEY", OWNER_KEY);
        settings().put("USER_DISPLAY_NAME", "Laura Gómez");
        settings().put("USER_DISPLAY_RATE", 4.5f);
    }

    /** Runs the main looper until the app's background work makes the condition true. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static <T extends Activity> T launch(Class<T> activity, Intent intent) {
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    /** Starts the activity the given one asked for, as the system would. */
    protected static Activity follow(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        try {
            return launch(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The launcher activity, started as the user starts the app. */
    protected static SplashScreen launchSplash() {
        Application app = RuntimeEnvironment.getApplication();
        return launch(SplashScreen.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /**
     * What a person does at the first start: grants the permissions the splash asks for and types an
     * e-mail and a name at the sign-in stand-in. Returns the screen the splash then opens.
     */
    protected static Activity startAndSignIn(String email, String name) {
        SplashScreen splash = launchSplash();
        waitFor(() -> shadowOf(splash).getLastRequestedPermission() != null);
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[request.requestedPermissions.length]);
        waitFor(() -> shadowOf(splash).peekNextStartedActivityForResult() != null);
        Intent signInIntent = shadowOf(splash).getNextStartedActivityForResult().intent;
        while (shadowOf(splash).getNextStartedActivity() != null) {
            // what the splash started so far: the permission request and the sign-in screen
        }
        SignInActivity signIn = launch(SignInActivity.class, signInIntent);
        ViewGroup form = (ViewGroup) ((ViewGroup) signIn.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText(email);
        ((EditText) form.getChildAt(1)).setText(name);
        form.getChildAt(2).performClick();
        shadowOf(splash).receiveResult(signInIntent, shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        return follow(splash);
    }

    /** Each row the list shows, as the texts of its visible views joined by " | ". */
    protected static List<String> rows(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            List<String> texts = new ArrayList<>();
            collectTexts(list.getChildAt(i), texts);
            rows.add(String.join(" | ", texts));
        }
        return rows;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collectTexts(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    protected static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The view under root whose text is the given one. */
    protected static View withText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = withText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Waits for the app's alert (showAlert), returns its message and closes it. */
    protected static String awaitAlert() {
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        android.app.Dialog alert = ShadowDialog.getLatestDialog();
        String message = ((TextView) alert.findViewById(android.R.id.message)).getText().toString();
        alert.dismiss();
        return message;
    }
}

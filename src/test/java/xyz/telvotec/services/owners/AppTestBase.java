package xyz.telvotec.services.owners;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import apiserver.ApiServer;
import xyz.telvotec.services.core.util.ApiUrls;

/**
 * Each test gets its own API server stand-in, seeded from the sample, with the app pointed at it.
 * The app's repositories are process-wide singletons holding their first context; a test is a new
 * process for the app, so they are dropped before it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static final String OWNER_KEY = "owner-demo-key";

    protected ApiServer server;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        for (Class<?> singleton : new Class<?>[]{xyz.telvotec.services.data.ServiceRepository.class,
                xyz.telvotec.services.owners.data.OwnerRepository.class,
                xyz.telvotec.services.reports.ReportRepository.class}) {
            java.lang.reflect.Field instance = singleton.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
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
}

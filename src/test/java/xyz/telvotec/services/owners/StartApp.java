package xyz.telvotec.services.owners;

import android.app.Activity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import xyz.telvotec.services.core.util.ApiUrls;

/**
 * The start (README): the app as a user starts it, against the server at -Dapi.url; prints the
 * screen it reaches. Left out of the test run (pom.xml).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        ApiUrls.getInstance(RuntimeEnvironment.getApplication())
                .put("API_BASE_URL", System.getProperty("api.url", "http://localhost:8080/"));
        Activity screen = AppTestBase.startAndSignIn(System.getProperty("email"), System.getProperty("name"));
        SwipeRefreshLayout refresh = screen.findViewById(R.id.swipe_container);
        AppTestBase.waitFor(() -> !refresh.isRefreshing());
        System.out.println("\n== " + screen.getClass().getSimpleName() + ": "
                + ((TextView) screen.findViewById(R.id.main_title)).getText());
        for (String row : AppTestBase.rows((RecyclerView) screen.findViewById(R.id.pending_services))) {
            System.out.println("- " + row);
        }
    }
}

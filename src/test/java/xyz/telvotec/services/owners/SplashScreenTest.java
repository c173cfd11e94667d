/*
 * Checks the splash screen's start-up paths: permission requests, sign-in, storing the server's
 * key and settings, and opening the main screen when a key is already stored. Tests read what the
 * splash started through its Robolectric shadow, and answer sign-in or permission launches with
 * receiveResult. grantPermissions decides whether the splash first asks for permissions. A stopped
 * server covers the failed login.
 */
package xyz.telvotec.services.owners;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.android.gms.auth.api.signin.SignInActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import xyz.telvotec.services.owners.Activities.MainActivity;

public class SplashScreenTest extends AppTestBase {

    @Test
    public void launcherWithNoKeyOpensSignIn() {
        grantPermissions();
        SplashScreen splash = launchSplash();
        // With no stored key the sign-in screen is started for a result, so it appears among the
        // started-for-result intents.
        waitFor(() -> shadowOf(splash).peekNextStartedActivityForResult() != null);
        assertEquals(SignInActivity.class.getName(),
                shadowOf(splash).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void firstLoginStoresTheUserAndKeyAndOpensMain() {
        Activity screen = startAndSignIn("owner@example.com", "Laura Gómez");
        assertTrue(screen instanceof MainActivity);
        assertEquals(OWNER_KEY, settings().getString("API_KEY"));
        assertEquals("owner@example.com", settings().getString("USER_DISPLAY_EMAIL"));
        assertEquals("Laura Gómez", settings().getUserName());
        // Beside the user fields, the login must have written the server's URL values into the
        // "settings" shared preferences, for example OWNER_CONFIRM_SCHEDULE_URL as
        // "schedules/confirm".
        assertEquals(4.5f, settings().getUserRating(), 0);
        // the URL settings came from the server
        assertEquals("schedules/confirm", app.getSharedPreferences("settings", 0).getString("OWNER_CONFIRM_SCHEDULE_URL", null));
    }

    @Test
    public void refusedLoginStoresNoKeyAndAsksAgain() {
        grantPermissions();
        SplashScreen splash = launchSplash();
        waitFor(() -> shadowOf(splash).peekNextStartedActivityForResult() != null);
        Intent signIn = shadowOf(splash).getNextStartedActivityForResult().intent;
        // The sign-in launch is also recorded among the plain started activities; taking it here
        // means the later peek sees only what the result leads to.
        shadowOf(splash).getNextStartedActivity();
        // With an empty id token the login is refused: no key is stored, sign-in is started again,
        // and nothing else follows.
        shadowOf(splash).receiveResult(signIn, Activity.RESULT_OK, new Intent()
                .putExtra(SignInActivity.EXTRA_EMAIL, "owner@example.com")
                .putExtra(SignInActivity.EXTRA_NAME, "Laura Gómez")
                .putExtra(SignInActivity.EXTRA_ID_TOKEN, ""));
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertEquals(SignInActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", settings().getString("API_KEY"));
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void failedLoginSaysSoAndShowsSignInAgain() {
        // Stopping the server before login makes the key request fail. The splash must then show
        // the error toast, return to SignInActivity and store no key.
        server.stop();
        Activity screen = startAndSignIn("owner@example.com", "Laura Gómez");
        assertTrue(screen instanceof SignInActivity);
        assertEquals("No se pudo iniciar sesión, intenta de nuevo", ShadowToast.getTextOfLatestToast());
        assertEquals("", settings().getString("API_KEY"));
    }

    /** The activities the splash started since the last call. */
    private static List<Intent> started(SplashScreen splash) {
        List<Intent> started = new ArrayList<>();
        // Drains the shadow's queue: each getNextStartedActivity call removes one intent, until it
        // returns null.
        for (Intent next; (next = shadowOf(splash).getNextStartedActivity()) != null; ) {
            started.add(next);
        }
        return started;
    }

    /** The one permission request the splash made since the last call, answered by the user as denied. */
    private void denyTheRequest(SplashScreen splash, boolean askAgain) {
        // Robolectric records requestPermissions as a started intent with
        // ACTION_REQUEST_PERMISSIONS, so exactly one such intent must be pending.
        List<Intent> started = started(splash);
        assertEquals(1, started.size());
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, started.get(0).getAction());
        String[] permissions = started.get(0).getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        for (String permission : permissions) {
            // The rationale flag, set for each permission, tells the splash whether the system
            // would still ask. True must lead to a new request; false must let the splash go on
            // without the permissions.
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(permission, askAgain);
        }
        // Every requested permission is answered PERMISSION_DENIED, in the same order as the
        // names.
        int[] denied = new int[permissions.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        shadowOf(splash).receiveResult(started.get(0), Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, permissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, denied));
    }

    @Test
    public void deniedPermissionsAreAskedAgainOnlyWhileTheSystemWouldAskThenSignInOpensOnce() {
        SplashScreen splash = launchSplash();
        // No grantPermissions here, so the splash must request permissions before anything else.
        waitFor(() -> shadowOf(splash).getLastRequestedPermission() != null);
        // Denied while the system would still ask, the splash must request once more; the second
        // denyTheRequest call finds that request as its single pending intent.
        denyTheRequest(splash, true);
        // denied again with "don't ask again": the splash goes on without them
        denyTheRequest(splash, false);
        // After the final denial exactly one launch must remain, and it must be sign-in, so
        // neither a repeated request nor a second sign-in was started.
        List<Intent> started = started(splash);
        assertEquals(1, started.size());
        assertEquals(SignInActivity.class.getName(), started.get(0).getComponent().getClassName());
    }

    @Test
    public void storedKeySkipsSignIn() {
        // A stored key must send the splash to MainActivity; the null check after it shows nothing
        // else, sign-in included, was started.
        signIn();
        grantPermissions();
        SplashScreen splash = launchSplash();
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}

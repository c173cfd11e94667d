package xyz.telvotec.services.owners;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.SignInActivity;

import org.junit.Test;

public class SplashScreenTest extends AppTestBase {

    @Test
    public void launcherWithNoKeyOpensSignIn() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE);
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashScreen splash = launch(SplashScreen.class, launcher);
        waitFor(() -> shadowOf(splash).peekNextStartedActivityForResult() != null);
        assertEquals(SignInActivity.class.getName(),
                shadowOf(splash).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }
}

/*
 * Drives the owner app's navigation drawer, about dialog, settings screen and contact links under
 * Robolectric. Each is checked against the views it shows, the intents it starts, the settings it
 * stores and the files it leaves behind. Most tests call signIn first and then launch a screen.
 * The drawer and about tests repeat their checks on both MainActivity and BalanceGeneral, so both
 * screens' drawers are covered. Started intents are read from the activity's shadow, and each read
 * consumes one, so clicks and reads must happen in matching order; the cache tests plant a file in
 * the image cache and pass once it is gone.
 */
package xyz.telvotec.services.owners;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.SignInActivity;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import xyz.telvotec.services.model.ServiceKeys;
import xyz.telvotec.services.owners.Activities.BusinessAndServiceSelector;
import xyz.telvotec.services.owners.Activities.BusinessReports.BalanceGeneral;
import xyz.telvotec.services.owners.Activities.BusinessReports.MostSoldActivity;
import xyz.telvotec.services.owners.Activities.ConfigActivity;
import xyz.telvotec.services.owners.Activities.MainActivity;
import xyz.telvotec.services.owners.Activities.ServiceReports.CurrentMonthActivity;

public class DrawerAndSettingsTest extends AppTestBase {

    /** A file in Glide's disk cache, which a cleared cache loses. */
    private File cachedImage() throws Exception {
        // image_manager_disk_cache is Glide's default disk cache folder under the app's cache dir;
        // mkdirs creates it when no cache exists yet.
        File cached = new File(app.getCacheDir(), "image_manager_disk_cache/cached.0");
        cached.getParentFile().mkdirs();
        // A successful fresh create proves the file did not exist before, so its later absence can
        // only come from a cache clear.
        assertTrue(cached.createNewFile());
        return cached;
    }

    @Test
    public void headerShowsTheUserAndTheMenuButtonOpensTheDrawerThatBackCloses() {
        signIn();
        MainActivity main = launch(MainActivity.class, new Intent(app, MainActivity.class));
        assertEquals("Laura Gómez", ((TextView) main.findViewById(R.id.drawer_user_name)).getText().toString());
        assertEquals(4.5f, ((RatingBar) main.findViewById(R.id.drawer_user_rate)).getRating(), 0);
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        withText(main.findViewById(R.id.toolbar), "Menú").performClick();
        waitFor(() -> drawer.isDrawerOpen(GravityCompat.START));
        // The first back press only closes the open drawer, so the activity must not be finishing
        // yet; only the second press finishes it.
        main.onBackPressed();
        waitFor(() -> !drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void menuEntriesOpenTheirScreensFromBothFamilies() {
        signIn();
        // Each row holds the menu view id, the activity that click must start, and the extra it
        // must carry: an Integer for ITEM_TYPE, a String for PERIODICITY, or null when no extra is
        // expected. The two selector rows differ only by ITEM_TYPE, 1 for businesses and 0 for
        // services.
        Object[][] entries = {
                {R.id.menu_schedule, MainActivity.class, null},
                {R.id.menu_business, BusinessAndServiceSelector.class, 1},
                {R.id.menu_services, BusinessAndServiceSelector.class, 0},
                {R.id.menu_balance, BalanceGeneral.class, null},
                {R.id.menu_settings, ConfigActivity.class, null},
                {R.id.menu_report_business_most_sold, MostSoldActivity.class, null},
                {R.id.submenu_reports_by_services_daily, CurrentMonthActivity.class, ServiceKeys.dailyKey},
                {R.id.submenu_reports_by_services_monthly, CurrentMonthActivity.class, ServiceKeys.monthlyKey}};
        // Every entry is clicked from both screens, so both drawers must wire the same targets.
        for (Class<? extends Activity> family : java.util.List.of(MainActivity.class, BalanceGeneral.class)) {
            Activity screen = launch(family, new Intent(app, family));
            for (Object[] entry : entries) {
                screen.findViewById((Integer) entry[0]).performClick();
                // getNextStartedActivity removes the intent it returns, so each pass of the loop
                // reads the launch caused by its own click.
                Intent opened = shadowOf(screen).getNextStartedActivity();
                assertEquals(((Class<?>) entry[1]).getName(), opened.getComponent().getClassName());
                boolean selector = entry[1] == BusinessAndServiceSelector.class;
                // Every target except the selector must be started with FLAG_ACTIVITY_CLEAR_TOP;
                // the mask test is true only when that bit is set.
                assertEquals(!selector, (opened.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
                // A null expectation is not an Integer, so it takes the string branch, where an
                // absent PERIODICITY extra reads as null and matches. The -1 default makes a
                // missing ITEM_TYPE fail against 0 or 1, and the Object cast keeps the int boxed
                // so two Integers are compared.
                Object extra = entry[2] instanceof Integer ? (Object) opened.getIntExtra("ITEM_TYPE", -1)
                        : opened.getStringExtra("PERIODICITY");
                assertEquals(entry[2], extra);
            }
            // Clicking the "Reportes por servicio" header twice toggles the submenu to VISIBLE and
            // back to GONE.
            View submenu = screen.findViewById(R.id.submenu_reports_by_services);
            withText(root(screen), "Reportes por servicio").performClick();
            assertEquals(View.VISIBLE, submenu.getVisibility());
            withText(root(screen), "Reportes por servicio").performClick();
            assertEquals(View.GONE, submenu.getVisibility());
        }
    }

    @Test
    public void aboutClosesTheDrawerAndShowsTheVersion() {
        signIn();
        for (Class<? extends Activity> family : java.util.List.of(MainActivity.class, BalanceGeneral.class)) {
            Activity screen = launch(family, new Intent(app, family));
            DrawerLayout drawer = screen.findViewById(R.id.drawer_layout);
            // The drawer is opened directly rather than through the toolbar button; the waits let
            // it settle open before the click and closed after it.
            drawer.openDrawer(GravityCompat.START);
            waitFor(() -> drawer.isDrawerOpen(GravityCompat.START));
            withText(root(screen), "Acerca de").performClick();
            waitFor(() -> !drawer.isDrawerOpen(GravityCompat.START));
            // The latest dialog is the about box, which must show the version string and an
            // "Aceptar" positive button.
            AlertDialog about = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals("v0.0.4", ((TextView) about.findViewById(R.id.about_version)).getText().toString());
            assertEquals("Aceptar", about.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        }
    }

    @Test
    public void clearCacheSettingIsStoredAndTheNextSplashObeysIt() throws Exception {
        signIn();
        // The stored flag is set to true before launch, so the checkbox must start checked; each
        // click then flips the stored value, first to false and then back to true.
        settings().put("SPLASH_CLEAR_CACHE", true);
        ConfigActivity config = launch(ConfigActivity.class, new Intent(app, ConfigActivity.class));
        CheckBox box = config.findViewById(R.id.chkToggleClearImageCache);
        assertTrue(box.isChecked());
        box.performClick();
        assertFalse(settings().getBoolean("SPLASH_CLEAR_CACHE"));
        box.performClick();
        assertTrue(settings().getBoolean("SPLASH_CLEAR_CACHE"));

        // The file is planted only after the setting ends up true, so the splash launched next is
        // what must remove it.
        File cached = cachedImage();
        launchSplash();
        waitFor(() -> !cached.exists());
    }

    @Test
    public void clearImageCacheEmptiesGlidesCaches() throws Exception {
        signIn();
        ConfigActivity config = launch(ConfigActivity.class, new Intent(app, ConfigActivity.class));
        File cached = cachedImage();
        withText(root(config), "Limpiar cache de imágenes").performClick();
        // The toast is checked at once, while the file's removal is awaited rather than asserted
        // immediately.
        assertEquals("Cache Limpiada", ShadowToast.getTextOfLatestToast());
        waitFor(() -> !cached.exists());
    }

    @Test
    public void logOutAsksThenClearsTheKeyAndDataAndTheSplashAsksForSignIn() {
        // startAndSignIn leaves OWNER_KEY stored, which the declined logout below must keep.
        startAndSignIn("owner@example.com", "Laura Gómez");
        ConfigActivity config = launch(ConfigActivity.class, new Intent(app, ConfigActivity.class));
        withText(root(config), "Cerrar sesión").performClick();
        AlertDialog question = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Cerrar sesion?", ((TextView) question.findViewById(android.R.id.message)).getText().toString());
        // The negative button only dismisses the question and sends no logout, so the key is
        // unchanged.
        question.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor(() -> !question.isShowing());
        assertEquals(OWNER_KEY, settings().getString("API_KEY"));

        // The second time the question is confirmed; the logout must empty API_KEY and delete the
        // signin-account file in the files dir. The test waits for the key because the change may
        // land after the click.
        withText(root(config), "Cerrar sesión").performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> settings().getString("API_KEY").isEmpty());
        assertFalse(new File(app.getFilesDir(), "signin-account").exists());
        // Permissions are granted so the splash reached after logout is not held up by a
        // permission request; with no key it must start SignInActivity.
        grantPermissions();
        Activity splash = follow(config);
        assertTrue(splash instanceof SplashScreen);
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertEquals(SignInActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void contactLinksOpenFacebookTelegramAndTheDialer() {
        MainActivity main = launch(MainActivity.class, new Intent(app, MainActivity.class));
        // Each contact method reads its target from the tag of the view passed in, so one bare
        // View with a tag is enough to call them.
        View page = new View(main);
        page.setTag("barberiaelcorte");
        main.showFacebook(page);
        assertEquals("https://www.facebook.com/barberiaelcorte", shadowOf(main).getNextStartedActivity().getDataString());
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        shadowOf(app.getPackageManager()).installPackage(facebook);
        main.showFacebook(page);
        assertEquals("fb://page/barberiaelcorte", shadowOf(main).getNextStartedActivity().getDataString());
        page.setTag("elcorte");
        main.showTelegram(page);
        assertEquals("https://telegram.me/elcorte", shadowOf(main).getNextStartedActivity().getDataString());
        page.setTag("573001112233");
        // showWhatsapp starts ACTION_DIAL with a tel: URI built from the tag, so 573001112233
        // becomes tel:573001112233.
        main.showWhatsapp(page);
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:573001112233", dial.getDataString());
    }
}

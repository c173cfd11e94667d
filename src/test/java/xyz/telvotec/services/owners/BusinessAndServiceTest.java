/*
 * Drives the owner screens against the per-test API server: the business and service lists opened
 * from the drawer, and the business and service editors loading, taking a picked picture, saving,
 * and reporting errors. Outcomes are checked on screen and also by asking the server directly,
 * through the search URL and the image URLs, so a save is proven to have reached it. The helpers
 * at the top open a loaded list, fill fields and feed a picture through the editor's chooser.
 */
package xyz.telvotec.services.owners;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import xyz.telvotec.services.core.util.ApiClient;
import xyz.telvotec.services.model.Listing;
import xyz.telvotec.services.owners.Activities.BusinessActivity;
import xyz.telvotec.services.owners.Activities.BusinessAndServiceSelector;
import xyz.telvotec.services.owners.Activities.MainActivity;
import xyz.telvotec.services.owners.Activities.ServiceActivity;

public class BusinessAndServiceTest extends AppTestBase {

    /** The gallery's answer for a picked picture: its file path. */
    private static class PictureCursor extends BaseCursor {
        /**
         * The path handed back for every column; null makes a row that has no file path.
         */
        private final String path;

        PictureCursor(String path) {
            this.path = path;
        }

        /**
         * Always true, so the reader sees exactly one row.
         */
        @Override
        public boolean moveToFirst() {
            return true;
        }

        /**
         * Every column name maps to index 0, so getString returns the path whichever column the
         * editor asks for.
         */
        @Override
        public int getColumnIndexOrThrow(String column) {
            return 0;
        }

        @Override
        public String getString(int column) {
            return path;
        }

        /**
         * Holds nothing, so closing does nothing.
         */
        @Override
        public void close() {
        }
    }

    /** Opens the drawer entry's list from the schedule screen, loaded. */
    private BusinessAndServiceSelector openList(int menuEntry, int rows) {
        // The stored key must be in place before launch so that the schedule screen's requests are
        // authorised.
        signIn();
        MainActivity main = launch(MainActivity.class, new Intent(app, MainActivity.class));
        // The drawer entry only starts the selector; follow launches the intent it left.
        main.findViewById(menuEntry).performClick();
        BusinessAndServiceSelector selector = (BusinessAndServiceSelector) follow(main);
        RecyclerView list = selector.findViewById(R.id.items);
        // Rows load in the background, so the test waits on the adapter's count, for example 2
        // businesses or 4 services in the sample.
        waitFor(() -> list.getAdapter().getItemCount() == rows);
        return selector;
    }

    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** Picks a 2048x1024 picture through the editor's selectImage, as the gallery answers it. */
    private void pickPicture(Activity editor) throws Exception {
        File picture = File.createTempFile("picked", ".png");
        // A 2048x1024 picture is twice the 1024 limit on its long side, so a scale of 1024/2048 =
        // 0.5 gives the 1024x512 the editor test expects.
        ImageIO.write(new BufferedImage(2048, 1024, BufferedImage.TYPE_INT_RGB), "png", picture);
        pick(editor, "content://gallery/images/7", new PictureCursor(picture.getPath()));
    }

    /** Picks the uri through the editor's selectImage; its provider answers the cursor, or is none when null. */
    private void pick(Activity editor, String uri, BaseCursor answer) {
        // External storage is reported mounted before the button is pressed.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        withText(root(editor), "Seleccionar imagen").performClick();
        // The button must start a chooser for a result; this is the request the answer below is
        // matched to.
        Intent chooser = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Without a cursor, the resolver has nothing registered for the uri, which covers a uri no
        // provider serves.
        if (answer != null) {
            shadowOf(editor.getContentResolver()).setCursor(Uri.parse(uri), answer);
        }
        // Delivers RESULT_OK with the uri as data, as a gallery returns a pick.
        shadowOf(editor).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse(uri)));
    }

    /**
     * Queries the server the way the app's search does; the tests pass 1 for businesses and 0 for
     * services, and read the Data array in the server's order.
     */
    private JSONArray listings(int type) throws Exception {
        HashMap<String, Object> params = new HashMap<>();
        params.put("Type", type);
        params.put("ShowOwned", 1);
        params.put("PublishStatus", -1);
        return ApiClient.getInstance(app).request(settings().getSearchUrl(), params).getJSONArray("Data");
    }

    private int imageStatus(String url) throws Exception {
        // A bare connection without the ApiKey header; the tests expect 404 before an upload and
        // 200 after it.
        return ((HttpURLConnection) new URL(url).openConnection()).getResponseCode();
    }

    @Test
    public void businessesListShowsEachWithItsBandAndPlaceholderAndOpensItsEditor() {
        BusinessAndServiceSelector selector = openList(R.id.menu_business, 2);
        assertEquals("Negocios", text(selector, R.id.main_title));
        RecyclerView list = selector.findViewById(R.id.items);
        assertEquals(List.of("Barbería El Corte", "Spa Sereno"), rows(list));
        View row = list.getChildAt(0);
        // Checks the resource each drawable was created from: the business background, and the
        // placeholder image shown while no business picture is loaded.
        assertEquals(R.drawable.service_owner, shadowOf(row.getBackground()).getCreatedFromResId());
        assertEquals(R.mipmap.ic_launcher_owners_bw,
                shadowOf(((ImageView) row.findViewById(R.id.viewpager_image)).getDrawable()).getCreatedFromResId());
        row.performClick();
        Intent editor = shadowOf(selector).getNextStartedActivity();
        assertEquals(BusinessActivity.class.getName(), editor.getComponent().getClassName());
        // The business editor receives only the id of the clicked row, here 10.
        assertEquals("10", editor.getStringExtra("BUSINESS_INTERNAL_ID"));
    }

    @Test
    public void servicesListShowsValueAndDurationAndOpensTheWholeListing() {
        BusinessAndServiceSelector selector = openList(R.id.menu_services, 4);
        assertEquals("Servicios", text(selector, R.id.main_title));
        RecyclerView list = selector.findViewById(R.id.items);
        // The first service row shows its name, then its value in thousands and its duration.
        assertEquals("Corte de cabello | 15 Mil / 1 Hora", rows(list).get(0));
        assertEquals(R.drawable.service_item, shadowOf(list.getChildAt(0).getBackground()).getCreatedFromResId());
        list.getChildAt(0).performClick();
        Intent editor = shadowOf(selector).getNextStartedActivity();
        assertEquals(ServiceActivity.class.getName(), editor.getComponent().getClassName());
        // The service editor receives the whole Listing under this key, not just an id; its
        // internalId is 20.
        assertEquals("20", ((Listing) editor.getSerializableExtra("SERVICE_INTERNAL_ID")).internalId);
    }

    @Test
    public void editingABusinessLoadsTheFormAndSavesItWithAPickedPicture() throws Exception {
        signIn();
        BusinessActivity editor = launch(BusinessActivity.class,
                new Intent(app, BusinessActivity.class).putExtra("BUSINESS_INTERNAL_ID", "10"));
        // The form fills in asynchronously, so the test waits for the name before reading the
        // other fields.
        waitFor(() -> text(editor, R.id.bussiness_name).equals("Barbería El Corte"));
        assertEquals("Calle 10 # 5-20", text(editor, R.id.bussiness_address));
        assertEquals("4.6097", text(editor, R.id.bussiness_lat));
        assertEquals("elcorte", text(editor, R.id.bussiness_telegram));
        // The loaded status sits at position 1; the save below switches it to 0, and the server
        // must then report 0.
        assertEquals(1, ((Spinner) editor.findViewById(R.id.business_status)).getSelectedItemPosition());
        // A 404 here proves that the later 200 comes from this test's upload.
        assertEquals(404, imageStatus(settings().getBusinessImageUrl("10")));

        // a picture the provider holds with no file path is let go
        pick(editor, "content://photos/picked/8", new PictureCursor(null));
        // After the pathless pick is ignored, a real picture must still be accepted and shown at
        // the scaled size.
        pickPicture(editor);
        ImageView picture = editor.findViewById(R.id.business_image);
        assertEquals(1024, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());
        assertEquals(512, ((BitmapDrawable) picture.getDrawable()).getBitmap().getHeight());
        type(editor, R.id.bussiness_description, "Cortes modernos");
        ((Spinner) editor.findViewById(R.id.business_status)).setSelection(0);
        withText(root(editor), "Guardar").performClick();
        // The alert shows only after the server answers, which awaitAlert waits for.
        assertEquals(editor.getString(R.string.saved_message), awaitAlert());

        // The business is the first Type 1 listing, so the server's copy shows the new description
        // and status.
        JSONObject saved = listings(1).getJSONObject(0);
        assertEquals("Cortes modernos", saved.getString("Descripcion"));
        assertEquals(0, saved.getInt("PublishStatus"));
        assertEquals(200, imageStatus(settings().getBusinessImageUrl("10")));
    }

    @Test
    public void savingABusinessShowsTheServersReasonOrTheError() {
        signIn();
        BusinessActivity editor = launch(BusinessActivity.class, new Intent(app, BusinessActivity.class));
        withText(root(editor), "Guardar").performClick();
        String reason = awaitAlert();
        // An empty form is rejected by the server, and the editor must show the server's own
        // reason rather than the saved message or the generic error.
        assertFalse(reason.equals(editor.getString(R.string.saved_message))
                || reason.equals(editor.getString(R.string.save_error)));
        // With the server stopped, the request itself fails and the generic save_error is expected
        // instead.
        server.stop();
        type(editor, R.id.bussiness_name, "Peluquería Nueva");
        withText(root(editor), "Guardar").performClick();
        assertEquals(editor.getString(R.string.save_error), awaitAlert());
    }

    @Test
    public void createNewMakesABusinessThatARefreshLists() {
        BusinessAndServiceSelector selector = openList(R.id.menu_business, 2);
        withText(root(selector), "Nuevo").performClick();
        Intent empty = shadowOf(selector).getNextStartedActivity();
        // The new-business editor gets no id extra, so saving creates a business instead of
        // updating one.
        assertNull(empty.getStringExtra("BUSINESS_INTERNAL_ID"));
        BusinessActivity editor = launch(BusinessActivity.class, empty);
        type(editor, R.id.bussiness_name, "Peluquería Nueva");
        type(editor, R.id.bussiness_lat, "4.7");
        type(editor, R.id.bussiness_lng, "-74.1");
        withText(root(editor), "Guardar").performClick();
        assertEquals(editor.getString(R.string.saved_message), awaitAlert());

        // The selector does not reload by itself; a refresh must bring the count from 2 to 3.
        selector.onRefresh();
        RecyclerView list = selector.findViewById(R.id.items);
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        assertTrue(rows(list).contains("Peluquería Nueva"));
    }

    @Test
    public void editingAServiceLocksItsBusinessAndSavesNewImagesThatThePagerShows() throws Exception {
        signIn();
        Listing service = Listing.fromJson(listings(0).getJSONObject(0));
        ServiceActivity editor = launch(ServiceActivity.class,
                new Intent(app, ServiceActivity.class).putExtra("SERVICE_INTERNAL_ID", service));
        waitFor(() -> text(editor, R.id.service_name).equals("Corte de cabello"));
        Spinner business = editor.findViewById(R.id.service_business);
        assertEquals("Barbería El Corte", business.getSelectedItem());
        // For an existing service the business spinner shows its business and is disabled, so it
        // cannot be moved.
        assertFalse(business.isEnabled());
        assertEquals("15000", text(editor, R.id.service_value));

        // a uri that no provider serves is let go
        pick(editor, "content://nowhere/picked/9", null);
        // The uri that no provider serves leaves the counter at 1/0, so no image was added.
        assertEquals("1/0", text(editor, R.id.service_image_count));
        pickPicture(editor);
        assertEquals("1/1", text(editor, R.id.service_image_count));
        type(editor, R.id.service_value, "18000");
        withText(root(editor), "Guardar").performClick();
        assertEquals(editor.getString(R.string.saved_message), awaitAlert());

        service = Listing.fromJson(listings(0).getJSONObject(0));
        // The server's copy must carry both the new value and one image.
        assertEquals(18000, service.value);
        assertEquals(1, service.imageCount);
        ServiceActivity reopened = launch(ServiceActivity.class,
                new Intent(app, ServiceActivity.class).putExtra("SERVICE_INTERNAL_ID", service));
        // A reopened editor takes its counter from the Listing's imageCount.
        assertEquals("1/1", text(reopened, R.id.service_image_count));
        // The uploaded image is served at position 0 of service 20.
        assertEquals(200, imageStatus(settings().getImageUrl("20", 0)));
    }

    @Test
    public void aNewServiceNeedsABusinessAndIsSavedUnderTheChosenOne() throws Exception {
        signIn();
        ServiceActivity editor = launch(ServiceActivity.class, new Intent(app, ServiceActivity.class));
        Spinner business = editor.findViewById(R.id.service_business);
        // Three entries: the prompt at position 0 plus the two sample businesses.
        waitFor(() -> business.getCount() == 3);
        assertEquals("Selecciona un negocio", business.getItemAtPosition(0));
        type(editor, R.id.service_name, "Manicure");
        withText(root(editor), "Guardar").performClick();
        // Without a business the editor only shows a toast; the server still lists 4 services, so
        // nothing was sent.
        assertEquals("Debes seleccionar un negocio", ShadowToast.getTextOfLatestToast());
        assertEquals(4, listings(0).length());

        // Position 2 is the second business after the prompt, so the new service must be saved
        // under owner 11.
        business.setSelection(2);
        type(editor, R.id.service_value, "20000");
        withText(root(editor), "Guardar").performClick();
        assertEquals(editor.getString(R.string.saved_message), awaitAlert());
        // The new service comes fifth, at index 4, after the four sample ones.
        JSONObject created = listings(0).getJSONObject(4);
        assertEquals("Manicure", created.getString("Nombre"));
        assertEquals("11", created.getString("OwnerId"));
    }
}

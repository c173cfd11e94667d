/*
 * Provides the form that creates or edits a service listing, including its images, business and
 * publish status. onCreate may receive an existing Listing under the "SERVICE_INTERNAL_ID" extra,
 * then loads the owner's businesses with ServicesLoadTask. The callback fills the business
 * spinner, with a placeholder at position 0. For an existing listing it selects and locks the
 * matching business and starts LoadServiceTask to fill the text fields. Picked images are resolved
 * to a file path, decoded, resized and appended to service.images. saveService copies the fields
 * into service, checks the business choice and posts it with SaveServiceTask. Spinner positions
 * run one ahead of indexes in businesses because of the placeholder.
 */
package xyz.telvotec.services.owners.Activities;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import xyz.telvotec.services.adapter.ImagePagerAdapter;
import xyz.telvotec.services.core.util.ApiClient;
import xyz.telvotec.services.data.ServiceRepository;
import xyz.telvotec.services.model.ApiResponse;
import xyz.telvotec.services.model.Listing;
import xyz.telvotec.services.model.SearchFilter;
import xyz.telvotec.services.owners.R;
import xyz.telvotec.services.owners.base.BaseActivity;
import xyz.telvotec.services.task.ServicesLoadTask;

public class ServiceActivity extends BaseActivity {

    private ViewPager imagePager;
    private ImagePagerAdapter imagePagerAdapter;
    private TextView imageCountText;
    private Spinner businessSpinner;
    private Spinner statusSpinner;
    /**
     * Starts as an empty Listing for a new service and is replaced by the intent extra or by the
     * fetched listing when editing.
     */
    private Listing service = new Listing();
    private List<Listing> businesses;

    /**
     * Becomes true only after an image has been added, and saveService then clears the cache.
     */
    private boolean imagesChanged = false;
    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Shows a 1-based position, so page 0 of 3 reads "1/3"; the call with -1 in onCreate
            // shows "0/" followed by the count.
            imageCountText.setText((position + 1) + "/" + imagePagerAdapter.getCount());
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    private final ServicesLoadTask.Callback loadCallback = new ServicesLoadTask.Callback() {
        @Override
        public void onServicesLoaded(List<Listing> loaded) {
            // A null result becomes an empty list so the bounds check in saveService still works.
            ServiceActivity.this.businesses = loaded == null ? new ArrayList<Listing>() : loaded;
            List<String> nameList = new ArrayList<String>();
            nameList.add("Selecciona un negocio");
            if (loaded != null) {
                for (Listing business : loaded)
                    nameList.add(business.name);
            }
            businessSpinner = findViewById(R.id.service_business);
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(ServiceActivity.this,
                    android.R.layout.simple_spinner_dropdown_item, nameList);
            businessSpinner.setAdapter(dataAdapter);
            businessSpinner.setSelection(0);

            //load service if editing
            if (service.listingId != null && !service.listingId.equals("")) {
                // Businesses are matched by ownerId, and the spinner index is i + 1 because of the
                // placeholder; the business at index 2 is selected as position 3.
                for (int i = 0; i < businesses.size(); i++) {
                    if (businesses.get(i).ownerId.equals(service.ownerId)) {
                        businessSpinner.setSelection(i + 1);
                        break;
                    }
                }
                // The business cannot be changed while editing, and the progress view stays up
                // until LoadServiceTask finishes.
                businessSpinner.setEnabled(false);
                new LoadServiceTask().execute(service.internalId);
            } else
                hideProgress();
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addContent(R.layout.activity_service);

        try {
            AdView mAdView = findViewById(R.id.adView);
            final AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    try {
                        findViewById(R.id.adContainer).setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                    }
                }
            });
            mAdView.loadAd(adRequest);
        } catch (Exception e) {
        }


        ArrayList<Bitmap> imageData = new ArrayList<>();
        imagePagerAdapter = new ImagePagerAdapter(this, imageData);
        imagePager = findViewById(R.id.service_pager);
        imagePager.addOnPageChangeListener(pageChangeListener);
        imagePager.setAdapter(imagePagerAdapter);
        imageCountText = findViewById(R.id.service_image_count);

        //Check intent data
        if (getIntent().getSerializableExtra("SERVICE_INTERNAL_ID") != null &&
                getIntent().getSerializableExtra("SERVICE_INTERNAL_ID") instanceof Listing) {
            service = (Listing) getIntent().getSerializableExtra("SERVICE_INTERNAL_ID");
            imagePagerAdapter.setService(service);
            imagePagerAdapter.notifyDataSetChanged();
            pageChangeListener.onPageSelected(0);
        } else
            pageChangeListener.onPageSelected(-1);


        // Asks for type 1 listings owned by the user, with publishStatus -1, to fill the business
        // spinner.
        SearchFilter filter = new SearchFilter();
        filter.type = 1;
        filter.showOwned = true;
        filter.publishStatus = -1;
        showLoading(R.string.loading_generic);
        new ServicesLoadTask(this, loadCallback).execute(filter);

    }

    /**
     * Does nothing when external storage is not mounted; request code 1 is the one
     * onActivityResult accepts.
     */
    public void selectImage(View v) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Intent pictureActionIntent = new Intent();
            pictureActionIntent.setType("image/jpg");
            pictureActionIntent.setAction(Intent.ACTION_PICK);
            startActivityForResult(Intent.createChooser(pictureActionIntent, "Seleccionar imagen usando:"), 1);
        }
    }

    /**
     * Returns null when no provider answers or the query yields no row. Only the DATA column is
     * read.
     */
    public String getImagePath(Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
        String imgPath = null;
        if (cursor == null)
            return null;
        if (cursor.moveToFirst()) {
            int columnIndex = cursor.getColumnIndexOrThrow(projection[0]);
            imgPath = cursor.getString(columnIndex);
        }
        cursor.close();

        return imgPath;
    }

    /**
     * The first decode reads only the bounds; BitmapFactory reports -1 dimensions when the file
     * cannot be decoded, and null is returned then instead of a full decode.
     */
    public Bitmap loadImage(final String imagePath) {
        File imgFile = new File(imagePath);
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imgFile.getPath(), opts);
        if (opts.outWidth == -1 || opts.outHeight == -1) {
            return null;
        }
        return BitmapFactory.decodeFile(imgFile.getPath());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles only request 1 from selectImage, and only with RESULT_OK.
        if (1 == requestCode && RESULT_OK == resultCode) {
            Uri selectedImageUri = data.getData();
            String filePath = getImagePath(selectedImageUri);
            // A picture with no file path is let go and the pager keeps its images.
            if (filePath == null)
                return;
            // The decoded bitmap is resized through ApiClient before it is kept in the listing.
            Bitmap bmp = ApiClient.getInstance(this).resizeBitmap(loadImage(filePath));
            if (service.images == null)
                service.images = new ArrayList<>();
            service.images.add(bmp);
            // Detaching and reattaching the adapter makes the pager rebuild all its pages, so the
            // new image appears instead of cached pages.
            imagePager.setAdapter(null);
            imagePagerAdapter.setBitmaps(service.images);
            imagePager.setAdapter(imagePagerAdapter);
            imagePagerAdapter.notifyDataSetChanged();
            pageChangeListener.onPageSelected(imagePager.getCurrentItem());
            imagesChanged = true;
        }
    }

    public void saveService(View v) {

        // Empty duration or value fields leave the listing's previous numbers untouched; only
        // non-empty text is parsed.
        service.name = ((TextView) findViewById(R.id.service_name)).getText().toString();
        service.description = ((TextView) findViewById(R.id.service_description)).getText().toString();
        String strMinutes = ((TextView) findViewById(R.id.service_duration)).getText().toString();
        if (!strMinutes.equals("")) {
            service.duration = Integer.parseInt(strMinutes);
        }
        String strValue = ((TextView) findViewById(R.id.service_value)).getText().toString();
        if (!strValue.equals(""))
            service.value = Integer.parseInt(strValue);

        //check business; the first spinner entry is the placeholder
        if (businessSpinner.getSelectedItemPosition() < 1
                || businessSpinner.getSelectedItemPosition() > businesses.size()) {
            showToast("Debes seleccionar un negocio");
            return;
        }
        service.ownerId = businesses.get(businessSpinner.getSelectedItemPosition() - 1).ownerId;
        // The status spinner is looked up here when LoadServiceTask has not already done so, as
        // for a new listing.
        if (statusSpinner == null)
            statusSpinner = findViewById(R.id.service_status);
        // The publish status is the spinner position itself.
        service.publishStatus = statusSpinner.getSelectedItemPosition();

        if (imagesChanged)
            clearCache();

        showLoading(R.string.saving_schedule);
        new SaveServiceTask().execute(service);

    }

    /**
     * Fetches the full listing by the internal id passed as the first parameter; with no parameter
     * it yields null.
     */
    private class LoadServiceTask extends AsyncTask<String, Void, Listing> {

        @Override
        protected Listing doInBackground(String... params) {
            Listing fetched = null;
            if (0 < params.length) {
                fetched = ServiceRepository.getInstance(ServiceActivity.this).fetchService(params[0]);
            }
            return fetched;
        }

        @Override
        protected void onPostExecute(Listing result) {
            hideProgress();
            if (result != null) {
                // The fetched listing replaces service entirely, so later saves send the server's
                // copy plus the edited fields.
                service = result;
                ((TextView) findViewById(R.id.service_name)).setText(service.name);
                ((TextView) findViewById(R.id.service_description)).setText(service.description);
                ((TextView) findViewById(R.id.service_duration)).setText(String.valueOf(service.duration));
                ((TextView) findViewById(R.id.service_value)).setText(String.valueOf(service.value));

                //status
                statusSpinner = findViewById(R.id.service_status);
                // Only publishStatus 1 selects position 1; every other value shows position 0.
                statusSpinner.setSelection(service.publishStatus == 1 ? 1 : 0);
            }
        }
    }

    /**
     * Saves the listing in the background; any exception leaves the result null.
     */
    private class SaveServiceTask extends AsyncTask<Listing, Void, ApiResponse> {

        @Override
        protected ApiResponse doInBackground(Listing... params) {
            ApiResponse saved = null;
            try {
                if (0 < params.length) {
                    saved = ServiceRepository.getInstance(ServiceActivity.this).saveService(params[0]);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return saved;
        }

        @Override
        protected void onPostExecute(ApiResponse result) {
            hideProgress();
            // Status 0 shows the saved message, and status 1 shows the server's own message. Null,
            // -1 and any other status show save_error.
            if (result != null && result.status != -1) {
                if (result.status == 0) {
                    showAlert(R.string.saved_message);
                } else if (result.status == 1)
                    showAlert(result.message);
                else
                    showAlert(R.string.save_error);
            } else
                showAlert(R.string.save_error);
        }
    }
}

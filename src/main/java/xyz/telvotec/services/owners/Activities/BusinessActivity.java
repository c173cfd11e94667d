/*
 * Lets an owner edit one business record. When it is started with a non-blank business id, a
 * background task loads the record and fills the form, and the stored picture is loaded into the
 * image view at the same time. selectImage opens a picker with request code 1. onActivityResult
 * turns the returned Uri into a file path, then decodes and resizes the picture into
 * business.image. saveBusiness copies every form field into the shared business object and sends
 * it on a second background task. That task shows an alert chosen by the response status. The load
 * task replaces business as a whole, so values set on the old object before the load returns are
 * lost.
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
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.maps.model.LatLng;

import java.io.File;

import xyz.telvotec.services.data.ServiceRepository;
import xyz.telvotec.services.core.util.ApiClient;
import xyz.telvotec.services.core.util.ApiUrls;
import xyz.telvotec.services.core.util.ImageLoader;
import xyz.telvotec.services.model.ApiResponse;
import xyz.telvotec.services.model.Place;
import xyz.telvotec.services.owners.R;
import xyz.telvotec.services.owners.base.BaseActivity;

public class BusinessActivity extends BaseActivity {

    /**
     * Read from the "BUSINESS_INTERNAL_ID" extra. When it is null or only whitespace, the screen
     * starts with an empty form and nothing is loaded.
     */
    private String businessId;
    /**
     * Starts as an empty Place so that saving works for a new business. Once a load succeeds, the
     * loaded object takes its place.
     */
    private Place business = new Place();
    /**
     * Becomes true only after a picked image has been decoded and stored in business.image.
     */
    private boolean imageChanged = false;

    /**
     * The first decode reads only the header, with inJustDecodeBounds set. If the file cannot be
     * read as an image, outWidth and outHeight stay -1 and null is returned. Otherwise the whole
     * file is decoded at full size on the second pass.
     */
    public Bitmap loadBitmap(String url) {
        Bitmap bitmap = null;
        File imgFile = new File(url);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imgFile.getPath(),options);
        if (options.outWidth != -1 && options.outHeight != -1) {
            bitmap = BitmapFactory.decodeFile(imgFile.getPath());
        }
        return bitmap;
    }

    /**
     * Returns null when no provider answers or the query finds no row. Relies on the DATA column
     * holding a file path.
     */
    public String getPathFromUri(Uri uri) {
        String res = null;
        String[] proj = {MediaStore.Images.Media.DATA};
        // Asks only for the DATA column. The provider may return a null cursor, for example for a
        // Uri it does not serve.
        Cursor cursor = getContentResolver().query(uri, proj, null, null, null);
        if(cursor == null) return null;
        if(cursor.moveToFirst()){
            // Throws IllegalArgumentException if the provider's cursor has no DATA column.
            int column_index = cursor.getColumnIndexOrThrow(proj[0]);
            res = cursor.getString(column_index);
        }
        // Closed only on the non-null path, after the first row has been read.
        cursor.close();
        return res;
    }
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 matches the picker started in selectImage. Cancelled picks and other
        // request codes leave the form unchanged.
        if (1 == requestCode && RESULT_OK == resultCode) {
            Uri imagenUri = data.getData();
            String imagePath = getPathFromUri(imagenUri);
            // A picture with no file path is let go and the form keeps its image.
            if(imagePath == null) return;
            // The same resized bitmap is kept for saving and shown in the image view on the next
            // line.
            business.image = ApiClient.getInstance(this).resizeBitmap(loadBitmap(imagePath));
            ((ImageView)findViewById(R.id.business_image)).setImageBitmap(business.image);
            imageChanged =true;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflates this screen's layout through BaseActivity.
        addContent(R.layout.activity_business);
        // Any failure while setting up the ad is swallowed, so the form still opens. The ad
        // container becomes visible only from onAdLoaded.
        try {
            AdView adview = findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            adview.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    try{
                        findViewById(R.id.adContainer).setVisibility(View.VISIBLE);
                    }catch (Exception e){

                    }
                }
            });
            adview.loadAd(adRequest);
        }catch(Exception e){

        }
        businessId = getIntent().getStringExtra("BUSINESS_INTERNAL_ID");
        if(businessId!=null && !businessId.trim().equals("")) {
            showLoading(R.string.loading_generic);
            // The record load and the image load run independently. The image view shows the
            // placeholder until the picture built from businessId arrives.
            new LoadBusinessTask().execute(businessId);
            String href = ApiUrls.getInstance(this).getBusinessImageUrl(businessId);
            ImageLoader.with(this).load(href).placeholder(R.mipmap.ic_launcher_owners_bw).transition(DrawableTransitionOptions.withCrossFade()).into((ImageView) findViewById(R.id.business_image));
        }
    }
    /**
     * Called from the layout with the tapped view. It overwrites the fields of the current
     * business object, including ones that came from the load.
     */
    public void saveBusiness(View view){
        business.name = ((TextView)findViewById(R.id.bussiness_name)).getText().toString();
        business.description = ((TextView)findViewById(R.id.bussiness_description)).getText().toString();
        business.address = ((TextView)findViewById(R.id.bussiness_address)).getText().toString();
        // If either coordinate field is empty or not a number, the location becomes (0,0). For
        // example, lat "4.6" with lng "" is saved as (0,0), not as (4.6, 0).
        try {
            business.location = new LatLng(Double.parseDouble(((TextView) findViewById(R.id.bussiness_lat)).getText().toString()),
                    Double.parseDouble(((TextView) findViewById(R.id.bussiness_lng)).getText().toString()));
        }catch(Exception e){
            business.location = new LatLng(0,0);
        }
        business.whatsapp = ((TextView)findViewById(R.id.bussiness_phone)).getText().toString();
        business.telegram = ((TextView)findViewById(R.id.bussiness_telegram)).getText().toString();
        business.facebook = ((TextView)findViewById(R.id.bussiness_url)).getText().toString();
        // Stores the spinner position itself as the status, so position 0 or 1 becomes
        // publishStatus 0 or 1.
        business.publishStatus = ((Spinner)findViewById(R.id.business_status)).getSelectedItemPosition();
        showLoading(R.string.saving_business);
        // The task receives this same object. Edits made on the main thread while the save runs
        // may end up in the request.
        new SaveBusinessTask().execute(business);
    }
    public void selectImage(View view){
        // When external storage is not mounted, no picker is shown and nothing tells the user.
        boolean isSDPresent = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if(isSDPresent) {
            Intent intent = new Intent();
            intent.setType("image/jpg");
            intent.setAction(Intent.ACTION_PICK);
            startActivityForResult(Intent.createChooser(intent, "Seleccionar imagen usando:"), 1);
        }
    }

    /**
     * Sends one Place to the repository off the main thread, then reports the outcome on the main
     * thread.
     */
    private class SaveBusinessTask extends AsyncTask<Place,Void,ApiResponse> {

        @Override
        protected ApiResponse doInBackground(Place... params) {
            return saveInBackground(params);
        }

        /**
         * Returns null when called with no argument or when the repository throws. onSaveResult
         * treats null as a failure.
         */
        protected ApiResponse saveInBackground(Place... params){
            try {
                if (0 < params.length) {
                    return ServiceRepository.getInstance(BusinessActivity.this).saveBusiness(params[0]);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(ApiResponse result) {
            onSaveResult(result);
        }

        /**
         * Maps the status to an alert. A null result, -1, or any unknown value (for example 2)
         * shows save_error. A status of 0 shows saved_message, and 1 shows the server's own
         * message.
         */
        protected void onSaveResult(ApiResponse result){
            // Closes the saving_business dialog opened in saveBusiness, before any alert appears.
            hideProgress();
            if(result == null || result.status==-1) {
                showAlert(R.string.save_error);
            }else if(result.status == 0) {
                showAlert(R.string.saved_message);
            }else if(result.status == 1) {
                showAlert(result.message);
            }else{
                showAlert(R.string.save_error);
            }
        }
    }
    /**
     * Fetches the business by id off the main thread and fills the form with the result.
     */
    private class LoadBusinessTask extends AsyncTask<String,Void,Place> {

        @Override
        protected Place doInBackground(String... params) {
            return loadInBackground(params);
        }

        /**
         * Returns null on an exception or when called with no id. The form then stays as it is.
         */
        protected Place loadInBackground(String... params){
            try {
                if (0 < params.length) {
                    return ServiceRepository.getInstance(BusinessActivity.this).fetchBusiness(params[0]);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Place result) {
            onBusinessLoaded(result);
        }

        /**
         * On null, no field is touched and only the loading dialog is closed. On success, each
         * text field is filled from the loaded record. The spinner shows 1 only when publishStatus
         * is 1; any other value selects 0.
         */
        protected void onBusinessLoaded(Place result){
            if(result!=null){
                business = result;
                ((TextView)findViewById(R.id.bussiness_name)).setText(business.name);
                ((TextView)findViewById(R.id.bussiness_description)).setText(business.description);
                ((TextView)findViewById(R.id.bussiness_address)).setText(business.address);
                // The coordinate fields are left blank when the record has no location. A save
                // would then store (0,0).
                if(business.location!=null) {
                    ((TextView) findViewById(R.id.bussiness_lat)).setText(String.valueOf(business.location.latitude));
                    ((TextView) findViewById(R.id.bussiness_lng)).setText(String.valueOf(business.location.longitude));
                }
                ((TextView)findViewById(R.id.bussiness_phone)).setText(business.whatsapp);
                ((TextView)findViewById(R.id.bussiness_telegram)).setText(business.telegram);
                ((TextView)findViewById(R.id.bussiness_url)).setText(business.facebook);
                ((Spinner)findViewById(R.id.business_status)).setSelection(business.publishStatus != 1? 0: 1);
            }
            // Runs on both paths and closes the dialog opened in onCreate.
            hideProgress();
        }
    }

}

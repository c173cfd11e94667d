/*
 * Base drawer screen with shared helpers: a progress dialog and an alert dialog that are reused,
 * toasts, inflating content into the default container, clearing Glide's caches, and launching
 * social and dialer intents from tagged views. onCreate sets the layout and looks up the drawer.
 * closeDrawer and onBackPressed read that field, so they work only after onCreate. The drawer
 * header is filled in a posted runnable from user data returned by ApiUrls. Both dialogs are built
 * on first use and released in onStop, so the next show after a stop builds a new one.
 */
package xyz.telvotec.services.app.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.http.HttpResponseCache;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import xyz.telvotec.services.core.AppResources;
import xyz.telvotec.services.core.util.ApiUrls;

public class MainActivity2 extends AppCompatActivity {
    /**
     * Stateless, so one static instance serves as the positive button of every alert without
     * holding any activity.
     */
    private static final DialogInterface.OnClickListener dismissListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface di, int which) {
            di.dismiss();
        }
    };

    protected NavigationView navigationView;
    protected DrawerLayout drawerLayout;
    private AlertDialog alertDialog;
    private ProgressDialog progressDialog;

    protected void showLoading(int messageResId) {
        showProgress(getString(messageResId), null, false);
    }

    protected void showProgress(String message, String title, boolean cancelable) {
        // Built once, then reused. A null title leaves whatever title an earlier call set, because
        // the title is only written when non-null.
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

    protected void hideProgress() {
        if (progressDialog != null) {
            // hide keeps the instance for the next showProgress; only onStop dismisses it and
            // clears the field.
            progressDialog.hide();
        }
    }

    protected void addContent(int contentRootResId) {
        // Inflating with a null parent means the root's layout_ attributes get no parent params
        // until addView attaches it to the container.
        View main = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(contentRootResId, null);

        ViewGroup mainContainer = findViewById(AppResources.Ids.default_main_content);
        mainContainer.addView(main);
    }

    protected void showToast(final String message) {
        // Posting through runOnUiThread lets background callers, such as task callbacks, show
        // toasts; from the main thread it runs at once.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MainActivity2.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    protected void closeDrawer() {
        // drawerLayout is null until onCreate has run.
        drawerLayout.closeDrawers();
    }

    protected void showAlert(int messageResId) {
        showAlert(getString(messageResId));
    }

    protected void showAlert(String message) {
        // Built once with the shared dismiss listener; later calls only swap the message.
        if (alertDialog == null) {
            alertDialog = new AlertDialog.Builder(this).setPositiveButton("Aceptar", dismissListener)
                    .setCancelable(true).create();
        }

        alertDialog.setMessage(message);
        alertDialog.show();
    }

    protected void clearCache() {
        // The first Glide call runs on the calling thread; the second runs in ClearCacheTask off the
        // main thread.
        Glide.get(this).clearMemory();
        new ClearCacheTask().execute(new Void[0]);
    }

    public void goBack(View view) {
        finish();
    }

    @Override
    public void onBackPressed() {
        // With the start drawer open, Back only closes it, and a second press falls through to the
        // default behaviour.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawers();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.Layouts.activity_default);

        navigationView = findViewById(AppResources.Ids.nav_view);
        drawerLayout = findViewById(AppResources.Ids.drawer_layout);

        // Let the layout extend behind the status bar
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        // post queues the header setup on the UI thread to run after onCreate returns, rather than
        // inside it.
        drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                ((TextView) findViewById(AppResources.Ids.drawer_user_name))
                        .setText(ApiUrls.getInstance(MainActivity2.this).getUserName());

                ((RatingBar) findViewById(AppResources.Ids.drawer_user_rate))
                        .setRating(ApiUrls.getInstance(MainActivity2.this).getUserRating());

                // circleCrop makes Glide crop the loaded avatar into a circle before it goes into
                // the header image.
                RequestOptions options = new RequestOptions();
                options.circleCrop();
                Glide.with(MainActivity2.this).load(ApiUrls.getInstance(MainActivity2.this).getUserImage())
                        .apply(options).into((ImageView) findViewById(
                        AppResources.Ids.drawer_user_image));
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // getInstalled returns null when no HTTP response cache is installed; otherwise flush
        // writes pending entries to storage.
        HttpResponseCache cache = HttpResponseCache.getInstalled();
        if (cache != null) {
            cache.flush();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Dismissing here keeps no dialog window open past the visible activity, and nulling the
        // fields makes the next show build a new dialog.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        if (alertDialog != null) {
            alertDialog.dismiss();
            alertDialog = null;
        }
    }

    protected void showAboutDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        View aboutDialogView = getLayoutInflater().inflate(
                AppResources.Layouts.dialog_about, null, false);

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

    public void showFacebook(View view) {
        Intent intent;
        try {
            getPackageManager()
                    .getPackageInfo("com.facebook.katana", 0);

            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(
                    "fb://page/" + view.getTag()));

        } catch (Exception e) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(
                    "https://www.facebook.com/" + view.getTag()));
        }

        startActivity(intent);
    }

    public void showTelegram(View view) {
        // Any failure to start the intent, such as no app handling it, is swallowed without
        // feedback.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(
                    "https://telegram.me/" + view.getTag()));

            startActivity(intent);
        } catch (Exception e) {
        }
    }

    public void showWhatsapp(View view) {
        // ACTION_DIAL only opens the dialer with the tag filled in as the number and places no
        // call, so no call permission is involved.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + view.getTag()));

        startActivity(intent);
    }

    /**
     * Raw AsyncTask: doInBackground casts its Object[] to Void[] and hands it to clearCache, and
     * onPostExecute passes the result to the empty onCacheCleared. Glide requires clearDiskCache
     * off the main thread.
     */
    private class ClearCacheTask extends AsyncTask {
        protected Void clearCache(Void... params) {
            Glide.get(MainActivity2.this).clearDiskCache();
            return null;
        }

        protected void onCacheCleared(Void result) {
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return clearCache((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onCacheCleared((Void) result);
        }
    }
}

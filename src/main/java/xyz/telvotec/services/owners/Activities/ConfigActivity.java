/*
 * Provides the settings screen, with a sign-out path, an image-cache clear button and a checkbox
 * that stores the SPLASH_CLEAR_CACHE flag. Signing out is confirmed in a dialog, then empties the
 * stored API_KEY, deletes the app data directory's contents, runs "pm clear" on the package and
 * starts SplashScreen. The checkbox is filled from ApiUrls in onCreate and written back on each
 * toggle. The banner container is only made visible once an ad has loaded.
 */
package xyz.telvotec.services.owners.Activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;

import xyz.telvotec.services.core.util.ApiUrls;
import xyz.telvotec.services.owners.R;
import xyz.telvotec.services.owners.SplashScreen;
import xyz.telvotec.services.owners.base.BaseActivity;

public class ConfigActivity extends BaseActivity {

    /**
     * Deletes depth-first, children before their directory, because File.delete fails on a
     * non-empty directory. It stops at the first child that cannot be deleted and returns false
     * without touching the parent. For a directory a holding files b and c, b and c are deleted,
     * then a.
     */
    public static boolean deleteRecursive(File fileOrDirectory) {
        boolean deleted = false;
        if (fileOrDirectory != null && fileOrDirectory.isDirectory())
            for (String child : fileOrDirectory.list()) {
                deleted = deleteRecursive(new File(fileOrDirectory, child));
                if (!deleted) {
                    return deleted;
                }
            }

        // A plain file skips the loop and is deleted here directly, as is a directory once all its
        // children are gone.
        deleted = fileOrDirectory.delete();

        return deleted;
    }

    /**
     * Clears files first, then asks the package manager to wipe the rest of the app's data.
     */
    private void clearAppDataAndRestart(){
        clearAppCache();
        try {
            // Exceptions from the shell command are only printed, and the restart below runs
            // either way.
            Runtime.getRuntime().exec("pm clear " + getApplicationContext().getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        startActivity(new Intent(this,SplashScreen.class));
    }

    // Deletes everything in the app data directory except the native libraries
    public void clearAppCache() {
        File cache = getCacheDir();
        // The parent of the cache directory is the app's own data directory, so every sibling of
        // cache is a candidate here.
        File appDir = new File(cache.getParent());
        if (appDir.exists()) {
            String[] children = appDir.list();
            for (String s : children) {
                if (!s.equals("lib")) {
                    deleteRecursive(new File(appDir, s));
                }
            }
        }
    }

    public void clearImageCache(View view) {
        clearCache();
        showToast("Cache Limpiada");
    }

    public void logOut(View view) {
        new AlertDialog.Builder(this)
                .setPositiveButton("Si", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The key is emptied before the data is wiped, so the stored session is
                        // gone even if the later wipe fails.
                        ApiUrls.getInstance(ConfigActivity.this).put("API_KEY", "");
                        showProgress("Cerrando sesion", "", false);
                        clearAppDataAndRestart();
                    }

                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setMessage("Cerrar sesion?")
                .setCancelable(true).show();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContent(R.layout.activity_config);

        CheckBox chkClearImgCache = findViewById(R.id.chkToggleClearImageCache);
        // The box shows the flag as last stored, so it matches the value SplashScreen would read.
        chkClearImgCache.setChecked(ApiUrls.getInstance(this).getBoolean("SPLASH_CLEAR_CACHE"));

        try {
            // Any failure while setting up the ad is swallowed so the settings screen still opens.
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
    }

    /**
     * Reads the box after the click has flipped it, so the stored value is the new state; the View
     * argument is not used.
     */
    public void toggleClearImageCache(View v) {
        CheckBox chkClearImgCache = findViewById(R.id.chkToggleClearImageCache);
        boolean state = chkClearImgCache.isChecked();
        ApiUrls.getInstance(this).put("SPLASH_CLEAR_CACHE", state);
    }
}

/*
 * Gates app start-up. onStart fetches the remote config, and its listener then asks for the
 * location and storage permissions. Once those are settled, proceed() either starts the splash
 * thread, when an API_KEY is stored and the thread is still unstarted, or signs in with Google.
 * Sign-in is tried silently first and otherwise through the sign-in screen with request code 2. A
 * successful sign-in stores the profile values and runs LoginTask. LoginTask stores the returned
 * api key and rate, then starts the thread. The splash thread installs an HTTP cache, waits the
 * configured time and opens MainActivity as a fresh task.
 */
package xyz.telvotec.services.owners;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.http.HttpResponseCache;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import org.json.JSONObject;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import xyz.telvotec.services.core.util.ApiClient;
import xyz.telvotec.services.core.util.ApiUrls;
import xyz.telvotec.services.model.User;
import xyz.telvotec.services.owners.Activities.MainActivity;

/**
 * Manages the default splash screen, wait for threads and asynchronous tasks.
 * */
public class SplashScreen extends AppCompatActivity implements GoogleApiClient.OnConnectionFailedListener {

    /**
     * Created in onCreate. Both places that start it first check that its state is NEW, so it can
     * run at most once.
     */
    private Thread splashThread;
    /**
     * Auto-managed with this activity. Connection failures come back through onConnectionFailed,
     * which calls proceed().
     */
    private GoogleApiClient apiClient;
    private GoogleSignInOptions signInOptions;
    /**
     * Runs after the config fetch whether or not it succeeded, so permissions are always requested
     * next.
     */
    private OnCompleteListener<Void> configListener = new OnCompleteListener<Void>() {
        @Override
        public void onComplete( Task<Void> task) {
            if(!task.isSuccessful()){
                Log.e("SPLASH","Can not load config");
            }
            requestPermissions();
        }
    };


    /**
     * A null or failed result goes back to proceed(). Without a stored key, that tries sign-in
     * again. On success, the name, email and photo URL are saved, with an empty string for a
     * missing photo. The execute argument is not read; the email and token travel in the
     * constructor.
     */
    private void handleSignInResult(GoogleSignInResult result) {
        if (result != null && result.isSuccess()) {
            GoogleSignInAccount acct = result.getSignInAccount();
            ApiUrls.getInstance(this).put("USER_DISPLAY_NAME", acct.getDisplayName());
            ApiUrls.getInstance(this).put("USER_DISPLAY_EMAIL",acct.getEmail());
            ApiUrls.getInstance(this).put("USER_DISPLAY_IMAGE",acct.getPhotoUrl() != null ? acct.getPhotoUrl().toString() : "");
            new LoginTask(this,acct.getEmail(), acct.getIdToken()).execute("");
        } else {
            proceed();
        }
    }
    /**
     * Asks for all three permissions together with request code 1 as soon as any one is missing,
     * and returns true. The answer arrives in onRequestPermissionsResult. If all three are already
     * granted, it calls proceed() and returns false.
     */
    private boolean requestPermissions() {
        String[] PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE};
        for (String perm : PERMISSIONS) {
            int permissionCheck = ContextCompat.checkSelfPermission(this, perm);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, PERMISSIONS, 1);
                return true;
            }
        }
        proceed();
        return false;
    }
    private boolean proceed(){
        // The thread starts only if a non-blank key is stored and the thread has never run. If the
        // key is set but the thread already ran, the else branch runs and signs in again.
        if(!ApiUrls.getInstance(this).getString("API_KEY").trim().equals("") && splashThread!=null && splashThread.getState() == Thread.State.NEW){
            splashThread.start();
            return true;
        }else{
            // isDone() is true when a result is already available, so handleSignInResult runs at
            // once. Otherwise the interactive sign-in starts with request code 2.
            OptionalPendingResult<GoogleSignInResult> opr = Auth.GoogleSignInApi.silentSignIn(apiClient);
            if (opr.isDone()) {
                handleSignInResult(opr.get());
            } else {
                Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(apiClient);
                startActivityForResult(signInIntent, 2);
            }
        }
        return false;
    }
    /**
     * Glide's memory cache is cleared here on the main thread, and its disk cache on a background
     * task. Glide requires clearDiskCache to run off the main thread.
     */
    protected void clearCache() {
        Glide.get(this).clearMemory();
        new CacheClearTask().execute();
    }
    @Override
    public void onActivityResult(int requestCode,int resultCode,Intent data){
        super.onActivityResult(requestCode,resultCode,data);
        // Code 2 covers sign-in screens started from both proceed() and handleLoginResult.
        if (requestCode == 2) {
            handleSignInResult(Auth.GoogleSignInApi.getSignInResultFromIntent(data));
        }
    }
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Continues the flow anyway. With a stored key the thread starts; without one, silent
        // sign-in is tried on the client.
        proceed();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        // Lets the splash layout draw behind the system bars.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        // Uses the stored config value, since the fresh config is fetched later, in onStart.
        if(ApiUrls.getInstance(this).getBoolean("SPLASH_CLEAR_CACHE"))
            clearCache();
        // The HTTP cache is capped at 10 * 1024 * 1024 = 10,485,760 bytes. A failed cache install
        // is only logged. The finally block opens MainActivity even if the sleep is interrupted,
        // and the clear-task flags remove the splash screen from the back stack.
        splashThread = new Thread(){
            @Override
            public void run(){
                try{
                    File httpCacheDir = new File(getCacheDir(), "http_raw_cache");
                    try {
                        HttpResponseCache.install(httpCacheDir, 10 * 1024 * 1024);
                    } catch (Exception e) {
                        Log.e("SPLASH", "Can not configure http cache");
                    }
                    sleep(getResources().getInteger(R.integer.splash_screen_time));
                }catch(InterruptedException e){
                    e.printStackTrace();
                }
                finally{
                    Intent intent = new Intent(SplashScreen.this, MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }
            }
        };
        // Requests an ID token and the email. LoginTask later sends both to the login URL.
        signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken("YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com")
                .requestEmail()
                .build();
        // enableAutoManage ties connecting and disconnecting to this activity's lifecycle and
        // reports failures to this listener.
        apiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, signInOptions)
                .build();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 1, sent by requestPermissions, is handled here.
        switch (requestCode) {
            case 1: {
                // A denied permission is asked for again while the system would still show its
                // dialog, and the flow resumes with that answer. Once the user chose not to be
                // asked again, proceed() below runs without it.
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED
                            && ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                        requestPermissions();
                        return;
                    }
                }
                // Reached when every permission is granted, or when each denied one may no longer
                // be asked for.
                proceed();
                break;
            }
        }
    }
    @Override
    public void onStart(){
        super.onStart();
        // Runs on every start, so the permission and sign-in flow restarts each time. The
        // NEW-state checks keep the splash thread from starting twice.
        ApiUrls.getInstance(this).fetchConfig(this,configListener);
    }



    /**
     * Exchanges the Google email and ID token for a user record from the server, off the main
     * thread.
     */
    private class LoginTask extends AsyncTask<String, Void, User> {

        private Context context;
        private String email, idToken;
        public LoginTask( Context context, String email, String idToken) {
            this.email = email;
            this.idToken = idToken;
            this.context = context;
        }
        @Override
        protected User doInBackground( String... params) {
            return requestLogin(params);
        }

        /**
         * Posts the email, the stored user name under "nombre" and the ID token to the login URL.
         * Any exception, including an unparsable response, yields null.
         */
        protected User requestLogin(String... params){
            User result = null;
            try {
                Map<String, String> elementos = new HashMap<>();
                elementos.put("email", email);
                elementos.put("nombre", ApiUrls.getInstance(SplashScreen.this).getUserName());
                elementos.put("token", idToken);
                JSONObject response = ApiClient.getInstance(context).post(ApiUrls.getInstance(context).getLoginUrl(), elementos);
                result = User.fromJson(response);
            } catch (Exception e) {
            }
            return result;
        }
        @Override
        protected void onPostExecute(User user) {
            handleLoginResult(user);
        }

        protected void handleLoginResult(User result){
            // A failed login is told and the sign-in screen shown again, since proceed() would
            // sign in silently with the same account and send the same login.
            if(result == null) {
                Toast.makeText(context, "No se pudo iniciar sesión, intenta de nuevo", Toast.LENGTH_SHORT).show();
                startActivityForResult(Auth.GoogleSignInApi.getSignInIntent(apiClient), 2);
            } else {
                // Once API_KEY is stored, later runs of proceed() start the splash thread without
                // signing in.
                ApiUrls.getInstance(context).put("API_KEY",result.apiKey);
                ApiUrls.getInstance(context).put("USER_DISPLAY_RATE", result.rate);
                if(splashThread!=null && splashThread.getState() == Thread.State.NEW)
                    splashThread.start();
            }
        }
    }
    /**
     * Clears Glide's disk cache on a worker thread. Nothing happens after it completes.
     */
    private class CacheClearTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            return clearCacheInBackground(params);
        }

        protected Void clearCacheInBackground(Void... params){
            Glide.get(SplashScreen.this).clearDiskCache();
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            onCacheCleared(result);
        }

        protected void onCacheCleared(Void result){

        }
    }
}

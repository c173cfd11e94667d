// Stand-in for Google's sign-in screen (README: sign-in stand-in): the user types an e-mail and a name; the
// account is remembered in the app's files for silent sign-in, and each sign-in makes a new ID token.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.UUID;

public class SignInActivity extends Activity {

    public static final String EXTRA_EMAIL = "email";
    public static final String EXTRA_NAME = "name";
    public static final String EXTRA_ID_TOKEN = "idToken";

    private EditText email;
    private EditText name;

    private static File accountFile(Context context) {
        return new File(context.getFilesDir(), "signin-account");
    }

    static GoogleSignInAccount lastAccount(Context context) {
        try {
            // A missing file, or one with fewer than two lines, gives null, so silent sign-in
            // stays pending.
            List<String> lines = Files.readAllLines(accountFile(context).toPath(), StandardCharsets.UTF_8);
            return new GoogleSignInAccount(lines.get(0), lines.get(1), UUID.randomUUID().toString());
        } catch (IOException | IndexOutOfBoundsException e) {
            return null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout form = new LinearLayout(this);
        form.setOrientation(LinearLayout.VERTICAL);
        email = new EditText(this);
        email.setHint("Correo");
        email.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        name = new EditText(this);
        name.setHint("Nombre");
        Button signIn = new Button(this);
        signIn.setText("Ingresar");
        signIn.setOnClickListener(view -> signIn());
        form.addView(email);
        form.addView(name);
        form.addView(signIn);
        setContentView(form);
    }

    private void signIn() {
        String typedEmail = email.getText().toString().trim();
        String typedName = name.getText().toString().trim();
        if (typedEmail.isEmpty()) {
            return;
        }
        try {
            // If writing fails the sign-in still succeeds, but the account is not remembered for
            // silent sign-in.
            Files.write(accountFile(this).toPath(), (typedEmail + "\n" + typedName).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_EMAIL, typedEmail).putExtra(EXTRA_NAME, typedName)
                .putExtra(EXTRA_ID_TOKEN, UUID.randomUUID().toString()));
        finish();
    }
}

/*
 * Signs a user in and then opens the app's sections. onCreate fills the fields from the remembered
 * account, wires the sign-in button and four menu buttons, and starts the countdown. The sign-in
 * button runs LoginTask, which posts the typed account and password in the background. Back on the
 * main thread, it either shows an error or copies the server's session into the shared datos
 * application object. It then remembers the credentials, stops the countdown and swaps the login
 * layout for the menu.
 */
package com.tv.ultra;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.media.SecondsCountdownTimer;
import app.media.SecureStorage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The launcher: signs in with the account and password, which come back on the next start, while
 * SecondsCountdownTimer counts down the time left to do it.
 */
public class MainActivity extends Activity {
    public TextView timerText1, messageView;
    public EditText accountField, passwordField;
    public Button signInButton, moviesButton, seriesButton, liveButton, settingsButton;
    public LinearLayout loginLayout, menuLayout;
    public SecondsCountdownTimer countdownTimer;
    /**
     * The Application object cast to datos. The sign-in writes the session into it, and other
     * screens read the account and user id from it.
     */
    public datos appState;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The cast holds only if the manifest names datos as the application class; otherwise it
        // throws ClassCastException.
        appState = (datos) getApplicationContext();
        timerText1 = findViewById(R.id.timerText1);
        messageView = findViewById(R.id.mensaje);
        accountField = findViewById(R.id.cuenta);
        passwordField = findViewById(R.id.contrasena);
        signInButton = findViewById(R.id.entrar);
        loginLayout = findViewById(R.id.llogin);
        menuLayout = findViewById(R.id.lmenu);

        // The remembered account's password is kept encrypted under the account's name.
        String account = PreferenceManager.getDefaultSharedPreferences(this).getString("cuenta", null);
        // With nothing remembered, both fields stay empty. The key "cuenta" is written only after
        // a successful sign-in, together with the encrypted password.
        if (account != null) {
            accountField.setText(account);
            passwordField.setText(SecureStorage.decrypt(this, account));
        }

        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The texts are read at click time, so each press posts what is typed then.
                // Several presses start separate tasks.
                new LoginTask(accountField.getText().toString(), passwordField.getText().toString()).execute();
            }
        });

        moviesButton = findViewById(R.id.bpeliculas);
        moviesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both catalogue buttons open VodActivity. "num" 1 asks for movies and 2 for
                // series, and VodActivity falls back to 1 when the extra is absent.
                startActivity(new Intent(MainActivity.this, VodActivity.class).putExtra("num", 1));
            }
        });
        seriesButton = findViewById(R.id.bseries);
        seriesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, VodActivity.class).putExtra("num", 2));
            }
        });
        liveButton = findViewById(R.id.btv);
        liveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, GuiaActivity.class));
            }
        });
        settingsButton = findViewById(R.id.bajustes);
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, SettingsActivity.class));
            }
        });

        // Started after all views are bound; only a fully parsed successful sign-in cancels it.
        countdownTimer = new SecondsCountdownTimer(this);
        countdownTimer.start();
    }

    public final class LoginTask extends AsyncTask<Void, Void, String> {
        public String account, password;

        public LoginTask(String account, String password) {
            this.account = account;
            this.password = password;
        }

        @Override
        public final String doInBackground(Void... voids) {
            // Runs off the main thread. JsonPost.post takes the endpoint and then name/value
            // pairs, and a null result is handled in onPostExecute.
            return JsonPost.post("Login.php", "cta", account, "password", password);
        }

        @Override
        public final void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // A null answer, as from a failed request, becomes an empty object, so optBoolean
                // gives false and the user sees the wrong-account message.
                JSONObject jsonResponse = new JSONObject(result == null ? "{}" : result);
                if (!jsonResponse.optBoolean("success")) {
                    messageView.setText("Wrong account or password");
                    return;
                }
                // getString and getInt throw on a missing key, and the catch only logs it. Fields
                // assigned before that key stay in appState, while storing the credentials and
                // showing the menu are skipped.
                appState.serverUrl = jsonResponse.getString("serverUrl");
                appState.username = jsonResponse.getString("username");
                appState.password = jsonResponse.getString("password");
                appState.streamServer = jsonResponse.getString("streamServer");
                appState.streamUser = jsonResponse.getString("streamUser");
                appState.streamPassword = jsonResponse.getString("streamPassword");
                appState.account = jsonResponse.getString("account");
                appState.expire = jsonResponse.getString("expire");
                appState.software = jsonResponse.getString("software");
                appState.admin = jsonResponse.getString("admin");
                appState.userId = jsonResponse.getInt("userId");
                // The password is stored under the typed account, the same name onCreate reads
                // back through "cuenta". Both are written only after the whole answer has parsed.
                SecureStorage.storeEncrypted(MainActivity.this, account, password);
                PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit().putString("cuenta", account).apply();
                countdownTimer.cancel();
                messageView.setText("");
                // Login and menu share one screen, so hiding one layout and showing the other is
                // the only navigation after sign-in.
                loginLayout.setVisibility(View.GONE);
                menuLayout.setVisibility(View.VISIBLE);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}

/*
 * Checks a PIN with the server for the signed-in account and hands the caller a result. The OK
 * button starts PinTask with the typed PIN, which posts it together with appState.account, set by
 * the sign-in. On the main thread the task either finishes the screen with the result, or shows an
 * error and leaves the screen open for another try.
 */
package com.tv.ultra;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.cyneren.FilterClickHandler;

import org.json.JSONException;
import org.json.JSONObject;

import textfield.EditTextHolder;

/**
 * Asks for the account's PIN before the adult category opens. An accepted PIN returns RESULT_OK
 * with "result" = "entro".
 */
public class PinActivity extends Activity {
    public EditText pinField;
    public Button clearButton, okButton;
    public TextView messageView;
    public datos appState;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pin);
        appState = (datos) getApplicationContext();
        pinField = findViewById(R.id.pin);
        clearButton = findViewById(R.id.borrar);
        okButton = findViewById(R.id.aceptar);
        messageView = findViewById(R.id.mensaje);
        // The clear button's handler gets the PIN field wrapped in an EditTextHolder, which puts
        // focus back on the field once it is emptied.
        clearButton.setOnClickListener(new FilterClickHandler(new EditTextHolder(pinField), 1));
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new PinTask(pinField.getText().toString()).execute();
            }
        });
    }

    public final class PinTask extends AsyncTask<Void, Void, String> {
        public String pin;

        public PinTask(String pin) {
            this.pin = pin;
        }

        @Override
        public final String doInBackground(Void... voids) {
            return JsonPost.post("Pin.php", "user", appState.account, "pin", pin);
        }

        @Override
        public final void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // Only a non-null answer whose "success" is true passes. A null answer, a false or
                // missing flag, and unparsable text (after the catch) all fall through to the
                // error message.
                if (result != null && new JSONObject(result).optBoolean("success")) {
                    Intent intent = new Intent();
                    intent.putExtra("result", "entro");
                    setResult(RESULT_OK, intent);
                    // setResult comes before finish so the caller's onActivityResult sees
                    // RESULT_OK and the extra. The return keeps the error text from being set.
                    finish();
                    return;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            messageView.setText("Wrong PIN");
        }
    }
}

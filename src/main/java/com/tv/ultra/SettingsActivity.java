/*
 * Shows account details from the shared application state and lets the user choose movie, series
 * or live categories, then sends the chosen list to the server. Each button hides the content and
 * starts CategoriesActivity with a "num" of 1, 2 or 3 and request code 1. onActivityResult shows
 * the content again and, on RESULT_OK, stores the returned "result" string in channelsResult
 * before starting a SaveCategoriesTask. The task posts that string with the account and the type
 * as JSON; its onPostExecute only calls super, so the reply does not change the screen.
 */
package com.tv.ultra;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsActivity extends Activity {
    public TextView accountView, expireView, softwareView, adminView;
    public Button moviesButton, seriesButton, liveButton;
    public ConstraintLayout contentLayout;
    public datos appState;
    /**
     * Holds the last list string returned by CategoriesActivity; the next SaveCategoriesTask reads
     * it.
     */
    public String channelsResult;


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        appState = ((datos) this.getApplicationContext());

        accountView = (TextView) findViewById(R.id.taccount);
        expireView = (TextView) findViewById(R.id.texpire);
        softwareView = (TextView) findViewById(R.id.tsoft);
        adminView = (TextView) findViewById(R.id.tadmin);
        contentLayout = findViewById(R.id.content1);

        accountView.setText("Account: "+appState.account);
        expireView.setText("Expire: "+appState.expire);
        softwareView.setText("Software: "+appState.software);
        adminView.setText("Admin: "+appState.admin);

        moviesButton = findViewById(R.id.bmovies);
        seriesButton = findViewById(R.id.bseries);
        liveButton = findViewById(R.id.blive);

        moviesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // INVISIBLE rather than GONE, so the layout keeps its space while the picker is
                // open.
                contentLayout.setVisibility(View.INVISIBLE);
                Intent intent = new Intent(SettingsActivity.this, CategoriesActivity.class);
                intent.putExtra("num", 1);
                // All three buttons use request code 1; the chosen type comes back in the "num"
                // extra, not in the request code.
                startActivityForResult(intent, 1);
            }
        });

        seriesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contentLayout.setVisibility(View.INVISIBLE);
                Intent intent = new Intent(SettingsActivity.this, CategoriesActivity.class);
                intent.putExtra("num", 2);
                startActivityForResult(intent, 1);
            }
        });

        liveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contentLayout.setVisibility(View.INVISIBLE);
                Intent intent = new Intent(SettingsActivity.this, CategoriesActivity.class);
                intent.putExtra("num", 3);
                startActivityForResult(intent, 1);
            }
        });

    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The content is shown again for every result, including a cancel.
        contentLayout.setVisibility(View.VISIBLE); // Muestra el layout
        if (requestCode == 1 && resultCode == RESULT_OK) {
            // Stored in a field; each SaveCategoriesTask keeps the value it was created with.
            channelsResult = data.getStringExtra("result");
            // Defaults to 0 when the picker returns no "num" value.
            int num = data.getIntExtra("num", 0);
            new SaveCategoriesTask(num).execute();
        }
    }


    public final class SaveCategoriesTask extends AsyncTask<Void, Void, String> {
        public int categoryType;
        /**
         * Field initializers run when the task is constructed, which happens in onActivityResult
         * right after channelsResult is set.
         */
        public String channels = channelsResult;

        public SaveCategoriesTask(int categoryType) {
            this.categoryType = categoryType;
        }

        @Override
        public final String doInBackground(Void... voids) {
            HttpsURLConnection connection = null;
            String result = null;
            try {
                // One endpoint serves all three category types; the "num" field tells them apart.
                String url = "https://admin.tvservice.example/xml5/SaveListCategories.php";

                URL obj = new URL(url);

                connection = (HttpsURLConnection) obj.openConnection();
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/json; utf-8");
                connection.setRequestProperty("Accept", "application/json");
                connection.setDoOutput(true);

                JSONObject jsonData = new JSONObject();

                // The account goes under "cta" and the type (1, 2 or 3) under "num".
                jsonData.put("cta", appState.account);
                jsonData.put("num", categoryType);
                // The selection is sent as a string, not as a nested array. If channels is
                // null, put removes the key, so "canales" is left out of the body.
                jsonData.put("canales", channels);

                String jsonDataString = jsonData.toString();

                // The body is written before the reply is read, since reading the reply is what
                // sends the request.
                try (OutputStream os = connection.getOutputStream()) {
                    byte[] input = jsonDataString.getBytes("utf-8");
                    os.write(input, 0, input.length);
                }

                // Lee la respuesta del servidor
                try (BufferedReader br = new BufferedReader(
                        new InputStreamReader(connection.getInputStream(), "utf-8"))) {
                    StringBuilder response = new StringBuilder();
                    String responseLine;
                    while ((responseLine = br.readLine()) != null) {
                        response.append(responseLine.trim());
                    }
                    result = response.toString();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (ProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Null on any network or JSON failure; nothing downstream acts on it.
            return result;
        }

        @Override
        public final void onPostExecute(String result) {
            super.onPostExecute(result);
        }
    }
}

/*
 * Lists one kind of category in a multiple-choice ListView. onCreate builds the list over
 * categoryTitles and starts CategoriesTask, which posts to Categorias.php off the main thread.
 * onPostExecute fills the ids and titles, refreshes the adapter and checks the entries whose
 * "activo" is 1. The save button joins the checked ids and finishes with the result.
 */
package com.tv.ultra;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the account's categories of one kind ("num": 1 movies, 2 series, 3 live) with the saved
 * ones checked. Confirming returns RESULT_OK with "result", the chosen ids joined by commas, and
 * "num"; back returns no result.
 */
public class CategoriesActivity extends Activity {
    public ListView listView;
    public Button saveButton;
    /**
     * categoryIds and categoryTitles are parallel: index i of each, and row i of the list,
     * describe the same category.
     */
    public ArrayList<Integer> categoryIds = new ArrayList<>();
    public ArrayList<String> categoryTitles = new ArrayList<>();
    public int num;
    public datos appState;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_categories);
        appState = (datos) getApplicationContext();
        num = getIntent().getIntExtra("num", 0);
        listView = findViewById(R.id.lista);
        saveButton = findViewById(R.id.guardar);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        // The adapter is backed by categoryTitles, so the titles added later show after
        // notifyDataSetChanged.
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, categoryTitles));

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SparseBooleanArray checked = listView.getCheckedItemPositions();
                StringBuilder result = new StringBuilder();
                // Checked positions map to ids by index. With ids 5, 9 and 12 and rows 0 and 2
                // checked, the result is "5,12"; with none checked it is empty.
                for (int i = 0; i < categoryIds.size(); i++) {
                    if (checked.get(i)) {
                        result.append(result.length() > 0 ? "," : "").append(categoryIds.get(i));
                    }
                }
                Intent intent = new Intent();
                intent.putExtra("result", result.toString());
                intent.putExtra("num", num);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        new CategoriesTask().execute();
    }

    public final class CategoriesTask extends AsyncTask<Void, Void, String> {
        @Override
        public final String doInBackground(Void... voids) {
            // Runs on the background thread; JsonPost returns null on any failure.
            return JsonPost.post("Categorias.php", "cta", appState.account, "num", num);
        }

        @Override
        public final void onPostExecute(String result) {
            super.onPostExecute(result);
            // On failure the list stays empty, and saving then returns an empty selection.
            if (result == null) {
                return;
            }
            try {
                JSONArray categories = new JSONObject(result).getJSONArray("categorias");
                for (int i = 0; i < categories.length(); i++) {
                    JSONObject category = categories.getJSONObject(i);
                    categoryIds.add(category.getInt("id"));
                    categoryTitles.add(category.getString("titulo"));
                }
                ((ArrayAdapter<?>) listView.getAdapter()).notifyDataSetChanged();
                // The checks are set after the adapter is refreshed, so the rows they refer to
                // exist in the list.
                for (int i = 0; i < categories.length(); i++) {
                    listView.setItemChecked(i, categories.getJSONObject(i).getInt("activo") == 1);
                }
            } catch (JSONException e) {
                // Entries added before a parse error stay listed.
                e.printStackTrace();
            }
        }
    }
}

/*
 * Shows a series' seasons in a vertical list next to a details fragment. onCreate reads the series
 * from the "Movie" extra and attaches an adapter over the seasons list. It then adds
 * TemporadasFragment with that series already set and starts SeasonsTask. That task fills the list
 * from the server and tells the adapter to redraw.
 */
package com.tv.ultra;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.media.Movie;
import app.media.SeasonItem;
import app.media.TemporadasAdapter;
import app.media.TemporadasItemClickListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The seasons of a series ("Movie") beside TemporadasFragment, which shows the series' details and
 * the chosen season's episodes.
 */
public class TemporadasActivity extends Activity {
    /**
     * The adapter holds this same list by reference, so adding to it and then calling
     * notifyDataSetChanged is what updates the screen.
     */
    public ArrayList<SeasonItem> seasons = new ArrayList<>();
    public RecyclerView seasonsView;
    public TemporadasAdapter adapter;
    public TemporadasFragment fragment;
    public Movie serie;

    public static final class SeasonClickHandler implements TemporadasItemClickListener {
        public final TemporadasActivity activity;

        public SeasonClickHandler(TemporadasActivity activity) {
            this.activity = activity;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_temporadas);
        serie = (Movie) getIntent().getSerializableExtra("Movie");
        seasonsView = findViewById(R.id.temporadas);
        seasonsView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new TemporadasAdapter(seasons, new SeasonClickHandler(this));
        seasonsView.setAdapter(adapter);
        fragment = new TemporadasFragment();
        // Set before the fragment is added, because the fragment's onCreate builds its details row
        // from selectedMovie.
        fragment.selectedMovie = serie;
        getFragmentManager().beginTransaction().add(R.id.detalle, fragment).commit();
        new SeasonsTask().execute();
    }

    public final class SeasonsTask extends AsyncTask<Void, Void, String> {
        @Override
        public final String doInBackground(Void... voids) {
            // The series is identified by its number field, and the request runs off the main
            // thread.
            return JsonPost.post("Temporadas.php", "video", serie.number);
        }

        @Override
        public final void onPostExecute(String result) {
            super.onPostExecute(result);
            // A failed request leaves the list empty and shows no message.
            if (result == null) {
                return;
            }
            try {
                JSONArray list = new JSONObject(result).getJSONArray("temporadas");
                for (int i = 0; i < list.length(); i++) {
                    // Each entry becomes a SeasonItem of its "titulo" and "id". A missing key
                    // stops the loop, keeping the seasons added so far but skipping the redraw
                    // below.
                    seasons.add(new SeasonItem(list.getJSONObject(i).getString("titulo"), list.getJSONObject(i).getInt("id")));
                }
                adapter.notifyDataSetChanged();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}

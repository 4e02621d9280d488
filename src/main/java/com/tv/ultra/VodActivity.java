/*
 * Lists one of two catalogues as rows of cards and opens what the user picks. onCreate reads
 * "num", sets the title, and wires selection to background loading and clicks to the player or the
 * seasons screen. It then shows a progress fragment and starts CatalogTask. CatalogTask posts the
 * account and num, removes the progress fragment, and then either adds one ListRow per category or
 * shows a dialog that closes the screen. Movies return through onActivityResult with request code
 * 2, where their position is posted.
 */
package com.tv.ultra;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.leanback.app.BrowseFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

import app.media.BackgroundLoader;
import app.media.CamaraPresenter;
import app.media.DefaultRowPresenter;
import app.media.FastLanePresenter;
import app.media.FinishActivityListener;
import app.media.Movie;
import app.media.ProgressFragment;
import app.media.VideoViewTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The catalogue of movies and cameras (num 1) or series (num 2): a row of cards per category. The
 * selected card's image becomes the background; a click plays a movie or camera, or opens a
 * series' seasons.
 */
public class VodActivity extends Activity {
    public BrowseFragment browseFragment;
    public ProgressFragment progressFragment;
    public ArrayObjectAdapter rowsAdapter;
    public BackgroundLoader backgroundLoader;
    public Movie selectedMovie;
    /**
     * 1 or 2 from the launching intent. It picks the title and is sent to the server, which
     * decides what the rows hold.
     */
    public int num;
    public datos appState;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vod);
        appState = (datos) getApplicationContext();
        num = getIntent().getIntExtra("num", 1);
        browseFragment = (BrowseFragment) getFragmentManager().findFragmentById(R.id.browse_fragment);
        browseFragment.setTitle(num == 2 ? "Series" : "Movies");
        rowsAdapter = new ArrayObjectAdapter(new DefaultRowPresenter());
        browseFragment.setAdapter(rowsAdapter);
        backgroundLoader = new BackgroundLoader(this);

        browseFragment.setOnItemViewSelectedListener(new OnItemViewSelectedListener() {
            @Override
            public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
                if (item instanceof Movie) {
                    // Items that are not Movies, and selections that clear the item, leave the
                    // background as it is.
                    backgroundLoader.scheduleLoad(((Movie) item).liveUrl);
                }
            }
        });
        browseFragment.setOnItemViewClickedListener(new OnItemViewClickedListener() {
            @Override
            public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
                selectedMovie = (Movie) item;
                // Types 2 and 4 go to the player with request code 2 and the stored start
                // position, and type 3 opens the seasons. Any other type does nothing.
                if (selectedMovie.type == 2 || selectedMovie.type == 4) {
                    Intent intent = new Intent(VodActivity.this, PlayerActivity.class);
                    intent.putExtra("Movie", selectedMovie);
                    intent.putExtra("inicio", selectedMovie.startTime);
                    startActivityForResult(intent, 2);
                } else if (selectedMovie.type == 3) {
                    // Started without a result, since episode positions are handled inside
                    // TemporadasFragment.
                    startActivity(new Intent(VodActivity.this, TemporadasActivity.class).putExtra("Movie", selectedMovie));
                }
            }
        });

        progressFragment = new ProgressFragment();
        // Shown over the browse fragment until the answer arrives; onPostExecute removes it before
        // reading the answer.
        getFragmentManager().beginTransaction().add(R.id.vod_root, progressFragment).commit();
        new CatalogTask().execute();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A movie's watched position is posted, unless playback failed; cameras have none.
        if (requestCode == 2 && resultCode == RESULT_OK && selectedMovie.type == 2 && !data.hasExtra("error")) {
            selectedMovie.startTime = data.getLongExtra("result", 0L);
            // The stored startTime makes the next play of this card resume. VideoViewTask gets the
            // movie's number, the constant 2 and zeros for season and chapter.
            new VideoViewTask(appState.userId, selectedMovie.number, selectedMovie.startTime, 2, 0, 0).execute();
        }
    }

    /** A video of the server's answers (Catalogo.php, Capitulos.php) as a Movie. */
    public static Movie movieFrom(JSONObject video) throws JSONException {
        Movie movie = new Movie();
        movie.title = video.getString("title");
        movie.description = video.optString("description");
        movie.type = video.getInt("type");
        movie.number = video.getInt("number");
        movie.number2 = video.getInt("number2");
        movie.statusCode = video.optInt("statusCode");
        movie.container = video.optString("container");
        movie.liveUrl = video.getString("liveUrl");
        movie.trailerUrl = video.optString("trailerUrl");
        // "inicio" is the resume position passed to the player; without it, playback starts at 0.
        movie.startTime = video.optLong("inicio");
        movie.season = video.optInt("season");
        movie.chapter = video.optInt("chapter");
        movie.chapterTitle = video.optString("chapterTitle");
        movie.subtitleUrl = video.optString("subtitleUrl");
        return movie;
    }

    public final class CatalogTask extends AsyncTask<Void, Void, String> {
        @Override
        public final String doInBackground(Void... voids) {
            // Sends appState.account, which only a successful sign-in sets, together with num.
            return JsonPost.post("Catalogo.php", "user", appState.account, "num", num);
        }

        @Override
        public final void onPostExecute(String result) {
            super.onPostExecute(result);
            // Removed first so the spinner goes away whether the answer loads or fails.
            getFragmentManager().beginTransaction().remove(progressFragment).commit();
            if (result == null) {
                showLoadError();
                return;
            }
            try {
                // Expects "categorias" as an array of objects with "id", "nombre", "tipo" and
                // "videos". Each category becomes one row, in the server's order.
                JSONArray categories = new JSONObject(result).getJSONArray("categorias");
                for (int i = 0; i < categories.length(); i++) {
                    JSONObject category = categories.getJSONObject(i);
                    // Type 4 is a category of cameras.
                    Presenter cardPresenter = category.getInt("tipo") == 4 ? new CamaraPresenter() : new FastLanePresenter();
                    ArrayObjectAdapter cards = new ArrayObjectAdapter(cardPresenter);
                    JSONArray videos = category.getJSONArray("videos");
                    for (int j = 0; j < videos.length(); j++) {
                        // One bad video throws out of both loops. The rows added before it stay,
                        // and the error dialog is shown as well.
                        cards.add(movieFrom(videos.getJSONObject(j)));
                    }
                    // The header id is the category's "id" and its text the category's "nombre".
                    rowsAdapter.add(new ListRow(new HeaderItem(category.getInt("id"), category.getString("nombre")), cards));
                }
            } catch (JSONException e) {
                showLoadError();
            }
        }
    }

    /** A catalogue that could not be loaded closes the screen once the dialog is confirmed. */
    public final void showLoadError() {
        // Not cancelable, so Back cannot dismiss it and leave an empty catalogue. Only OK, through
        // FinishActivityListener, closes it.
        new AlertDialog.Builder(this)
                .setMessage("The catalogue could not be loaded.")
                .setPositiveButton("OK", new FinishActivityListener(this))
                .setCancelable(false)
                .show();
    }
}

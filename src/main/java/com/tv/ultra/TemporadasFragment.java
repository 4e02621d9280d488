/*
 * Shows a series' details above a row of one season's episodes and drives episode playback.
 * onCreate builds a rows adapter whose first row shows selectedMovie, which the activity sets
 * before the fragment is added. MarkSeenTask replaces whatever follows that row with the episodes
 * of one season. A click on an episode stores it in selectedMovie and starts the player, and
 * onActivityResult posts the returned position. It may then show a dialog with a countdown for the
 * next episode.
 */
package com.tv.ultra;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.widget.TextView;

import androidx.leanback.app.RowsFragment;
import androidx.leanback.widget.AbstractDetailsDescriptionPresenter;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ClassPresenterSelector;
import androidx.leanback.widget.DetailsOverviewRow;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;

import app.media.CancelCountdownListener;
import app.media.DefaultRowPresenter;
import app.media.FastLanePresenter;
import app.media.LoggingRowPresenter;
import app.media.Movie;
import app.media.NextEpisodeCountdown;
import app.media.VideoViewTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The series' details row and the chosen season's episodes. An episode plays for result 1; its
 * position is posted unless playback failed, and when the player's result names the episode after
 * it in the list, NextEpisodeCountdown opens that one.
 */
public class TemporadasFragment extends RowsFragment {
    /**
     * Starts as the series and becomes the clicked episode. onActivityResult treats it as the
     * episode that just played.
     */
    public Movie selectedMovie;
    /**
     * Kept in row order, so an episode's flags is its index here and flags + 1 is the one after
     * it.
     */
    public List<Movie> episodes = new ArrayList<>();
    public ArrayObjectAdapter rowsAdapter;
    public CountDownTimer countdownTimer;
    public TextView countdownText;
    public datos userSession;

    /**
     * Fills the details row with the Movie's title and description.
     */
    public static final class DescriptionPresenter extends AbstractDetailsDescriptionPresenter {
        @Override
        protected void onBindDescription(ViewHolder viewHolder, Object item) {
            Movie movie = (Movie) item;
            viewHolder.getTitle().setText(movie.title);
            viewHolder.getBody().setText(movie.description);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userSession = (datos) getActivity().getApplicationContext();
        ClassPresenterSelector selector = new ClassPresenterSelector();
        // Rows are matched by class: the details row gets the description presenter, and each
        // ListRow of episodes gets the default row presenter.
        selector.addClassPresenter(DetailsOverviewRow.class, new LoggingRowPresenter(new DescriptionPresenter()));
        selector.addClassPresenter(ListRow.class, new DefaultRowPresenter());
        rowsAdapter = new ArrayObjectAdapter(selector);
        rowsAdapter.add(new DetailsOverviewRow(selectedMovie));
        setAdapter(rowsAdapter);
        setOnItemViewClickedListener((itemViewHolder, item, rowViewHolder, row) -> {
            if (item instanceof Movie) {
                selectedMovie = (Movie) item;
                Intent intent = new Intent(getActivity(), PlayerActivity.class);
                intent.putExtra("Movie", selectedMovie);
                intent.putExtra("inicio", selectedMovie.startTime);
                // Request code 1 is what onActivityResult checks before doing anything.
                startActivityForResult(intent, 1);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Anything but a successful return from this request, or a return carrying "error",
        // changes nothing.
        if (requestCode != 1 || resultCode != android.app.Activity.RESULT_OK || data.hasExtra("error")) {
            return;
        }
        // The player returns its position as a long, and 0 as an int with the episode to go on to.
        long position = ((Number) data.getExtras().get("result")).longValue();
        // Posts the position with the played episode's statusCode, the constant 3, and the
        // player's "tem" and "cap" (0 when absent). VodActivity posts movies with 2 and zeros
        // instead.
        new VideoViewTask(userSession.userId, selectedMovie.statusCode, position, 3, data.getIntExtra("tem", 0), data.getIntExtra("cap", 0)).execute();
        // Kept so the next click on this episode resumes here, since the click passes startTime as
        // "inicio".
        selectedMovie.startTime = position;
        // Example: with five episodes, flags 2 gives episodes.get(3), while flags 4 gives null
        // because 5 is not below 5.
        Movie next = selectedMovie.flags + 1 < episodes.size() ? episodes.get(selectedMovie.flags + 1) : null;
        // The dialog appears only when the player returned 0 and its "tem" and "cap" equal that
        // next episode's season and chapter. Any other result just records the position.
        if (position == 0 && next != null && next.season == data.getIntExtra("tem", 0) && next.chapter == data.getIntExtra("cap", 0)) {
            Dialog dialog = new Dialog(getActivity());
            dialog.setContentView(R.layout.dialog_next);
            countdownText = dialog.findViewById(R.id.countdownText);
            dialog.findViewById(R.id.cancelar).setOnClickListener(new CancelCountdownListener(this, dialog));
            dialog.show();
            // Created after the dialog is shown, with countdownText already bound. The timer is
            // kept in a field alongside the cancel listener, which also gets this fragment and the
            // dialog.
            countdownTimer = new NextEpisodeCountdown(this, dialog);
            countdownTimer.start();
        }
    }

    /** Loads a season's episodes (Capitulos.php) into a row of cards; each episode's flags is its index. */
    public final class MarkSeenTask extends AsyncTask<Void, Void, String> {
        /**
         * The season number, the series' number and the user id, in the order the request sends
         * them.
         */
        public int season, number, userId;

        public MarkSeenTask(int season, int number, int userId) {
            this.season = season;
            this.number = number;
            this.userId = userId;
        }

        @Override
        public final String doInBackground(Void... voids) {
            return JsonPost.post("Capitulos.php", "video", number, "tem", season, "usuario", userId);
        }

        @Override
        public final void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result == null) {
                return;
            }
            try {
                JSONArray list = new JSONObject(result).getJSONArray("capitulos");
                // Cleared only after the answer parses as an object with "capitulos", so an
                // unparsable answer keeps the previous episodes.
                episodes.clear();
                ArrayObjectAdapter cards = new ArrayObjectAdapter(new FastLanePresenter());
                for (int i = 0; i < list.length(); i++) {
                    Movie episode = VodActivity.movieFrom(list.getJSONObject(i));
                    // The index stored here is what onActivityResult uses to find the following
                    // episode.
                    episode.flags = i;
                    // trailerUrl carries the watched label: "visto" 1 gives "Seen", and any other
                    // value gives "Not seen".
                    episode.trailerUrl = list.getJSONObject(i).getInt("visto") == 1 ? "Seen" : "Not seen";
                    episodes.add(episode);
                    cards.add(episode);
                }
                // The details row stays; the episodes' row is replaced.
                if (rowsAdapter.size() > 1) {
                    rowsAdapter.removeItems(1, rowsAdapter.size() - 1);
                }
                // The header's id and text come from the season number, so season 2 gives id 2 and
                // "Season 2".
                rowsAdapter.add(new ListRow(new HeaderItem(season, "Season " + season), cards));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}

/*
 * Lists SeasonItem titles as item_row2 rows. A click on a row looks up the season id at that
 * position in the activity's seasons list and stores it on the fragment's selected movie. It then
 * starts a MarkSeenTask with that movie's season, number and the session's user id. The adapter's
 * items and the activity's seasons are separate lists, so a click gives the right season only if
 * both hold the same order.
 */
package app.media;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tv.ultra.R;
import com.tv.ultra.TemporadasActivity;
import com.tv.ultra.TemporadasFragment;

import java.util.List;

public final class TemporadasAdapter extends RecyclerView.Adapter<TemporadasAdapter.TemporadaViewHolder> {
    public TemporadasItemClickListener clickListener;
    public List<SeasonItem> items;

    public TemporadasAdapter(List<SeasonItem> list, TemporadasItemClickListener temporadasItemClickListener) {
        this.items = list;
        this.clickListener = temporadasItemClickListener;
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public final int getItemCount() {
        // The count follows the list as given; changes to it show only after the adapter is
        // notified.
        return this.items.size();
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public final void onBindViewHolder(TemporadaViewHolder temporadaViewHolder, int i) {
        temporadaViewHolder.titleView.setText(this.items.get(i).title);
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public final TemporadaViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new TemporadaViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_row2, viewGroup, false));
    }

    /**
     * An inner class, so onClick can reach the adapter's clickListener.
     */
    public final class TemporadaViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView titleView;

        public TemporadaViewHolder(View view) {
            super(view);
            this.titleView = (TextView) view.findViewById(R.id.texto);
            // The holder listens on its root view, so the whole row is the click target.
            view.setOnClickListener(this);
        }

        @Override // android.view.View.OnClickListener
        public final void onClick(View view) {
            TemporadasItemClickListener temporadasItemClickListener = TemporadasAdapter.this.clickListener;
            int position = getAdapterPosition();
            // The cast makes any listener other than a TemporadasActivity.SeasonClickHandler throw
            // ClassCastException on click.
            TemporadasActivity.SeasonClickHandler temporadasItemClickListener2 = (TemporadasActivity.SeasonClickHandler) temporadasItemClickListener;
            // The id comes from the activity's seasons list, not from this adapter's items.
            int i = temporadasItemClickListener2.activity.seasons.get(position).id;
            temporadasItemClickListener2.activity.fragment.selectedMovie.season = i;
            TemporadasFragment temporadasFragment = temporadasItemClickListener2.activity.fragment;
            Movie movie = temporadasFragment.selectedMovie;
            // season was just set to the clicked id, so the task gets that id together with the
            // movie's unchanged number.
            temporadasFragment.new MarkSeenTask(movie.season, movie.number, temporadasFragment.userSession.userId).execute(new Void[0]);
        }
    }
}

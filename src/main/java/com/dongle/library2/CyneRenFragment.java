/*
 * A TV guide fragment. onCreate sets the time zone and today's date, and creates a CyneRenManager
 * whose window and timeline both span now to two hours later; the fragment registers itself as its
 * listener. onCreateView wires the filters, the loading, error and content views, the timeline's
 * scroll sync and the grid. onViewCreated then fetches the categories with Retrofit; the reply is
 * parsed on the main looper, the first category is selected and handed to the subclass's
 * onCategorySelected. setState and scheduleUpdate both go through mainHandler, so view changes
 * happen on the main thread.
 */
package com.dongle.library2;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.cyneren.CategoryService;
import app.cyneren.CyneRenHolder;
import app.cyneren.DaySelectorClickListener;
import app.cyneren.FilterClickHandler;
import app.cyneren.ScrollRowRunnable;
import app.cyneren.ScrollSyncListener;
import app.cyneren.TimeSelectorClickListener;

import com.dongle.library2.timeline.CyneRenTimelineRow;
import com.tv.ultra.R;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import guide.ScheduleItem;
import model.ProgramItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.threeten.bp.LocalDate;
import org.threeten.bp.ZoneId;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * A TV guide: a filter header with the live categories, the details of the focused programme, a
 * timeline and a grid of channels by time. Subclasses load a category's channels into
 * cyneRenManager and show a programme's details.
 */
public abstract class CyneRenFragment<T> extends Fragment implements CyneRenHolder<T>, CyneRenManager.Listener {
    public static final String TAG = CyneRenFragment.class.getName();
    public static final String BASE_URL = "https://admin.tvservice.example/xml5/";

    /**
     * Loading and Content are single shared instances compared by identity. Each failure builds a
     * new Error, which is recognised with instanceof.
     */
    public static class State {
        public static final State Loading = new State();
        public static final State Content = new State();

        public static class Error extends State {
        }
    }

    public final ArrayList<ProgramItem> filterItems = new ArrayList<>();
    /**
     * -1 means no category has been selected yet; reload() uses that to choose between fetching
     * the categories again and reloading the selected one.
     */
    public int selectedDayIndex = -1;
    public int selectedTimeIndex = -1;
    public String guideId;
    public ZoneId timeZone;
    public LocalDate currentDate;
    public CyneRenManager<T> cyneRenManager;
    public State state = State.Loading;
    /**
     * Cleared by the first switch to Content, so only that switch, or one after reload(true),
     * scrolls the timeline to the current time.
     */
    public boolean scrollToNow = true;
    public CyneRenGridView<T> grid;
    public CyneRenTimelineRow timelineRow;
    public CyneRenGridAdapter<T> gridAdapter;
    public View loadingView, errorView, contentView;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Held in a field so removeCallbacks in scheduleUpdate matches the very Runnable that was
     * posted; a new method reference per call would never be removed.
     */
    private final Runnable updateFromTo = this::updateFromTo;

    public abstract void initExtras();

    public abstract void showProgramDetails(ScheduleItem<T> program);

    public abstract void onProgramClick(ScheduleItem<T> program);

    public abstract void onCategorySelected(int categoryId);

    public void onRefreshRequested() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initExtras();
        timeZone = ZoneId.systemDefault();
        currentDate = LocalDate.now(timeZone);
        long now = System.currentTimeMillis();
        // The timeline's start is fixed here at creation time, and the slot sought by
        // scroll-to-now counts from it.
        cyneRenManager = new CyneRenManager<>(now, now + TimeUnit.HOURS.toMillis(2));
        cyneRenManager.listeners.add(this);
    }

    @Override
    @SuppressWarnings("unchecked")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.cyneren_fragment, container, false);
        View dayFilter = view.findViewById(R.id.cyneren_day_filter);
        dayFilter.setOnClickListener(new DaySelectorClickListener(this, dayFilter));
        View timeFilter = view.findViewById(R.id.cyneren_time_filter);
        timeFilter.setOnClickListener(new TimeSelectorClickListener(this, timeFilter));
        loadingView = view.findViewById(R.id.cyneren_loading);
        errorView = view.findViewById(R.id.cyneren_error);
        contentView = view.findViewById(R.id.cyneren_content);
        view.findViewById(R.id.cyneren_retry).setOnClickListener(new FilterClickHandler(this, 0));
        timelineRow = view.findViewById(R.id.cyneren_timeline);
        // ScrollSyncListener takes a CyneRenFragment<Object>, so the cast passes through the
        // wildcard type; generic casts are unchecked at run time.
        timelineRow.addOnScrollListener(new ScrollSyncListener((CyneRenFragment<Object>) (CyneRenFragment<?>) this));
        grid = view.findViewById(R.id.cyneren_grid);
        gridAdapter = new CyneRenGridAdapter<>(this, cyneRenManager);
        grid.setAdapter(gridAdapter);
        // Moving the selection across the grid shows the selected programme's details.
        grid.scheduleSelectionListener = this::showProgramDetails;
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadFilterItems();
    }

    /** Loads the live categories into the filter; the first one is shown. */
    public void loadFilterItems() {
        setState(State.Loading);
        Retrofit retrofit = new Retrofit.Builder().baseUrl(BASE_URL).addConverterFactory(ScalarsConverterFactory.create()).build();
        // enqueue returns at once and answers on a callback.
        retrofit.create(CategoryService.class).loadCategories(guideId).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Posting keeps the parsing and the view updates on the main looper. A body of
                // null, as Retrofit gives for an unsuccessful HTTP status, is turned into the
                // error state there.
                mainHandler.post(() -> showFilterItems(response.body()));
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // setState posts itself, so it can be called from this callback directly.
                setState(new State.Error());
            }
        });
    }

    private void showFilterItems(String body) {
        if (body == null) {
            setState(new State.Error());
            return;
        }
        try {
            JSONArray categories = new JSONArray(body);
            // Cleared first so a second load replaces the categories instead of appending to them.
            filterItems.clear();
            for (int i = 0; i < categories.length(); i++) {
                filterItems.add(new ProgramItem(categories.getJSONObject(i).getString("id"), categories.getJSONObject(i).getString("title")));
            }
        } catch (JSONException e) {
            setState(new State.Error());
            return;
        }
        // A reply with no categories, or one that arrives after the view is gone, shows the error
        // state.
        if (filterItems.isEmpty() || getView() == null) {
            setState(new State.Error());
            return;
        }
        selectedDayIndex = 0;
        ((TextView) getView().findViewById(R.id.cyneren_day_filter).findViewById(R.id.cyneren_filter_title)).setText(filterItems.get(0).title);
        // The id is parsed as an int, so an id that is not a number throws NumberFormatException
        // here.
        onDaySelected(Integer.parseInt(filterItems.get(0).id));
    }

    public void onDaySelected(int categoryId) {
        onCategorySelected(categoryId);
    }

    /** Loads the selected category again, or the categories if none could be loaded. */
    public void reload(boolean scrollToNow) {
        this.scrollToNow = scrollToNow;
        onRefreshRequested();
        // With a category selected, only that category is loaded again; otherwise the category
        // request starts over.
        if (selectedDayIndex >= 0) {
            setState(State.Loading);
            onDaySelected(Integer.parseInt(filterItems.get(selectedDayIndex).id));
        } else {
            loadFilterItems();
        }
    }

    /** Shows loading, the grid or the error with its retry. May be called from any thread. */
    public void setState(State newState) {
        // state is set even when the view is gone, so isExpanded() stays correct after the view is
        // destroyed.
        mainHandler.post(() -> {
            state = newState;
            if (getView() == null) {
                return;
            }
            loadingView.setVisibility(newState == State.Loading ? View.VISIBLE : View.GONE);
            contentView.setVisibility(newState == State.Content ? View.VISIBLE : View.GONE);
            errorView.setVisibility(newState instanceof State.Error ? View.VISIBLE : View.GONE);
            if (newState == State.Content && scrollToNow) {
                scrollToNow = false;
                long now = System.currentTimeMillis();
                // The slot counts half-hours from the timeline's start, clamped at 0. For example,
                // 75 minutes after the start gives 4,500,000 / 1,800,000 = slot 2.
                int slot = (int) (Math.max(0L, now - cyneRenManager.timelineStartMillis) / CyneRenTimelineRow.SLOT_MILLIS);
                // Posted to the timeline row so the scroll runs after the content has been laid
                // out.
                timelineRow.post(new ScrollRowRunnable(this, slot));
            }
        });
    }

    /** The visible window follows the timeline once its scrolling settles. */
    public void scheduleUpdate() {
        // Debounce: each call cancels the pending update, so a burst of scroll events gives a
        // single update 100 ms after the last one.
        mainHandler.removeCallbacks(updateFromTo);
        mainHandler.postDelayed(updateFromTo, 100L);
    }

    private void updateFromTo() {
        long visible = cyneRenManager.toMillis - cyneRenManager.fromMillis;
        // The scroll offset in pixels is turned back into time through the width of one slot. At
        // density 2, 4 dp per minute is 8 px, so a slot is 240 px; an offset of 360 px gives 360 ×
        // 1,800,000 / 240 = 2,700,000 ms, that is 45 minutes after the start.
        long from = cyneRenManager.timelineStartMillis + getOffset() * CyneRenTimelineRow.SLOT_MILLIS
                / com.dongle.library2.item.CyneRenItemView.widthOf(getContext(), CyneRenTimelineRow.SLOT_MILLIS);
        // The window keeps its length and only shifts.
        cyneRenManager.updateFromToMillis(from, from + visible);
    }

    @Override
    public void onSchedulesUpdated() {
        // Resizes the time row to the manager's bounds and rebinds every channel row.
        timelineRow.setTimeline(cyneRenManager.timelineStartMillis, cyneRenManager.timelineEndMillis);
        gridAdapter.notifyDataSetChanged();
    }

    @Override
    public CyneRenGridView<T> getGrid() {
        return grid;
    }

    public CyneRenTimelineRow getTimelineRow() {
        return timelineRow;
    }

    @Override
    public CyneRenGridAdapter<T> getGridAdapter() {
        return gridAdapter;
    }

    @Override
    public boolean isExpanded() {
        // Only the content state counts as expanded.
        return state == State.Content;
    }

    @Override
    public int getOffset() {
        // Before onCreateView has run, there is no timeline, so the offset is 0.
        return timelineRow == null ? 0 : timelineRow.computeHorizontalScrollOffset();
    }

    @Override
    public void showSchedule(ScheduleItem<T> scheduleItem) {
        // Schedules that are not clickable, which CyneRenItemView draws with the gap background,
        // are ignored.
        if (scheduleItem.isClickable()) {
            onProgramClick(scheduleItem);
        }
    }
}

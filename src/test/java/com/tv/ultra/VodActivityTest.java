/*
 * Robolectric tests of the catalogue screen opened with num 1, the movies: its rows and card
 * presenters, the dialog that closes it when loading fails, the background that follows the
 * selected card, and the playback position that comes back as a movie's startTime. openMovies
 * drives the lifecycle in steps so it can see the progress fragment added after create and removed
 * once the three rows have loaded. Images come through Picasso on background threads, which
 * Session.await lets run by advancing the main looper a little each round.
 */
package com.tv.ultra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.FrameLayout;

import androidx.leanback.app.BackgroundManager;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.Presenter;

import app.media.CamaraPresenter;
import app.media.FastLanePresenter;
import app.media.Movie;

import com.squareup.picasso.Picasso;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class VodActivityTest {
    @Before
    public void signIn() {
        Session.signIn();
    }

    private static VodActivity openMovies() throws InterruptedException {
        ActivityController<VodActivity> controller = Robolectric.buildActivity(VodActivity.class, new Intent().putExtra("num", 1)).create();
        VodActivity vod = controller.get();
        // Commits the pending fragment transactions, so the check below sees progressFragment
        // added before start.
        vod.getFragmentManager().executePendingTransactions();
        assertTrue(vod.progressFragment.isAdded());
        controller.start().resume().visible();
        Session.await(() -> vod.rowsAdapter.size() == 3);
        assertTrue(!vod.progressFragment.isAdded());
        return vod;
    }

    private static Movie card(VodActivity vod, int row, int index) {
        return (Movie) ((ListRow) vod.rowsAdapter.get(row)).getAdapter().get(index);
    }

    @Test
    public void showsARowOfCardsForEachCategoryWithTheirImages() throws InterruptedException {
        VodActivity vod = openMovies();
        ListRow action = (ListRow) vod.rowsAdapter.get(0);
        assertEquals("Action", action.getHeaderItem().getName());
        assertEquals(2, action.getAdapter().size());
        // The presenter is asked for with a null item, so each row's presenter does not depend on
        // the card: FastLanePresenter for the first row, CamaraPresenter for the third.
        assertTrue(action.getAdapter().getPresenter(null) instanceof FastLanePresenter);
        ListRow cameras = (ListRow) vod.rowsAdapter.get(2);
        assertTrue(cameras.getAdapter().getPresenter(null) instanceof CamaraPresenter);
        assertEquals("Front Door", card(vod, 2, 0).title);

        Presenter presenter = action.getAdapter().getPresenter(null);
        // A view holder made on a bare FrameLayout parent lets the card be bound and read outside
        // any list; the image arrives later through Picasso, hence the await.
        FastLanePresenter.FastLaneViewHolder holder = (FastLanePresenter.FastLaneViewHolder) presenter.onCreateViewHolder(new FrameLayout(vod));
        presenter.onBindViewHolder(holder, card(vod, 0, 0));
        assertEquals("Night Chase", holder.cardView.getTitleText().toString());
        assertEquals("90 min", holder.cardView.getContentText().toString());
        Session.await(() -> holder.cardView.getMainImage() instanceof BitmapDrawable);
    }

    @Test
    public void aCatalogueThatFailsToLoadClosesTheScreen() throws InterruptedException {
        // With the account nobody the catalogue load fails; the screen then shows a dialog whose
        // positive button finishes the activity.
        Session.signIn().account = "nobody";
        VodActivity vod = Robolectric.buildActivity(VodActivity.class, new Intent().putExtra("num", 1)).setup().get();
        Session.await(() -> ShadowDialog.getLatestDialog() != null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Session.await(vod::isFinishing);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void onlyTheLastSelectionWithin500msBecomesTheDimmedBackground() throws InterruptedException {
        VodActivity vod = openMovies();
        BackgroundManager manager = BackgroundManager.getInstance(vod);
        // The first card is selected as the rows appear; its background comes first.
        Session.await(() -> manager.getDrawable() != null);
        android.graphics.drawable.Drawable first = manager.getDrawable();
        // Counts the bitmaps Picasso has transformed so far, so only the loads scheduled below are
        // measured.
        int transformed = Picasso.with(vod).getSnapshot().transformedBitmapCount;

        // Two loads scheduled at once, within 500 ms: only the second is transformed, so the count
        // grows by exactly one.
        vod.backgroundLoader.scheduleLoad(card(vod, 0, 1).liveUrl);
        vod.backgroundLoader.scheduleLoad(card(vod, 1, 0).liveUrl);
        Session.await(() -> manager.getDrawable() != first);
        // Waits past the 500 ms window, so a first load still pending would have been counted by
        // now.
        Thread.sleep(700);
        Session.await(() -> true);
        assertEquals(transformed + 1, Picasso.with(vod).getSnapshot().transformedBitmapCount);

        Bitmap shown = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        manager.getDrawable().setBounds(0, 0, 8, 8);
        manager.getDrawable().draw(new Canvas(shown));
        // The backend's solid image for movie103 ("Wrong Wedding"), with #99000000 drawn over it.
        int source = imageColour("/img/movie103.png");
        int dimmed = shown.getPixel(4, 4);
        // The #99000000 layer keeps 0x66 of each channel: a source red of 200 becomes 200 * 102 /
        // 255 = 80, with 2 allowed for rounding.
        assertEquals(Color.red(source) * 0x66 / 0xff, Color.red(dimmed), 2);
        assertEquals(Color.green(source) * 0x66 / 0xff, Color.green(dimmed), 2);
        assertEquals(Color.blue(source) * 0x66 / 0xff, Color.blue(dimmed), 2);
    }

    private static int imageColour(String path) {
        java.util.zip.CRC32 crc = new java.util.zip.CRC32();
        // The colour comes from the path's CRC32: bits 24 to 31 give red, 16 to 23 green, 8 to 15
        // blue.
        crc.update(path.getBytes());
        long value = crc.getValue();
        return Color.rgb((int) (value >> 24) & 0xff, (int) (value >> 16) & 0xff, (int) (value >> 8) & 0xff);
    }

    @Test
    public void aMoviesPositionFromThePlayerIsPostedAndComesBackAsItsStartUnlessPlaybackFailed() throws InterruptedException {
        VodActivity vod = openMovies();
        Movie movie = card(vod, 0, 1);
        vod.browseFragment.getOnItemViewClickedListener().onItemClicked(null, movie, null, null);
        Intent started = shadowOf(vod).getNextStartedActivityForResult().intent;
        assertEquals(PlayerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(movie.number2, ((Movie) started.getSerializableExtra("Movie")).number2);

        // 1234000 plus nanoTime % 1000 changes between runs, so a start time left by an earlier
        // run is unlikely to match.
        long position = 1234000L + System.nanoTime() % 1000;
        shadowOf(vod).receiveResult(started, android.app.Activity.RESULT_OK, new Intent().putExtra("result", position));
        // A failed playback's result posts no position.
        shadowOf(vod).receiveResult(started, android.app.Activity.RESULT_OK,
                new Intent().putExtra("result", 0).putExtra("tem", 2).putExtra("cap", 1).putExtra("error", 1));
        // Lets the background post finish before the catalogue is reopened and reloaded.
        Thread.sleep(300);
        VodActivity again = openMovies();
        // The reloaded movie's startTime is the posted position, left unchanged by the failed
        // playback's result.
        assertEquals(position, (long) card(again, 0, 1).startTime);
    }
}

/*
 * Robolectric tests of the settings screen for a signed-in session: the account texts it reads
 * from the application state, and the round trip to the live categories chooser. The chooser is
 * started for a result, so each test builds it from the recorded intent, waits for its three rows
 * and hands its result back to settings with receiveResult. Saved choices are checked by opening
 * the chooser again, which loads them anew, after a short sleep for the background post.
 */
package com.tv.ultra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    private SettingsActivity settings;

    @Before
    public void openSettings() {
        // The fields are set before the activity is built, so setup(), which runs onCreate,
        // already sees them.
        datos appState = Session.signIn();
        // The second sample account, whose saved choice no other test touches.
        appState.account = "ana";
        appState.expire = "2027-06-30";
        appState.software = "Ultra 1.0";
        appState.admin = "Ultra TV";
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    /** Opens the live categories from settings, as the button does, and waits for the list. */
    private CategoriesActivity openLiveCategories() throws InterruptedException {
        settings.liveButton.performClick();
        assertEquals(View.INVISIBLE, settings.contentLayout.getVisibility());
        // Robolectric records the started intent instead of launching it, so the chooser is built
        // from that intent here.
        Intent started = shadowOf(settings).getNextStartedActivityForResult().intent;
        CategoriesActivity categories = Robolectric.buildActivity(CategoriesActivity.class, started).setup().get();
        Session.await(() -> categories.listView.getCount() == 3);
        return categories;
    }

    private void returnToSettings(CategoriesActivity categories) {
        // Delivers the chooser's result code and intent to settings, as returning from it would;
        // settings must then show its content again.
        shadowOf(settings).receiveResult(new Intent(settings, CategoriesActivity.class),
                shadowOf(categories).getResultCode(), shadowOf(categories).getResultIntent());
        assertEquals(View.VISIBLE, settings.contentLayout.getVisibility());
    }

    @Test
    public void showsTheAccountDetails() {
        assertEquals("Account: ana", settings.accountView.getText().toString());
        assertEquals("Expire: 2027-06-30", settings.expireView.getText().toString());
        assertEquals("Software: Ultra 1.0", settings.softwareView.getText().toString());
        assertEquals("Admin: Ultra TV", settings.adminView.getText().toString());
    }

    @Test
    public void theChosenCategoriesAreSavedAndComeBackChecked() throws InterruptedException {
        CategoriesActivity categories = openLiveCategories();
        categories.listView.setItemChecked(0, true);
        categories.listView.setItemChecked(1, false);
        categories.listView.setItemChecked(2, true);
        categories.saveButton.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(categories).getResultCode());
        // The result joins the values of the checked rows 0 and 2 with a comma, in row order.
        assertEquals("10,23", shadowOf(categories).getResultIntent().getStringExtra("result"));
        assertEquals(3, shadowOf(categories).getResultIntent().getIntExtra("num", 0));
        returnToSettings(categories);

        // SaveCategoriesTask posts in the background.
        Thread.sleep(300);
        // A fresh chooser loads the saved choice, so rows 0 and 2 must come back checked and row 1
        // unchecked.
        assertEquals("[true, false, true]", checked(openLiveCategories()));
    }

    @Test
    public void backSavesNothing() throws InterruptedException {
        // The state is read first rather than assumed, since the other test here saves choices for
        // the same account.
        String before = checked(openLiveCategories());
        CategoriesActivity categories = openLiveCategories();
        // Every row is flipped, so any save would differ from the state read before.
        for (int i = 0; i < 3; i++) {
            categories.listView.setItemChecked(i, !categories.listView.isItemChecked(i));
        }
        categories.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(categories).getResultCode());
        returnToSettings(categories);
        Thread.sleep(200);
        assertEquals(before, checked(openLiveCategories()));
    }

    private static String checked(CategoriesActivity categories) {
        boolean[] checked = new boolean[categories.listView.getCount()];
        for (int i = 0; i < checked.length; i++) {
            checked[i] = categories.listView.isItemChecked(i);
        }
        // The chooser must still be open while its rows are read.
        assertFalse(categories.isFinishing());
        return java.util.Arrays.toString(checked);
    }
}

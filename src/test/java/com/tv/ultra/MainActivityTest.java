/*
 * Tests MainActivity's sign-in screen under Robolectric, with the AndroidKeyStore installed before
 * each test. It covers the countdown that closes an unused screen, and a successful sign-in that
 * fills appState, stops the countdown and lets the menu buttons start other activities. It also
 * covers a refused password, and a password that is stored encrypted in the default shared
 * preferences and restored on the next start. The signIn helper only clicks the button, so every
 * caller waits with Session.await for the outcome.
 */
package com.tv.ultra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import java.time.Duration;

import keystore.AndroidKeyStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Before
    public void installKeyStore() {
        // The password is encrypted on sign-in, so the key store must be in place before any
        // activity starts.
        AndroidKeyStore.install();
    }

    private static MainActivity signIn(String account, String password) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.accountField.setText(account);
        main.passwordField.setText(password);
        main.signInButton.performClick();
        return main;
    }

    @Test
    public void countdownShowsTheSecondsLeftAndClosesTheScreenAtItsEnd() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // After 10 s the label reads 289 seconds. After a further 290 s, 300 in all, the activity
        // is finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("Seconds Left: 289", main.timerText1.getText().toString());
        assertFalse(main.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(290));
        assertTrue(main.isFinishing());
    }

    @Test
    public void signInFillsTheAppStateAndStopsTheCountdown() throws InterruptedException {
        MainActivity main = signIn("demo", "demo123");
        Session.await(() -> main.menuLayout.getVisibility() == View.VISIBLE);
        assertEquals(7, main.appState.userId);
        assertEquals("demo", main.appState.account);
        assertEquals("2027-12-31", main.appState.expire);
        assertEquals("http://streaming.example:25461", main.appState.serverUrl);
        // Letting the whole 300 s pass after sign-in leaves the activity open, which shows the
        // countdown was stopped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(300));
        assertFalse(main.isFinishing());

        main.moviesButton.performClick();
        assertEquals(1, shadowOf(main).getNextStartedActivity().getIntExtra("num", 0));
        main.seriesButton.performClick();
        // peek leaves the series intent in the queue so the next line can read its num extra, 2,
        // while movies used 1.
        assertEquals(VodActivity.class.getName(), shadowOf(main).peekNextStartedActivity().getComponent().getClassName());
        assertEquals(2, shadowOf(main).getNextStartedActivity().getIntExtra("num", 0));
        main.liveButton.performClick();
        assertEquals(GuiaActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.settingsButton.performClick();
        assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aWrongPasswordIsRefused() throws InterruptedException {
        MainActivity main = signIn("demo", "wrong");
        Session.await(() -> main.messageView.getText().length() > 0);
        assertEquals(View.VISIBLE, main.loginLayout.getVisibility());
        // A refused sign-in leaves the login layout shown and the user id at 0.
        assertEquals(0, main.appState.userId);
    }

    @Test
    public void thePasswordIsKeptEncryptedAndReadBackOnTheNextStart() throws InterruptedException {
        MainActivity first = signIn("demo", "demo123");
        Session.await(() -> first.menuLayout.getVisibility() == View.VISIBLE);
        // The preference key is the account name, and the stored value must differ from the plain
        // password.
        String stored = PreferenceManager.getDefaultSharedPreferences(first).getString("demo", "");
        assertFalse(stored.isEmpty());
        assertNotEquals("demo123", stored);

        // A second MainActivity in the same test shares the preferences, so it fills both fields
        // from the saved entry.
        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("demo", next.accountField.getText().toString());
        assertEquals("demo123", next.passwordField.getText().toString());
    }
}

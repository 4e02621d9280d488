/*
 * Tests PinActivity as the guide's gate to a protected category, and its clear button. Picking
 * position 2 in the guide's day filter starts PinActivity for a result instead of loading. A wrong
 * PIN shows a message and keeps it open, while the right one finishes it with RESULT_OK. Handing
 * that result back to the fragment loads only the Late Club channel.
 */
package com.tv.ultra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.dongle.library2.CyneRenFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PinActivityTest {
    @Before
    public void signIn() {
        Session.signIn();
    }

    private static void enter(PinActivity pin, String code) throws InterruptedException {
        pin.pinField.setText(code);
        // Clearing the old message first means the await below reacts only to this attempt.
        pin.messageView.setText("");
        pin.okButton.performClick();
        // Waits for either outcome: the activity finishing, or a message appearing.
        Session.await(() -> pin.isFinishing() || pin.messageView.getText().length() > 0);
    }

    @Test
    public void theAdultCategoryOpensOnlyAfterTheRightPin() throws InterruptedException {
        GuiaActivity guia = Robolectric.buildActivity(GuiaActivity.class).setup().visible().get();
        Session.await(() -> guia.fragment.state == CyneRenFragment.State.Content);
        guia.findViewById(R.id.cyneren_day_filter).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 2);
        // Robolectric records the request without launching it, so the recorded intent is used to
        // build PinActivity by hand.
        Intent asked = shadowOf(guia).getNextStartedActivityForResult().intent;
        assertEquals(PinActivity.class.getName(), asked.getComponent().getClassName());

        PinActivity pin = Robolectric.buildActivity(PinActivity.class, asked).setup().get();
        enter(pin, "0000");
        assertEquals("Wrong PIN", pin.messageView.getText().toString());
        assertFalse(pin.isFinishing());
        enter(pin, "1234");
        assertTrue(pin.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pin).getResultCode());

        // The result is forwarded to the fragment by hand with request code 3.
        guia.fragment.onActivityResult(3, shadowOf(pin).getResultCode(), shadowOf(pin).getResultIntent());
        Session.await(() -> guia.fragment.cyneRenManager.channels.size() == 1
                && "Late Club".equals(guia.fragment.cyneRenManager.channels.get(0).getId()));
    }

    @Test
    public void theClearButtonEmptiesTheField() {
        PinActivity pin = Robolectric.buildActivity(PinActivity.class).setup().get();
        pin.pinField.setText("12");
        pin.clearButton.performClick();
        assertEquals("", pin.pinField.getText().toString());
        // Clearing also returns focus to the PIN field.
        assertTrue(pin.pinField.hasFocus());
    }
}

/*
 * Tests the screen that edits the fast (high) and slow (low) heart-rate alarm limits. Each test
 * opens it with an intent that carries the setting type, the other limit and the current value.
 * The test types a value and taps save; save returns the toast text, or null when the screen
 * accepted the value. An accepted value finishes the screen with RESULT_OK and hands the value
 * back under KEY_CURRENT_VALUE. The cases show the order of the checks: empty input first, then
 * the fixed 60 and 300 (or 30 and 60) bounds, then the range narrowed by the other limit.
 */
package com.caldato.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.InputType;
import android.widget.EditText;

import com.raldabex.afibcheck.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SetHRLimitValueActivityTest {

    /**
     * min carries the low limit when the high limit is edited, and max carries the high limit when
     * the low limit is edited; the unused side is passed as 0.
     */
    private SetHRLimitValueActivity open(int type, int min, int max, int current) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SetHRLimitValueActivity.class)
                .putExtra(SetHRLimitValueActivity.KEY_SETTING_TYPE, type)
                .putExtra(SetHRLimitValueActivity.KEY_MIN_VALUE, min)
                .putExtra(SetHRLimitValueActivity.KEY_MAX_VALUE, max)
                .putExtra(SetHRLimitValueActivity.KEY_CURRENT_VALUE, current);
        return Robolectric.buildActivity(SetHRLimitValueActivity.class, intent).setup().get();
    }

    /** Types the value, taps save and returns the toast, or null when the screen closed with the value. */
    private String save(SetHRLimitValueActivity screen, String value) {
        // Clearing toasts first makes a null result mean that no toast was shown for this save.
        ShadowToast.reset();
        ((EditText) screen.findViewById(R.id.name)).setText(value);
        screen.findViewById(R.id.save).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void highLimitMustLieBetweenTheLowLimitOr60And300() {
        SetHRLimitValueActivity screen = open(SetHRLimitValueActivity.KEY_SETTING_HR_FAST, 80, 0, 120);
        assertEquals("120", ((EditText) screen.findViewById(R.id.name)).getText().toString());
        // 50 is below both 60 and the low limit 80, yet the 60 message wins, so the fixed bound is
        // checked before the range.
        assertEquals(screen.getString(R.string.remind_more_60bpm), save(screen, "50"));
        // 70 passes the 60 bound, but the low limit 80 raises the floor, giving the range message
        // "80~300".
        assertEquals(screen.getString(R.string.remind_values_range) + "80~300", save(screen, "70"));
        assertEquals(screen.getString(R.string.remind_less_300bpm), save(screen, "301"));
        assertFalse(screen.isFinishing());
        // An accepted value shows no toast, closes the screen and returns 150.
        assertEquals(null, save(screen, "150"));
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(150, shadowOf(screen).getResultIntent().getIntExtra(SetHRLimitValueActivity.KEY_CURRENT_VALUE, 0));
    }

    @Test
    public void lowLimitMustLieBetween30AndTheHighLimitOr60() {
        SetHRLimitValueActivity screen = open(SetHRLimitValueActivity.KEY_SETTING_HR_SLOW, 0, 50, 40);
        // For the low limit, 61 is refused by the fixed 60 ceiling before the high limit is
        // considered.
        assertEquals(screen.getString(R.string.remind_less_60bpm), save(screen, "61"));
        // 55 is under 60 but above the high limit 50, so the range shown is "30~50".
        assertEquals(screen.getString(R.string.remind_values_range) + "30~50", save(screen, "55"));
        assertEquals(screen.getString(R.string.remind_more_30bpm), save(screen, "20"));
        // Empty input gets its own prompt and is not parsed as a number.
        assertEquals(screen.getString(R.string.input_alarm_setting), save(screen, ""));
        assertEquals(null, save(screen, "45"));
        assertEquals(45, shadowOf(screen).getResultIntent().getIntExtra(SetHRLimitValueActivity.KEY_CURRENT_VALUE, 0));
    }

    @Test
    public void aLongNumberIsCutToThreeDigitsOnANumberKeyboard() {
        SetHRLimitValueActivity screen = open(SetHRLimitValueActivity.KEY_SETTING_HR_FAST, 80, 0, 120);
        assertEquals(InputType.TYPE_CLASS_NUMBER, ((EditText) screen.findViewById(R.id.name)).getInputType());
        // Eleven nines are beyond the int range, yet the answer is the over-300 toast. This
        // matches the input being limited to three digits (999) before it is checked.
        assertEquals(screen.getString(R.string.remind_less_300bpm), save(screen, "99999999999"));
    }
}

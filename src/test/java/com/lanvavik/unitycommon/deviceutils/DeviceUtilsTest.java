/*
 * Checks DeviceUtils under Robolectric: locale tags, music volume as a fraction, wired-headphone
 * detection, and the alert and toast it shows. setUp gives each test a fresh DeviceUtils bound to
 * a built activity, with a listener that records each pressed button index. Audio tests set up the
 * activity's AudioManager through its shadow. UI tests call DeviceUtils, idle the main looper,
 * then read the latest dialog or toast from Robolectric's shadows. Unity callbacks appear as log
 * lines under tag "Unity", written by UnityPlayer.UnitySendMessage.
 */
package com.lanvavik.unitycommon.deviceutils;

import static android.media.AudioDeviceInfo.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.AudioDeviceInfoBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DeviceUtilsTest {
    /**
     * Holds listener indices in press order, so the assertions can compare it with lists such as
     * [1, 0].
     */
    private final List<Integer> pressed = new ArrayList<>();
    private DeviceUtils utils;
    private AudioManager audio;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        utils = new DeviceUtils();
        utils.setActivity(activity);
        utils.setListener(pressed::add);
        // Comes from the activity given to utils, and the volume and headphone tests configure it
        // through its shadow.
        audio = activity.getSystemService(AudioManager.class);
    }

    @Test
    public void localeAddsScriptAndCountryOnlyWhenPresent() {
        // Covers script plus country, country only and language only, and each tag must come back
        // unchanged; "fr" must give "fr", with nothing added for the missing parts.
        for (String tag : new String[] {"zh-Hant-TW", "en-US", "fr"}) {
            Locale.setDefault(Locale.forLanguageTag(tag));
            assertEquals(tag, utils.getLocale());
        }
    }

    @Test
    public void volumeIsMusicLevelOverMax() {
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        // Since 5 / 0.333 ≈ 15, this expects a maximum music level of 15 here; the 0.001 tolerance
        // absorbs the rounding of 1/3.
        assertEquals(0.333f, utils.getVolume(), 0.001f);
    }

    @Test
    public void headphonesOnlyWhenAWiredOneIsAmongOutputs() {
        // A wired headphone or headset counts wherever it sits in the list; a Bluetooth A2DP
        // output beside the speaker does not.
        assertPlugged(true, TYPE_BUILTIN_SPEAKER, TYPE_WIRED_HEADPHONES);
        assertPlugged(true, TYPE_WIRED_HEADSET, TYPE_BUILTIN_SPEAKER);
        assertPlugged(false, TYPE_BUILTIN_SPEAKER, TYPE_BLUETOOTH_A2DP);
    }

    @Test
    public void alertShowsTextAndReportsEachButtonToUnityAndListener() {
        AlertDialog dialog = showAlert("No", "Menu", "OnAlert");
        assertEquals("Quit?", shadowOf(dialog).getTitle());
        assertEquals("Really?", shadowOf(dialog).getMessage());
        assertEquals(Gravity.CENTER, ((TextView) dialog.findViewById(android.R.id.message)).getGravity());
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals("Yes", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals("No", dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());

        press(dialog, AlertDialog.BUTTON_POSITIVE);
        press(dialog, AlertDialog.BUTTON_NEUTRAL);
        // The positive button reports 1 and the neutral button reports 0, and each press reaches
        // both Unity (as GameObject.method(index)) and the listener, in the same order.
        assertEquals(List.of("UnitySendMessage Menu.OnAlert(1)", "UnitySendMessage Menu.OnAlert(0)"), unityMessages());
        assertEquals(List.of(1, 0), pressed);
    }

    @Test
    public void alertWithoutTargetTellsOnlyTheListenerAndHidesANullButton() {
        // With no gameObject, nothing is sent to Unity, but the listener still hears the press.
        AlertDialog dialog = showAlert(null, null, "OnAlert");
        // A null second-button text hides the neutral button instead of showing it empty.
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getVisibility());
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        // A null method also suppresses the Unity message, so both presses show up only as [1, 1]
        // in pressed.
        press(showAlert(null, "Menu", null), AlertDialog.BUTTON_POSITIVE);
        assertEquals(List.of(), unityMessages());
        assertEquals(List.of(1, 1), pressed);
    }

    @Test
    public void toastShowsTextCentredAndShort() {
        utils.showToast("Saved");
        shadowOf(Looper.getMainLooper()).idle();
        Toast toast = ShadowToast.getLatestToast();
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        assertEquals(Gravity.CENTER, toast.getGravity());
        assertEquals(Toast.LENGTH_SHORT, toast.getDuration());
    }

    /**
     * Replaces the output devices with one device per given type, in the given order, before
     * asking DeviceUtils.
     */
    private void assertPlugged(boolean expected, int... types) {
        List<AudioDeviceInfo> devices = new ArrayList<>();
        for (int type : types) {
            devices.add(AudioDeviceInfoBuilder.newBuilder().setType(type).build());
        }
        shadowOf(audio).setOutputDevices(devices);
        assertEquals(expected, utils.isHeadPhonePluggedIn());
    }

    private AlertDialog showAlert(String button2, String gameObject, String method) {
        utils.showAlert("Quit?", "Really?", "Yes", button2, gameObject, method, true);
        // Runs queued main-looper work, so anything showAlert posted there has run before the
        // latest dialog is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    private void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Keeps only UnitySendMessage lines from the "Unity" tag, so other log output under that tag
     * cannot break the comparisons.
     */
    private List<String> unityMessages() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            if (item.msg.startsWith("UnitySendMessage")) {
                messages.add(item.msg);
            }
        }
        return messages;
    }
}

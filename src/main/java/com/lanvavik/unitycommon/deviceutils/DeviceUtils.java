/*
 * Exposes device queries and native popups to a Unity host: it reports the default locale as a
 * tag, the music-stream volume as a fraction, and whether wired headphones are attached, and it
 * shows alerts and toasts on the activity's UI thread. setActivity must be called before any
 * method that reads mCurrentActivity; only getLocale, log and setListener work without it. Alert
 * button presses pass through OnAlertButtonPressed, which forwards the button index to a named
 * Unity object and to an optional CallbackListener set by setListener.
 */
package com.lanvavik.unitycommon.deviceutils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

import java.util.Locale;

public class DeviceUtils {
    protected Activity mCurrentActivity;

    public interface CallbackListener {
        /**
         * Receives 1 for the first alert button and 0 for the second, the same value sent to Unity
         * as text.
         */
        void ButtonSelected(int btnIndex);
    }

    protected CallbackListener mCallbackListener;
    public void setActivity(Activity theActivity) {
        mCurrentActivity = theActivity;
        log("setActivity");
    }

    public void setListener(CallbackListener listener) {
        mCallbackListener = listener;
    }

    public static void log(String msg) {
        Log.d("Unity", msg);
    }

    /**
     * Builds a tag from the language, then the script, then the country, joining each with a
     * hyphen and skipping any that are empty; for example, language "zh", script "Hant" and
     * country "TW" give "zh-Hant-TW", while "en" with no script and country "US" gives "en-US".
     */
    public String getLocale() {
        Locale locale = Locale.getDefault();
        String languageCode = locale.getLanguage();

        String countryCode = locale.getCountry();
        String script = locale.getScript();
        if (!script.isEmpty()) {
            languageCode += "-" + script;
        }
        if (!countryCode.isEmpty()) {
            languageCode += "-" + countryCode;
        }
        return languageCode;
    }

    public float getVolume() {
        AudioManager amanager = (AudioManager) mCurrentActivity.getSystemService(Context.AUDIO_SERVICE);
        float currentVolume = amanager.getStreamVolume(AudioManager.STREAM_MUSIC);
        float maxVolume = amanager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Both values are floats, so the division keeps its fraction; a current volume of 5 on a
        // maximum of 15 gives about 0.333.
        return currentVolume / maxVolume;
    }

    public boolean isHeadPhonePluggedIn() {
        AudioManager am = (AudioManager) mCurrentActivity.getSystemService(Context.AUDIO_SERVICE);

        // getDevices needs Android M, so older versions fall back to the wired-headset flag.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return am.isWiredHeadsetOn();
        } else {
            AudioDeviceInfo[] audioDevices = am.getDevices(AudioManager.GET_DEVICES_ALL);
            boolean plugged = false;
            // Scans every device without stopping at a match; only wired headphones or a wired
            // headset set the result, so other outputs such as Bluetooth leave it false.
            for (AudioDeviceInfo deviceInfo : audioDevices) {
                if (deviceInfo.getType() == AudioDeviceInfo.TYPE_WIRED_HEADPHONES
                        || deviceInfo.getType() == AudioDeviceInfo.TYPE_WIRED_HEADSET) {
                    plugged = true;
                }
            }
            return plugged;
        }
    }

    public void showAlert(final String title, final String text, final String button1, final String button2,
                          final String gameObject, final String method, final boolean useAppIcon) {
        mCurrentActivity.runOnUiThread(new Runnable() {
            private Void showAlertOnUI() {
                try {
                    // setup the alert builder
                    AlertDialog.Builder builder = new AlertDialog.Builder(mCurrentActivity, android.R.style.Theme_DeviceDefault_Dialog);
                    if (title != null) {
                        builder.setTitle(title);
                    }
                    // The dialog ignores back presses and outside taps, so it closes only through
                    // one of its buttons; a null title, text or button label simply leaves that
                    // part out.
                    builder.setCancelable(false);
                    if (useAppIcon) {
                        // Looks up a drawable named app_icon in the app's own package;
                        // getIdentifier returns 0 when no such resource exists.
                        int resId = mCurrentActivity.getResources().getIdentifier("app_icon", "drawable", mCurrentActivity.getPackageName());
                        builder.setIcon(resId);
                    }
                    // add the message
                    if (text != null) {
                        builder.setMessage(text);
                    }
                    if (button1 != null) {
                        builder.setPositiveButton(button1, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                // The positive button reports 1.
                                OnAlertButtonPressed(gameObject, method, 1);
                            }
                        });
                    }
                    if (button2 != null) {
                        builder.setNeutralButton(button2, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The neutral button reports 0.
                                OnAlertButtonPressed(gameObject, method, 0);
                            }
                        });
                    }

                    // create and show the alert dialog
                    AlertDialog dialog = builder.create();
                    dialog.show();
                    // Runs after show(), because the message view is only laid out once the dialog
                    // is shown.
                    TextView messageText = dialog.findViewById(android.R.id.message);
                    messageText.setGravity(Gravity.CENTER);
                }
                catch (Exception e) {
                    // Any failure while building or showing the dialog is only logged, so no
                    // button result reaches Unity or the listener.
                    log("Fail to open alert");
                }
                return null;
            }
            public void run() {
                showAlertOnUI();
            }
        });
    }

    private void OnAlertButtonPressed(String gameObject, String method, int pressedButton) {
        // Unity is messaged only when both the object and the method name are given; the listener
        // is checked separately, so either, both or neither may be notified.
        if (gameObject != null && method != null)
            UnityPlayer.UnitySendMessage(gameObject, method, "" + pressedButton);
        if (mCallbackListener != null)  mCallbackListener.ButtonSelected(pressedButton);
    }

    public void showToast(final String text) {
        mCurrentActivity.runOnUiThread(new Runnable() {
            private Void showToastOnUI() {
                // The toast uses the application context, lasts the short duration and is centred
                // with no offset.
                Toast toast = Toast.makeText(mCurrentActivity.getApplicationContext(), text, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                return null;
            }
            public void run() {
                showToastOnUI();
            }
        });
    }
}

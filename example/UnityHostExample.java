// Plays the Unity game's part: creates DeviceUtils as a Unity script would, calls each job and prints
// what comes back. Run it with: mvn -B -q test -Dtest=UnityHostExample
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import com.lanvavik.unitycommon.deviceutils.DeviceUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * Robolectric provides Activity, AudioManager, the main looper and the shadow classes on a plain
 * JVM, so DeviceUtils runs without a device.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    @Test
    public void run() {
        // Sends Android log output to stdout, so the UnitySendMessage line logged after the button
        // press is printed too.
        ShadowLog.stream = System.out;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DeviceUtils utils = new DeviceUtils();
        // The activity and listener are set before any call that shows UI or reads device state.
        utils.setActivity(activity);
        utils.setListener(index -> System.out.println("listener: button " + index));
        System.out.println("locale: " + utils.getLocale());
        System.out.println("volume: " + utils.getVolume());
        System.out.println("headphones: " + utils.isHeadPhonePluggedIn());

        // Targets GameManager.OnAlertClosed, so pressing a button both logs a Unity message and
        // calls the listener.
        utils.showAlert("Quit?", "Leave the game?", "Yes", "No", "GameManager", "OnAlertClosed", true);
        utils.showToast("Progress saved");
        // Runs queued main-looper work, so the alert and toast exist before the shadows are asked
        // for them.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("alert: " + shadowOf(alert).getTitle() + " / " + shadowOf(alert).getMessage());
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());

        // Pressing "Yes" reports index 1, so after the idle this prints "listener: button 1" and
        // logs GameManager.OnAlertClosed(1).
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}

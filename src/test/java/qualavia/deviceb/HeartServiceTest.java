/*
 * Robolectric tests of HeartService. They check that the service runs in the foreground with its
 * notification, holds a wake lock and registers a screen-off receiver, and releases both on
 * destroy. Other tests check that after screen-off it vibrates and plays sound every delay
 * seconds, that screen-on stops the beats and that a repeated screen-off queues no second loop.
 * Time is driven by idling the paused main looper.
 */
package qualavia.deviceb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Vibrator;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedMessageQueue;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowVibrator;

@RunWith(RobolectricTestRunner.class)
public class HeartServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private final Intent screenOff = new Intent(Intent.ACTION_SCREEN_OFF);

    /**
     * The settings are committed before the service is built, so they are already stored when it
     * is created and started.
     */
    private HeartService startService(int delay, boolean soundOn) {
        app.getSharedPreferences(MainActivity.PROPERTIES_FILENAME, Context.MODE_PRIVATE).edit()
                .putInt("delay", delay).putBoolean("soundOn", soundOn).commit();
        return Robolectric.buildService(HeartService.class).create().startCommand(0, 1).get();
    }

    private void screen(Intent intent, int waitSeconds) {
        app.sendBroadcast(intent);
        // idleFor moves the paused main looper's clock forward and runs every message due within
        // that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(waitSeconds));
    }

    private long[] lastPattern() {
        return shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getPattern();
    }

    private int queued() {
        // Counts the messages waiting on the main queue, so a second beat loop would show as extra
        // entries.
        return ((ShadowPausedMessageQueue) shadowOf(Looper.getMainLooper().getQueue())).internalGetSize();
    }

    @Test
    public void serviceRunsInForegroundWithWakeLockAndReceiver() {
        ServiceController<HeartService> controller =
                Robolectric.buildService(HeartService.class).create().startCommand(0, 1);
        Notification note = shadowOf(controller.get()).getLastForegroundNotification();
        assertEquals(R.drawable.icon, note.icon);
        assertEquals("DeviceB", note.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Your heart is beating", note.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(MainActivity.class.getName(),
                shadowOf(note.contentIntent).getSavedIntent().getComponent().getClassName());
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        assertEquals(1, shadowOf(app).getReceiversForIntent(screenOff).size());

        controller.destroy();
        assertFalse(lock.isHeld());
        assertEquals(0, shadowOf(app).getReceiversForIntent(screenOff).size());
    }

    @Test
    public void screenOffGivesBeatEveryDelay() {
        // Every source gets a 1000 ms duration, so the shadow media player can prepare and play.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        HeartService service = startService(5, true);
        // With a delay of 5 seconds, nothing has vibrated after 4 seconds; the next second brings
        // the first beat.
        screen(screenOff, 4);
        assertNull(lastPattern());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertArrayEquals(new long[] {0, 100, 150, 150}, lastPattern());
        assertTrue(service.mediaPlayer.isPlaying());

        // Clearing the recorded pattern makes the next assertion prove that a new beat came 5
        // seconds later, and not the old one.
        ShadowVibrator.reset();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertArrayEquals(new long[] {0, 100, 150, 150}, lastPattern());
    }

    @Test
    public void screenOnStopsBeatsAndSecondScreenOffStartsNoSecondLoop() {
        startService(5, false);
        screen(screenOff, 3);
        // The queue size after the first screen-off is the baseline; a second screen-off must
        // leave it unchanged.
        int queued = queued();
        screen(screenOff, 3);
        assertEquals(queued, queued());

        // After screen-on, ten more seconds, or two delays, pass with no vibration recorded.
        screen(new Intent(Intent.ACTION_SCREEN_ON), 0);
        ShadowVibrator.reset();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertNull(lastPattern());
    }
}

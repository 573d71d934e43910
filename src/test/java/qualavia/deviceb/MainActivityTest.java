/*
 * Robolectric tests of MainActivity. They cover the saved settings shown at start, the start
 * button, the sound and vibration toggles with their rule that at least one stays on, the volume
 * bar and its icon thresholds, and the drawer wheels that save the delay and sound. Further tests
 * cover wrapping versus clamping wheels, the handle's rotation, the sizing done by
 * WrappingSlidingDrawer and the mapping of R ids to resources. Each test writes or reads the app's
 * shared preferences file to check what the activity saved.
 */
package qualavia.deviceb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import qualavia.deviceb.wheel.widget.WheelView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final SharedPreferences props = RuntimeEnvironment.getApplication()
            .getSharedPreferences(MainActivity.PROPERTIES_FILENAME, Context.MODE_PRIVATE);

    private MainActivity start() {
        // setup takes the activity through create, start, resume and visible, so views and
        // listeners are ready.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static int imageOf(MainActivity a, int id) {
        // Gives the resource id from which the view's drawable was loaded.
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static String startedService() {
        // Each call takes the next recorded intent off the list, so calls must follow the order of
        // the starts.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName();
    }

    private static String stoppedService() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName();
    }

    /** Opens the settings drawer, where the wheels are, and lays it out. */
    private static WrappingSlidingDrawer openSlider(MainActivity a) {
        WrappingSlidingDrawer slider = a.findViewById(R.id.slider);
        slider.open();
        // Idling runs the pending layout and animation messages, so the wheels have sizes before
        // they are dragged.
        shadowOf(Looper.getMainLooper()).idle();
        return slider;
    }

    /** Drags the wheel by dy pixels: one row is 40 pixels. */
    private static void drag(MainActivity a, int wheelId, float dy) {
        View wheel = a.findViewById(wheelId);
        long t = SystemClock.uptimeMillis();
        // Down at y 60, then move and up at 60 + dy; the wheel sees a difference of -dy, so a
        // negative dy moves it forward.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 60, 0));
        // A single move is enough for the wheel to count the gesture as a scroll.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 60 + dy, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 60 + dy, 0));
    }

    private static int wheelItem(MainActivity a, int wheelId) {
        return ((WheelView) a.findViewById(wheelId)).getCurrentItem();
    }

    @Test
    public void mainScreenShowsSavedSettingsAndStartsService() {
        props.edit().putBoolean("working", true).putBoolean("vibroOn", false).putBoolean("soundOn", true)
                .putInt("delay", 125).putString("sound", "heartbeat_fast.mp3").commit();
        MainActivity a = start();

        assertEquals(R.drawable.on, imageOf(a, R.id.start_btn));
        assertFalse(((ToggleButton) a.findViewById(R.id.vibro_btn)).isChecked());
        assertTrue(((ToggleButton) a.findViewById(R.id.sound_btn)).isChecked());
        assertEquals(R.drawable.sound_on, imageOf(a, R.id.sound_icon));
        assertEquals(R.drawable.vibro_off, imageOf(a, R.id.vibro_icon));
        // The saved delay of 125 seconds is 2 minutes and 5 seconds on the two wheels; the saved
        // fast sound sits at index 2 of the sound wheel.
        assertEquals(2, wheelItem(a, R.id.min));
        assertEquals(5, wheelItem(a, R.id.sec));
        assertEquals(2, wheelItem(a, R.id.sound));
        AudioManager audio = (AudioManager) a.getSystemService(Context.AUDIO_SERVICE);
        SeekBar volume = a.findViewById(R.id.volume_seek_bar);
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), volume.getMax());
        assertEquals(audio.getStreamVolume(AudioManager.STREAM_MUSIC), volume.getProgress());
        TextView lbl = a.findViewById(R.id.delay_sound_lbl);
        assertEquals("DELAY AND SOUND", lbl.getText().toString());
        // The label uses a typeface other than the default.
        assertNotSame(Typeface.DEFAULT, lbl.getTypeface());
        assertEquals("VOLUME", ((TextView) a.findViewById(R.id.volume_lbl)).getText().toString());
        assertEquals(HeartService.class.getName(), startedService());
    }

    @Test
    public void startButtonStartsAndStopsService() {
        MainActivity a = start();
        a.findViewById(R.id.start_btn).performClick();
        assertTrue(props.getBoolean("working", false));
        assertEquals(R.drawable.on, imageOf(a, R.id.start_btn));
        assertEquals(HeartService.class.getName(), startedService());

        // A second click turns the service off again and records the stop.
        a.findViewById(R.id.start_btn).performClick();
        assertFalse(props.getBoolean("working", true));
        assertEquals(R.drawable.off, imageOf(a, R.id.start_btn));
        assertEquals(HeartService.class.getName(), stoppedService());
    }

    @Test
    public void startingWithSoundAndVibrationOffForcesVibrationOn() {
        // With both outputs off, starting must turn vibration on, so the heart beat can still be
        // felt.
        props.edit().putBoolean("vibroOn", false).putBoolean("soundOn", false).commit();
        MainActivity a = start();
        a.findViewById(R.id.start_btn).performClick();
        assertTrue(props.getBoolean("vibroOn", false));
        assertTrue(((ToggleButton) a.findViewById(R.id.vibro_btn)).isChecked());
        assertEquals(R.drawable.vibro_on, imageOf(a, R.id.vibro_icon));
        assertEquals(HeartService.class.getName(), startedService());
    }

    @Test
    public void togglesSaveVibrationAndSound() {
        MainActivity a = start();
        // These tests rely on empty preferences giving vibration on and sound off, so each click
        // flips that state.
        a.findViewById(R.id.vibro_btn).performClick();
        assertFalse(props.getBoolean("vibroOn", true));
        assertEquals(R.drawable.vibro_off, imageOf(a, R.id.vibro_icon));
        a.findViewById(R.id.sound_btn).performClick();
        assertTrue(props.getBoolean("soundOn", false));
        assertEquals(R.drawable.sound_on, imageOf(a, R.id.sound_icon));
    }

    @Test
    public void turningBothOffStopsWorking() {
        props.edit().putBoolean("working", true).commit();
        MainActivity a = start();
        // With no saved sound, sound is off, so turning vibration off leaves nothing on and
        // working stops.
        a.findViewById(R.id.vibro_btn).performClick();
        assertFalse(props.getBoolean("working", true));
        assertEquals(R.drawable.off, imageOf(a, R.id.start_btn));
        assertEquals(HeartService.class.getName(), stoppedService());
    }

    @Test
    public void volumeBarSetsMusicVolumeAndIcon() {
        MainActivity a = start();
        AudioManager audio = (AudioManager) a.getSystemService(Context.AUDIO_SERVICE);
        SeekBar volume = a.findViewById(R.id.volume_seek_bar);
        // Setting the progress runs the bar's listener as a user drag would, so the stream volume
        // and icon follow.
        volume.setProgress(volume.getMax());
        assertEquals(volume.getMax(), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(R.drawable.sound_on, imageOf(a, R.id.volume_icon));
    }

    @Test
    public void volumeIconFollowsThresholds() {
        MainActivity a = start();
        // Volume fractions of 0.9, 0.5, 0.2 and 0.05 give four different icons, from full to off.
        a.setVolumeIconImage(0.9f);
        assertEquals(R.drawable.sound_on, imageOf(a, R.id.volume_icon));
        a.setVolumeIconImage(0.5f);
        assertEquals(R.drawable.volume_2, imageOf(a, R.id.volume_icon));
        a.setVolumeIconImage(0.2f);
        assertEquals(R.drawable.volume_1, imageOf(a, R.id.volume_icon));
        a.setVolumeIconImage(0.05f);
        assertEquals(R.drawable.sound_off, imageOf(a, R.id.volume_icon));
    }

    @Test
    public void delayWheelsSaveDelay() {
        MainActivity a = start();
        openSlider(a);
        // The minute wheel moves two rows forward and the second wheel one row; the saved delay is
        // minutes times 60 plus seconds.
        drag(a, R.id.min, -80);
        drag(a, R.id.sec, -40);
        assertEquals(2 * 60 + 31, props.getInt("delay", 0));
    }

    @Test
    public void soundWheelSavesAndPreviewsSound() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        MainActivity a = start();
        openSlider(a);
        // One row forward selects the slow sound and starts a preview; idling lets the preview
        // start playing.
        drag(a, R.id.sound, -40);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("heartbeat_slow.mp3", props.getString("sound", null));
        MediaPlayer preview = a.mediaPlayer;
        assertTrue(preview.isPlaying());

        drag(a, R.id.sound, -40);
        // Picking another sound ends the previous preview player before the new one plays.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(preview).getState());
        assertEquals("heartbeat_fast.mp3", props.getString("sound", null));
    }

    @Test
    public void cyclicWheelWrapsAndOtherWheelStopsAtEnds() {
        MainActivity a = start();
        openSlider(a);
        // The minute wheel is cyclic with 60 items, so one row back from 0 wraps to 59, and two
        // rows forward from there give 61 % 60 = 1.
        drag(a, R.id.min, 40);
        assertEquals(59, wheelItem(a, R.id.min));
        drag(a, R.id.min, -80);
        assertEquals(1, wheelItem(a, R.id.min));
        // The sound wheel is not cyclic: two rows back stop at 0, and ten rows forward stop at the
        // last of its three sounds.
        drag(a, R.id.sound, 80);
        assertEquals(0, wheelItem(a, R.id.sound));
        drag(a, R.id.sound, -400);
        assertEquals(2, wheelItem(a, R.id.sound));
    }

    @Test
    public void sliderTurnsHandleOnOpenAndBack() {
        MainActivity a = start();
        WrappingSlidingDrawer slider = openSlider(a);
        assertTrue(slider.isOpened());
        // The handle's rotation target is read from a private RotateAnimation field by reflection:
        // -180 degrees when open, 0 when closed.
        assertEquals(-180f, (float) ReflectionHelpers.getField(slider.getHandle().getAnimation(), "mToDegrees"), 0);
        slider.close();
        assertFalse(slider.isOpened());
        assertEquals(0f, (float) ReflectionHelpers.getField(slider.getHandle().getAnimation(), "mToDegrees"), 0);
    }

    @Test
    public void sliderWrapsContentAndPlacesHandleByGravity() {
        MainActivity a = start();
        WrappingSlidingDrawer slider = openSlider(a);
        View handle = slider.getHandle();
        // Opened, the drawer is exactly handle plus content tall and shorter than its parent, so
        // it wrapped them.
        assertEquals(handle.getHeight() + slider.getContent().getHeight(), slider.getHeight());
        assertTrue(slider.getHeight() < ((View) slider.getParent()).getHeight());
        // The handle's right edge meets the drawer's right edge, where its handle gravity puts it.
        assertEquals(slider.getWidth(), handle.getRight());

        // With an exact width and at most 200 pixels of height, the content is measured to fill
        // exactly what the handle leaves.
        slider.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(200, MeasureSpec.AT_MOST));
        assertEquals(200, handle.getMeasuredHeight() + slider.getContent().getMeasuredHeight());
    }

    @Test
    public void resourceIdsNameTheCompiledResources() throws Exception {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        for (Class<?> type : R.class.getClasses()) {
            // Styleable fields hold attribute arrays and indices, not resource ids, so they are
            // skipped.
            if (type == R.styleable.class) {
                continue;
            }
            for (Field field : type.getFields()) {
                // The R fields are static, so they are read with a null instance.
                int id = field.getInt(null);
                assertEquals(type.getSimpleName(), res.getResourceTypeName(id));
                assertEquals(field.getName(), res.getResourceEntryName(id));
            }
        }
    }
}

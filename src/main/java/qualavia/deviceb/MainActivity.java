/*
 * Shows the settings screen and writes the toggle, delay and sound choices straight to the
 * preferences file that HeartService reads on each beat, while the volume bar sets the device's
 * music stream directly. onCreate loads the saved values into fields, wires the toggles, wheels,
 * drawer, volume bar and labels from them, and restarts the service if the saved working flag is
 * set. setWorking, setSound and setVibro keep field, stored preference and on-screen state in
 * step. The click handlers keep working off whenever sound and vibration are both off, forcing
 * vibration on if the user starts with both off. The sound wheel previews its choice with its own
 * MediaPlayer, separate from the service's.
 */
package qualavia.deviceb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.ToggleButton;

import qualavia.deviceb.wheel.widget.OnWheelScrollListener;
import qualavia.deviceb.wheel.widget.WheelView;
import qualavia.deviceb.wheel.widget.adapters.ArrayWheelAdapter;
import qualavia.deviceb.wheel.widget.adapters.NumericWheelAdapter;

/**
 * Main application screen.
 *
 * User can switch to working state or not, turn on / off sound and vibration.
 * If user turn on working state, but both sound and vibration are off, we forcibly set vibration
 * to "on".
 *
 * User can set delay in minutes and seconds.
 *
 * User can set heart sound from predefined list, or ever set it to "no sound" by pressing toggle.
 *
 * User can adjust device music volume.
 */
public class MainActivity extends Activity {
    /**
     * File name and keys shared with HeartService; both sides look values up by these strings, so
     * a change must match on both.
     */
    public static final String PROPERTIES_FILENAME = "vibro_properties";

    public static final String PROPERTY_SOUND_ON = "soundOn";

    public static final String PROPERTY_VIBRO_ON = "vibroOn";

    public static final String PROPERTY_WORKING = "working";

    /**
     * Delay is stored as total seconds, for example 1 minute 30 seconds is stored as 90.
     */
    public static final String PROPERTY_DELAY = "delay";

    /**
     * Holds a file name under the assets sounds folder, taken from the sounds array.
     */
    public static final String PROPERTY_SOUND = "sound";

    protected AudioManager audioManager;

    protected SharedPreferences props;

    protected boolean working;

    protected boolean soundOn;

    protected boolean vibroOn;

    protected int delay;

    protected String sound;

    /**
     * sounds holds asset file names and soundWheelItems the labels on the wheel; a wheel index is
     * used directly into sounds, so the two arrays must list entries in the same order.
     */
    protected String[] sounds;

    protected MediaPlayer mediaPlayer;

    protected String[] soundWheelItems;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        soundWheelItems = getResources().getStringArray(R.array.sound_wheel_items);
        sounds = getResources().getStringArray(R.array.sounds);

        props = getSharedPreferences(PROPERTIES_FILENAME, Context.MODE_PRIVATE);
        delay = props.getInt(PROPERTY_DELAY, 30);
        sound = props.getString(PROPERTY_SOUND, sounds[0]);
        working = props.getBoolean(PROPERTY_WORKING, false);
        vibroOn = props.getBoolean(PROPERTY_VIBRO_ON, true);
        soundOn = props.getBoolean(PROPERTY_SOUND_ON, false);

        // Each define method reads the fields loaded just above, so the loading must come first.
        defineToggles();
        defineWheels();
        defineSlider();
        defineSeekBar();
        defineLbls();

        mediaPlayer = null;
        // Restarts the service when the screen reopens in working state; startService on a running
        // service only delivers another start call rather than a second instance.
        if (working) {
            doStartWorking();
        }
    }

    /**
     * Define start working, sound on / off and vibration on / off buttons.
     */
    protected void defineToggles() {
        ImageView startBtn = findViewById(R.id.start_btn);
        if (working) {
            startBtn.setImageResource(R.drawable.on);
        } else {
            startBtn.setImageResource(R.drawable.off);
        }
        startBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setWorking flips and stores the flag first, so the branches below test the new
                // value.
                setWorking(!working);
                // Starting with both outputs off would give silent beats, so vibration is switched
                // on before the service starts.
                if(working && !vibroOn && !soundOn) {
                    setVibro(true);
                    doStartWorking();
                } else if(!working) {
                    doStopWorking();
                } else if(working) {
                    doStartWorking();
                }
            }
        });

        ToggleButton vibroBtn = findViewById(R.id.vibro_btn);
        vibroBtn.setChecked(vibroOn);
        vibroBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setVibro(((ToggleButton)v).isChecked());
                // Turning off the last active output also clears the working flag and stops the
                // service, so it is not left running with neither sound nor vibration.
                if(!vibroOn && !soundOn) {
                    setWorking(false);
                    doStopWorking();
                }
            }
        });

        ToggleButton soundBtn = findViewById(R.id.sound_btn);
        soundBtn.setChecked(soundOn);
        soundBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSound(((ToggleButton)v).isChecked());
                if(!vibroOn && !soundOn) {
                    setWorking(false);
                    doStopWorking();
                }
            }
        });

        // Only the on state changes an icon here; for off the layout's own image stays.
        if(soundOn) {
            ((ImageView)findViewById(R.id.sound_icon)).setImageResource(R.drawable.sound_on);
        }
        if(vibroOn) {
            ((ImageView)findViewById(R.id.vibro_icon)).setImageResource(R.drawable.vibro_on);
        }
    }

    /**
     * Defining delay minutes and seconds behavior - min and max, saving each value after changing wheel item.
     */
    protected void defineWheels() {
        //Set minutes values of delay (0 - 59)
        NumericWheelAdapter minAdapter = new NumericWheelAdapter(this, 0, 59, "%02d");
        minAdapter.setItemResource(R.layout.wheel_item);
        minAdapter.setItemTextResource(R.id.wheel_item);
        WheelView wheelMin = findViewById(R.id.min);
        wheelMin.setViewAdapter(minAdapter);
        // Splits the stored seconds into wheel positions: 90 gives minute item 1 and second item
        // 30.
        wheelMin.setCurrentItem(delay / 60);
        wheelMin.setVisibleItems(3);
        wheelMin.setCyclic(true);
        wheelMin.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {
            }
            @Override
            public void onScrollingFinished(WheelView wheel) {
                // Rebuilds total seconds from both wheels, reading the other wheel by id; minute 2
                // and second 5 store 125, which a running service uses from the next delay it
                // schedules.
                int newDelay = wheel.getCurrentItem() * 60 + ((WheelView) findViewById(R.id.sec)).getCurrentItem();
                props.edit().putInt(PROPERTY_DELAY, newDelay).commit();
            }
        });

        //Set seconds values of delay (0 - 59)
        NumericWheelAdapter secAdapter = new NumericWheelAdapter(this, 0, 59, "%02d");
        secAdapter.setItemResource(R.layout.wheel_item);
        secAdapter.setItemTextResource(R.id.wheel_item);
        WheelView wheelSec = findViewById(R.id.sec);
        wheelSec.setViewAdapter(secAdapter);
        wheelSec.setCurrentItem(delay % 60);
        wheelSec.setVisibleItems(3);
        wheelSec.setCyclic(true);
        wheelSec.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {
            }
            @Override
            public void onScrollingFinished(WheelView wheel) {
                // Same sum as the minutes wheel, so scrolling either wheel stores the full delay.
                int newDelay = ((WheelView) findViewById(R.id.min)).getCurrentItem() * 60 + wheel.getCurrentItem();
                props.edit().putInt(PROPERTY_DELAY, newDelay).commit();
            }
        });

        //Set sound values and play sound example on scrolling finished
        int soundWheelItem = 0;
        // Finds the stored sound's position; a saved name missing from the list leaves the wheel
        // on item 0.
        for(int i = 0; i < sounds.length; i++) {
            if(sound.equals(sounds[i])) {
                soundWheelItem = i;
                break;
            }
        }
        ArrayWheelAdapter<String> soundAdapter = new ArrayWheelAdapter<String>(this, soundWheelItems);
        soundAdapter.setItemResource(R.layout.wheel_item);
        soundAdapter.setItemTextResource(R.id.wheel_item);
        WheelView wheelSound = findViewById(R.id.sound);
        wheelSound.setViewAdapter(soundAdapter);
        wheelSound.setCurrentItem(soundWheelItem);
        wheelSound.setVisibleItems(3);

        wheelSound.addScrollingListener(new OnWheelScrollListener() {
            public void onScrollingStarted(WheelView wheel) {
                // Stops a preview that is still playing as soon as the user scrolls again, so two
                // previews don't overlap.
                if(mediaPlayer != null && mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
            }
            public void onScrollingFinished(WheelView wheel) {
                // The chosen name is stored at once, so a running service plays it from the next
                // beat that creates a player.
                MainActivity.this.sound = sounds[wheel.getCurrentItem()];
                props.edit().putString(PROPERTY_SOUND, sound).commit();
                try {
                    AssetFileDescriptor afd = getAssets().openFd("sounds/" + sound);
                    mediaPlayer = new MediaPlayer();
                    mediaPlayer.reset();
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                    mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            mediaPlayer.start();
                        }
                    });
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            // Releases the preview when it finishes and clears the field, so the
                            // next scroll builds a fresh player and the start listener skips it.
                            if(mediaPlayer != null) {
                                if(mediaPlayer.isPlaying()) {
                                    mediaPlayer.stop();
                                }
                                mediaPlayer.release();
                                mediaPlayer = null;
                            }
                        }
                    });
                    mediaPlayer.prepareAsync();
                } catch(Exception e) {
                }
            }
        });
    }

    /**
     * Define slider behavior.
     */
    protected void defineSlider() {
        final WrappingSlidingDrawer slider = findViewById(R.id.slider);
        slider.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
            @Override
            public void onDrawerOpened() {
                ImageView handle = (ImageView) slider.getHandle();
                // Turns the handle half a turn about its centre over 300 ms; fill-after holds it
                // at -180 degrees so the close animation can turn it back from there.
                RotateAnimation anim = new RotateAnimation(0f, -180f,
                        handle.getMeasuredWidth()/2, handle.getMeasuredHeight()/2);
                anim.setDuration(300);
                anim.setFillEnabled(true);
                anim.setFillAfter(true);
                handle.startAnimation(anim);
            }
        });
        slider.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {
            @Override
            public void onDrawerClosed() {
                ImageView handle = (ImageView) slider.getHandle();
                RotateAnimation anim = new RotateAnimation(-180f, 0f,
                        handle.getMeasuredWidth()/2, handle.getMeasuredHeight()/2);
                anim.setDuration(300);
                anim.setFillEnabled(true);
                anim.setFillAfter(true);
                handle.startAnimation(anim);
            }
        });
    }

    /**
     * Setting related SeekBar behavior for device music volume control.
     */
    protected void defineSeekBar() {
        // Maximum volume differs between devices, so the bar uses it as its range and the icon
        // works on the ratio rather than raw steps.
        final int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int currVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        // For example, level 6 of 15 gives 0.4, which shows the volume_2 icon.
        setVolumeIconImage((float) currVolume / maxVolume);

        SeekBar sb = findViewById(R.id.volume_seek_bar);
        sb.setMax(maxVolume);
        sb.setProgress(currVolume);
        sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Each move writes the music stream volume at once; FLAG_PLAY_SOUND plays the
                // system feedback tone so the user hears the new level.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, AudioManager.FLAG_PLAY_SOUND);
                setVolumeIconImage((float)progress / maxVolume);
            }
        });
    }

    /**
     * Defining labels for delay+sound and volume by static TextViews.
     */
    protected void defineLbls() {
        Typeface robotoRegular = Typeface.createFromAsset(getAssets(), "Roboto-Regular.ttf");

        TextView delaySoundLbl = findViewById(R.id.delay_sound_lbl);
        delaySoundLbl.setTypeface(robotoRegular);
        // Labels are upper-cased in code, so the string resources can keep normal case.
        delaySoundLbl.setText(getString(R.string.delay_sound_lbl).toUpperCase());

        TextView volumeLbl = findViewById(R.id.volume_lbl);
        volumeLbl.setTypeface(robotoRegular);
        volumeLbl.setText(getString(R.string.volume_lbl).toUpperCase());
    }

    /**
     * Setting volume indicator near SeekBar on volume changing and adapting to any volume levels.
     *
     * @param percentage - volume
     */
    protected void setVolumeIconImage(float percentage) {
        // Thresholds are exclusive: exactly 0.8 shows volume_2, exactly 0.1 shows sound_off, and
        // zero volume shows sound_off.
        ImageView volumeIcon = findViewById(R.id.volume_icon);
        //Switch for volume icon indicator
        if(percentage > 0.8) {
            volumeIcon.setImageResource(R.drawable.sound_on);
        } else if(percentage > 0.35) {
            volumeIcon.setImageResource(R.drawable.volume_2);
        } else if(percentage > 0.1) {
            volumeIcon.setImageResource(R.drawable.volume_1);
        } else {
            volumeIcon.setImageResource(R.drawable.sound_off);
        }
    }

    /**
     * The service posts its own foreground notification on start; a repeated start reaches the
     * already running instance.
     */
    protected void doStartWorking() {
        try {
            startService(new Intent(MainActivity.this, HeartService.class));
        } catch(Exception e) {
        }
    }

    /**
     * Stopping runs HeartService.onDestroy, which clears its working flag so the pending beat ends
     * the loop, and releases its wake lock.
     */
    protected void doStopWorking() {
        try {
            stopService(new Intent(MainActivity.this, HeartService.class));
        } catch(Exception e) {
        }
    }

    protected void setWorking(boolean on) {
        this.working = on;
        // Stored so that onCreate can restore the button state and restart the service when the
        // screen reopens.
        props.edit().putBoolean(PROPERTY_WORKING, working).commit();
        if(on) {
            ((ImageView)findViewById(R.id.start_btn)).setImageResource(R.drawable.on);
        } else {
            ((ImageView)findViewById(R.id.start_btn)).setImageResource(R.drawable.off);
        }
    }

    /**
     * Keeps the sound toggle, field, stored preference and icon in step; HeartService reads the
     * stored value on every beat.
     */
    protected void setSound(boolean on) {
        ((ToggleButton)findViewById(R.id.sound_btn)).setChecked(on);
        this.soundOn = on;
        props.edit().putBoolean(PROPERTY_SOUND_ON, soundOn).commit();
        if(on) {
            ((ImageView)findViewById(R.id.sound_icon)).setImageResource(R.drawable.sound_on);
        } else {
            ((ImageView)findViewById(R.id.sound_icon)).setImageResource(R.drawable.sound_off);
        }
    }

    /**
     * Sets the toggle as well because the start button can force vibration on without the user
     * touching it; from the toggle's own click setChecked just repeats its current state.
     */
    protected void setVibro(boolean on) {
        ((ToggleButton)findViewById(R.id.vibro_btn)).setChecked(on);
        this.vibroOn = on;
        props.edit().putBoolean(PROPERTY_VIBRO_ON, vibroOn).commit();
        if(on) {
            ((ImageView)findViewById(R.id.vibro_icon)).setImageResource(R.drawable.vibro_on);
        } else {
            ((ImageView)findViewById(R.id.vibro_icon)).setImageResource(R.drawable.vibro_off);
        }
    }
}

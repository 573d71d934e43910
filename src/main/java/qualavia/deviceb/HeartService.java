/*
 * Keeps a foreground service running that, while the screen is off, repeats a heartbeat cue at a
 * configured interval. A receiver registered in onCreate flips the shared working flag on screen
 * on/off broadcasts, and screen-off also queues the first delayed message. The handler re-queues
 * itself before acting on each message, so the loop lasts until working turns false, and the next
 * pending message then ends it. Each beat reads the delay, sound and vibration settings afresh
 * from the preferences MainActivity writes, so changes take effect on the following beat. A
 * partial wake lock held from onCreate to onDestroy keeps the CPU running while the screen is off.
 */
package qualavia.deviceb;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;

/**
 * Background service for simulation of alive heart.
 * 
 * @see MainActivity
 */
public class HeartService extends Service {
	/**
	 * Delay handler for vibration / sound action.
	 */
	protected VibroSoundHandler handler;
	
	/**
	 * For getting screen on / off broadcasts.
	 */
	protected DeviceBBroadReceiver deviceBReceiver;
	
	/**
	 * For sound playing.
	 */
	protected MediaPlayer mediaPlayer;
	
	/**
	 * Application saved properties. 
	 */
	protected SharedPreferences props;
	
	/**
	 * True while the screen is off and beats should be produced.
	 */
	protected boolean working;
	
	public static final String PWL_TAG = "DEVICEB_WAKE_LOCK";
	
	/**
	 * Acquired in onCreate and released in onDestroy; it keeps the CPU awake so the delayed
	 * handler messages still fire while the screen is off.
	 */
	protected PowerManager.WakeLock pwl;
	
	@Override
    public void onCreate() {
        super.onCreate();
        props = getSharedPreferences(MainActivity.PROPERTIES_FILENAME, Context.MODE_PRIVATE);
        mediaPlayer = null;
        working = false;
        handler = new VibroSoundHandler();
        
        deviceBReceiver = new DeviceBBroadReceiver();
		IntentFilter deviceBIntentFilter = new IntentFilter();
		deviceBIntentFilter.addAction(Intent.ACTION_SCREEN_ON);
		deviceBIntentFilter.addAction(Intent.ACTION_SCREEN_OFF);
		// Screen on/off broadcasts reach this receiver only while it is registered here, which
		// lasts from onCreate until onDestroy unregisters it.
		registerReceiver(deviceBReceiver, deviceBIntentFilter);

        pwl = ((PowerManager) getSystemService(Context.POWER_SERVICE)).
                newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, PWL_TAG);
        pwl.acquire();
    }
	
	@Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(deviceBReceiver);
        pwl.release();
        working = false;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        // Both start callbacks post the same foreground notification, and the intent is ignored,
        // so a null intent from a sticky restart is fine.
        handleStart();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handleStart();
        // START_STICKY asks the system to recreate the service if it is killed, which runs
        // onCreate again and re-registers the receiver and wake lock.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null refuses binding; MainActivity drives the service through startService and
        // stopService.
        return null;
    }

    /**
     * Called then system handling start - simple warning about running task in background.
     */
    protected void handleStart() {
        Intent notificationIntent = new Intent(this, MainActivity.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);

        Notification note = new Notification(R.drawable.icon, getText(R.string.note_text),
                System.currentTimeMillis());

        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

        note.setLatestEventInfo(this, getText(R.string.app_name),
                getText(R.string.note_text), pendingIntent);
        // The app_name id doubles as the notification id; tapping the notification brings
        // MainActivity forward through CLEAR_TOP and SINGLE_TOP instead of stacking a new copy.
        startForeground(R.string.app_name, note);
    }
    
    /**
     * Simple screen on / off broadcast catcher.
     */
    protected class DeviceBBroadReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context ctx, Intent intent) {
			if(intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
				// Clearing the flag leaves any queued message in place; when it arrives it sees
				// working false and does not re-queue, which stops the loop.
				working = false;
			} else if(intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
				working = true;
				// Drop a beat still pending from an earlier screen-off so only one loop runs
				handler.removeMessages(0);
				// Delay is stored in seconds, so the default 30 becomes 30000 ms before the first
				// beat, and a stored 90 waits a minute and a half.
				handler.sendMessageDelayed(
						Message.obtain(), props.getInt(MainActivity.PROPERTY_DELAY, 30) * 1000);
			}
		}
    }
    
    /**
     * Handler for vibro / sound reproducting.
     */
    protected class VibroSoundHandler extends Handler {
    	@Override
		public void handleMessage(Message msg) {
    		if(working) {
    			// The next beat is queued before any sound or vibration work, so it is already
    			// scheduled even if the setup below throws; a stored delay of 0 makes it due at
    			// once.
    			handler.sendMessageDelayed(
    					Message.obtain(), props.getInt(MainActivity.PROPERTY_DELAY, 30) * 1000);
    			boolean soundOn = props.getBoolean(MainActivity.PROPERTY_SOUND_ON, false);
    			boolean vibroOn = props.getBoolean(MainActivity.PROPERTY_VIBRO_ON, true);
    			String sound = props.getString(MainActivity.PROPERTY_SOUND, "heartbeat_two.mp3");
    			// A non-null player means the previous beat's sound has not completed, so this
    			// beat skips sound rather than overlapping it; the completion listener clears the
    			// field.
    			if(soundOn && mediaPlayer == null) {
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
								mediaPlayer.release();
								mediaPlayer = null;
							}
		    			});
		    			// Playback starts from onPrepared, so the handler's thread is not held
		    			// while the asset is prepared.
		    			mediaPlayer.prepareAsync();
    				} catch(Exception e) {
    				}
    			}
    			if(vibroOn) {
    				Vibrator vibro = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
    				// Durations in ms alternate wait and buzz: no wait, 100 ms buzz, 150 ms pause,
    				// 150 ms buzz; repeat index -1 plays the pattern once.
    				long[] pattern = {0, 100, 150, 150};
    				vibro.vibrate(pattern, -1);
    			}
    		}
    	}
    }
}

/*
 * Runs the alarm as a started service. The first start command records the user's alarm-stream
 * volume, then either plays the alarm at once or runs a per-second final countdown that ends in
 * play. Playback uses a MediaPlayer on the alarm stream, optional vibration and an optional volume
 * ramp, each ended by a Handler timer. A ten-minute killer message and a phone-state listener both
 * broadcast a kill and stop the service. stop() tears down the players and pending timers;
 * onDestroy calls it, stops listening for calls, releases the wake lock and writes back the saved
 * volume.
 */
package com.nordevan.FinalAlarmExtreme.alarmclock;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnErrorListener;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.nordevan.FinalAlarmExtreme.R;
import com.nordevan.FinalAlarmExtreme.util.ClockUtil;
import com.nordevan.FinalAlarmExtreme.util.PrefsSwitch;
import com.nordevan.FinalAlarmExtreme.util.WakeLockManager;

import java.io.IOException;

/**
 * Manages alarm sound, vibration and the final countdown.
 */
public class AlarmKlaxon extends Service {

    /** Play alarm up to 10 minutes before silencing */
    private static final int ALARM_TIMEOUT_SECONDS = 10 * 60;

    /**
     * Per-player volume, on MediaPlayer.setVolume's 0 to 1 scale, used while a call is active so
     * the countdown and fallback tone stay quiet.
     */
    private static final float IN_CALL_VOLUME = 0.125f;

    /**
     * Alarm kept by startFinalCountdown so mCountdownTimer can play it when the countdown runs
     * out.
     */
    Alarm mAlarm;
    /**
     * Each timer has its own handler, so a removeCallbacks call only cancels that timer's
     * Runnable.
     */
    private Handler mHandlerVib = new Handler();
    private Handler mHandlerSiren = new Handler();
    private Handler mHandlerRiseVol = new Handler();
    private Handler mHandlerCountdown = new Handler();
    /**
     * Call state when the current alarm was taken; the phone listener only kills the alarm on a
     * non-idle state that differs from it.
     */
    private int mInitialCallState;
    private TelephonyManager mTelephonyManager;
    /**
     * Set when play() starts a sounding alarm; sendKillBroadcast measures the reported timeout
     * from it.
     */
    private long mStartTime;
    /**
     * Alarm named in the kill broadcast sent when the call state changes.
     */
    private Alarm mCurrentAlarm;

    // Internal messages
    private static final int KILLER = 1000;
    private MediaPlayer mMediaPlayer;
    private MediaPlayer mMediaCd;
    private MediaPlayer mMediaCdBeep;
    private Vibrator mVibrator;
    /**
     * Ramp state shared by raisingSound and mRiseVol: volRiseVal is the step added each second,
     * volTimeSec the ticks left, and maxVol the level the ramp stops at.
     */
    long volRiseVal = 0L, volTimeSec = 1;
    int maxVol = 100;
    /**
     * Alarm-stream volume found at the first start command and written back in onDestroy, undoing
     * the ramp's changes; isUserVolSaved keeps later start commands from overwriting it with a
     * ramped value.
     */
    int userSetVol = 0;
    boolean isUserVolSaved = false;
    /**
     * Seconds left in the final countdown, decremented once per tick by mCountdownTimer.
     */
    int countDownTime = 0;

    private void disableKiller() {
        mHandler.removeMessages(KILLER);
    }

    /**
     * Runs the timeout: a KILLER message from enableKiller reports the alarm as killed and stops
     * the service, unless disableKiller removed the message first.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case KILLER:
                sendKillBroadcast((Alarm) msg.obj);
                stopSelf();
                break;
            }
        }
    };

    private void enableKiller(Alarm alarm) {
        // The delay is 1000 * 600 = 600000 ms, counted from when the sound starts.
        mHandler.sendMessageDelayed(mHandler.obtainMessage(KILLER, alarm),
                1000 * ALARM_TIMEOUT_SECONDS);
    }

    private final PhoneStateListener mPhoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String ignored) {

            // Example: an alarm that starts while idle is killed as soon as a call rings, while
            // one that starts during a call is not killed by that same call state going on.
            if ((state != TelephonyManager.CALL_STATE_IDLE)
                    && (state != mInitialCallState)) {
                sendKillBroadcast(mCurrentAlarm);
                stopSelf();
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {

        // Listen for incoming calls to kill the alarm.
        mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        mTelephonyManager = (TelephonyManager) this
                .getSystemService(Context.TELEPHONY_SERVICE);
        // The listener stays registered until onDestroy unregisters it with a zero mask.
        mTelephonyManager.listen(mPhoneStateListener,
                PhoneStateListener.LISTEN_CALL_STATE);

        // The receiver's wake lock is released and replaced by this service's own, which wakes the
        // screen and holds the CPU until onDestroy releases it.
        WakeLockManager.release("alarmReceiver");

        WakeLockManager.acquire(this, "klaxon",
                PowerManager.PARTIAL_WAKE_LOCK
                        | PowerManager.ACQUIRE_CAUSES_WAKEUP
                        | PowerManager.ON_AFTER_RELEASE);
    }

    @Override
    public void onDestroy() {
        // stop() runs first, so players and timers are released before the saved volume is
        // restored.
        stop();

        // Stop listening for incoming calls.
        mTelephonyManager.listen(mPhoneStateListener, 0);

        WakeLockManager.release("klaxon");
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        // Restore the user's alarm volume

        audioManager.setStreamVolume(AudioManager.STREAM_ALARM, userSetVol, 0);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Unless an alarm is started, tell the system not to restart us.
        int ret = START_NOT_STICKY;

        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Only the first start command records the volume; later ones may see a level the ramp has
        // changed.
        if (!isUserVolSaved) {
            userSetVol = audioManager.getStreamVolume(AudioManager.STREAM_ALARM);
        }
        isUserVolSaved = true;
        // A null intent, as a sticky restart delivers, or an intent without an alarm extra stops
        // the service.
        if (intent == null) {
            stopSelf();
            return START_NOT_STICKY;
        }

        final Alarm alarm = intent
                .getParcelableExtra("intent.extra.alarm");
        if (alarm == null) {
            stopSelf();
            return START_NOT_STICKY;
        }

        // Only the first start of this service instance starts an alarm; any later start command
        // changes nothing and returns START_NOT_STICKY.
        if (startId == 1) {
            if (mCurrentAlarm != null) {
                sendKillBroadcast(mCurrentAlarm);
            }

            startFinalCountdown(alarm);

            mCurrentAlarm = alarm;

            // Record the initial call state here so that the new alarm has the
            // newest state.
            mInitialCallState = mTelephonyManager.getCallState();
            // START_STICKY asks the system to recreate the service if it is killed while the alarm
            // runs.
            ret = START_STICKY;
        }

        return ret;
    }

    /**
     * alarm.finalCountdown indexes FinalCountdownSetTime.FINAL_COUNTDOWN_ARR; an index of 0 or
     * less, or an entry that parses to no time, plays the alarm at once.
     */
    private void startFinalCountdown(Alarm alarm) {
        int finalCountdown = alarm.finalCountdown;
        if (finalCountdown <= 0) {
            play(alarm);
            return;
        }

        // The entry is split on non-word characters into minutes and seconds; an entry such as
        // 1:30 gives min 1 and sec 30.
        String cdTimeTxtArr[] = FinalCountdownSetTime.FINAL_COUNTDOWN_ARR[finalCountdown]
                .split("\\W");

        int min = 0, sec = 0;

        if (cdTimeTxtArr[0] != null)
            min = Integer.parseInt(cdTimeTxtArr[0]);
        if (cdTimeTxtArr[1] != null)
            sec = Integer.parseInt(cdTimeTxtArr[1]);

        if (min + sec <= 0) {
            play(alarm);
            return;
        }

        setupCountdownSounds();

        mAlarm = alarm;
        // The display is set now and the first tick comes one second later; each tick shows the
        // current value before decrementing. For 3 seconds the display shows 3, then 3, 2, 1, 0 on
        // the ticks, and the alarm plays on the fourth tick, four seconds after the start.
        countDownTime = min * 60 + sec;
        setCountdownTime(countDownTime * 1000);
        mHandlerCountdown.removeCallbacks(mCountdownTimer);
        mHandlerCountdown.postDelayed(mCountdownTimer, 1000);
    }

    /**
     * Creates a looping beep for the long part of the countdown and a single-play clip for the
     * last seconds. Each error listener releases its player and nulls the field, so
     * playCountdownSound and the stop methods skip it.
     */
    private void setupCountdownSounds() {
        mMediaCd = new MediaPlayer();

        mMediaCd.setOnErrorListener(new OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.e("Final Alarm Xtreme", "Error occurred while playing audio.");
                mp.stop();
                mp.release();
                mMediaCd = null;
                return true;
            }
        });

        mMediaCdBeep = new MediaPlayer();

        mMediaCdBeep.setOnErrorListener(new OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.e("Final Alarm Xtreme", "Error occurred while playing audio.");
                mp.stop();
                mp.release();
                mMediaCdBeep = null;
                return true;
            }
        });

        try {
            if (mTelephonyManager.getCallState() != TelephonyManager.CALL_STATE_IDLE) {
                mMediaCd.setVolume(IN_CALL_VOLUME, IN_CALL_VOLUME);
                mMediaCdBeep.setVolume(IN_CALL_VOLUME, IN_CALL_VOLUME);
            }
            setDataSourceFromResource(getResources(), mMediaCd,
                    R.raw.countdown3s);
            setDataSourceFromResource(getResources(), mMediaCdBeep,
                    R.raw.beep_mild);

            // get ALARM volume
            AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
            int currentVol = audioManager
                    .getStreamVolume(AudioManager.STREAM_ALARM);
            // Players are prepared only while the alarm stream is audible; playCountdownSound
            // checks the same volume before calling start().
            if (!(currentVol == 0)) {
                mMediaCd.setAudioStreamType(AudioManager.STREAM_ALARM);
                mMediaCdBeep.setAudioStreamType(AudioManager.STREAM_ALARM);
                mMediaCd.setLooping(false);
                mMediaCdBeep.setLooping(true);

                mMediaCd.prepare();
                mMediaCdBeep.prepare();
            }
        } catch (IOException ioe) {
            // A resource that cannot be opened is only logged; the countdown display still runs.
            Log.e("Mp3RingtoneFactory", "Error!");
            ioe.printStackTrace();
        }
    }

    // Do the common stuff when starting the alarm.
    private void play(Alarm alarm) {
        // Make sure we are stop before starting
        stop();

        // A silent alarm plays nothing, starts no timeout and leaves mPlaying false, so the next
        // stop() sends no ALARM_DONE.
        if (!alarm.silent) {
            Uri alarmNoise = alarm.alert;

            // Fall back on the default alarm if the database does not have an
            // alarm stored.
            if (alarmNoise == null) {
                alarmNoise = RingtoneManager
                        .getDefaultUri(RingtoneManager.TYPE_ALARM);
            }

            // Play the MediaPlayer alarm sound.
            mMediaPlayer = new MediaPlayer();

            mMediaPlayer.setOnErrorListener(new OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    Log.e("Final Alarm Xtreme", "Error occurred while playing audio.");
                    mp.stop();
                    mp.release();
                    mMediaPlayer = null;
                    return true;
                }
            });

            playAlarm(alarm, alarmNoise);

            // The pattern repeats from index 0 until mVibratorTimer cancels it after vibTimeMs, or
            // stop() does.
            if (alarm.vibTimeMs > 0) {
                // Retrieve the predefined vibrator pattern from its id
                AlarmDatabase alarmDB = new AlarmDatabase(
                        this.getApplicationContext());
                long[] pattern = alarmDB.VIB_PATTERN.get(alarm.vibPattern);

                // Start vibrator
                mVibrator.vibrate(pattern, 0);

                // Stop vibrator after vibTimeMs
                mHandlerVib.removeCallbacks(mVibratorTimer);
                mHandlerVib.postDelayed(mVibratorTimer, alarm.vibTimeMs);
            } else {
                mVibrator.cancel();
            }
            // The killer and mStartTime start here, so the timeout and the reported minutes count
            // from when the sound starts, not from the countdown.
            enableKiller(alarm);
            mPlaying = true;
            mStartTime = System.currentTimeMillis();
        }
    }

    // Play alarm contents
    private void playAlarm(final Alarm alarm, Uri alarmNoise) {
        // get the alarm duration
        long volTimeMs = alarm.volTimeMs;

        try {

            // Check if we are in a call. If we are, use the in-call alarm
            // resource at a low volume to not disrupt the call.
            // make sure alarm duration is set
            if (volTimeMs > 0) {

                try {
                    // During a call, the bundled fallback tone replaces the chosen sound at
                    // IN_CALL_VOLUME.
                    if (mTelephonyManager.getCallState() != TelephonyManager.CALL_STATE_IDLE) {
                        mMediaPlayer.setVolume(IN_CALL_VOLUME, IN_CALL_VOLUME);
                        setDataSourceFromResource(getResources(), mMediaPlayer,
                                R.raw.fallbackring);
                    } else {
                        mMediaPlayer.setDataSource(this, alarmNoise);
                    }
                    startAlarm(mMediaPlayer);

                    // stop music after its duration
                    mHandlerSiren.removeCallbacks(mSirenTimer);
                    // mSirenTimer releases the player after volTimeMs, so the looping sound lasts
                    // that long.
                    mHandlerSiren.postDelayed(mSirenTimer, alarm.volTimeMs);

                    // check if user wants a rising sound as well
                    raisingSound(alarm.volRamping, alarm.volTimeMs);

                } catch (Exception ex) {
                    // The alarmNoise could not be played.
                    // Use the built-in fallback ringtone.
                    mMediaPlayer.reset();
                    // Any failure with the chosen sound falls back to the bundled tone; reset()
                    // above returns the player to its idle state so a new source can be set. If
                    // this also fails, the outer catch logs it and nothing plays.
                    setDataSourceFromResource(getResources(), mMediaPlayer,
                            R.raw.fallbackring);
                    startAlarm(mMediaPlayer);

                    // stop music after its duration
                    mHandlerSiren.removeCallbacks(mSirenTimer);
                    mHandlerSiren.postDelayed(mSirenTimer, alarm.volTimeMs);

                    raisingSound(alarm.volRamping, alarm.volTimeMs);
                }
            }
        } catch (Exception e2) {
            // At this point we just don't play anything.
            Log.e("Final Alarm Xtreme", "Failed to play fallback ringtone");
            e2.printStackTrace();
        }
    }

    /**
     * Stops alarm audio, vibration, countdown sounds and pending timers
     */
    public void stop() {
        // Stop audio playing
        if (mPlaying) {
            // mPlaying is only true after play() started a sounding alarm, and clearing it here
            // means ALARM_DONE goes out once for that alarm.
            mPlaying = false;

            Intent alarmDone = new Intent(
                    "com.nordevan.FinalAlarmExtreme.alarmclock.ALARM_DONE");
            sendBroadcast(alarmDone);

            // Stop audio playing
            if (mMediaPlayer != null) {

                // A player that is prepared but not playing, for example because the stream was
                // muted, is released too.
                if (mMediaPlayer.isPlaying()) {
                    mMediaPlayer.stop();
                }
                mMediaPlayer.release();
                mMediaPlayer = null;
            }

            mVibrator.cancel();
        }
        // The countdown players, every timer and the killer are cleared whether or not an alarm
        // was playing, so this also ends a countdown in progress.
        stopCountdowBeep();
        stopCountdownSound();
        mHandlerVib.removeCallbacks(mVibratorTimer);
        mHandlerSiren.removeCallbacks(mSirenTimer);
        mHandlerCountdown.removeCallbacks(mCountdownTimer);
        mHandlerSiren.removeCallbacks(mRiseVol); // the ramp is posted on mHandlerSiren
        disableKiller();
    }

    private Runnable mVibratorTimer = new Runnable() {
        @Override
        public void run() {
            mVibrator.cancel();
        }
    };

    /**
     * Ends the sound only; mPlaying stays true, so a later stop() still sends ALARM_DONE and
     * cancels the vibrator.
     */
    private Runnable mSirenTimer = new Runnable() {
        @Override
        public void run() {
            // Stop audio playing

            if (mMediaPlayer != null) {
                if (mMediaPlayer.isPlaying()) {
                    mMediaPlayer.stop();
                }
                mMediaPlayer.release();
                mMediaPlayer = null;
            }
        }
    };

    /**
     * One countdown tick: shows countDownTime, decrements it and reposts itself. When the value
     * drops below 0 it broadcasts SET_ALARM_TIME, releases both countdown players and calls
     * play(mAlarm).
     */
    private Runnable mCountdownTimer = new Runnable() {
        @Override
        public void run() {
            if (countDownTime >= 0) {
                setCountdownTime(countDownTime * 1000);
                countDownTime--;
                if (countDownTime < 0) {
                    sendBroadcast(new Intent(AlarmDatabase.SET_ALARM_TIME));
                    stopCountdownSound();
                    stopCountdowBeep();
                    play(mAlarm);
                    mHandlerCountdown.removeCallbacks(mCountdownTimer);
                } else {
                    mHandlerCountdown.removeCallbacks(mCountdownTimer);
                    mHandlerCountdown.postDelayed(mCountdownTimer, 1000);
                }
            } else {
                // Reached only if a tick runs with countDownTime already negative; it ends the
                // countdown the same way.
                sendBroadcast(new Intent(AlarmDatabase.SET_ALARM_TIME));
                stopCountdownSound();
                stopCountdowBeep();
                play(mAlarm);
                mHandlerCountdown.removeCallbacks(mCountdownTimer);
            }

        }
    };

    /**
     * True from play() starting a sounding alarm until stop() handles it.
     */
    private boolean mPlaying = false;

    // Do the common stuff when starting the alarm.
    private void startAlarm(MediaPlayer player) throws java.io.IOException,
            IllegalArgumentException, IllegalStateException {
        // prepare() is synchronous, so the player is ready before start(). With the alarm stream
        // at 0 the player stays unprepared and silent, and mSirenTimer or stop() releases it
        // later.
        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

        // do not play alarms if stream volume is 0
        // (typically because ringer mode is silent).

        if (!(audioManager.getStreamVolume(AudioManager.STREAM_ALARM) == 0)) {
            player.setAudioStreamType(AudioManager.STREAM_ALARM);
            player.setLooping(true);
            player.prepare();
            player.start();
        }
    }

    /**
     * Ramps the alarm stream volume up from 0 to its current level, one step
     * per second.
     */
    void raisingSound(boolean isRamping, long alarmDuration) {

            if (alarmDuration > 0 && isRamping) {

                // Ramp length in whole seconds, capped at 15; integer division happens before
                // Math.round, so 30500 ms gives 30, then 15.
                volTimeSec = Math.round(alarmDuration / 1000);
                // dont need to ramp more than 15 sec
                if (volTimeSec > 15)
                    volTimeSec = 15;

                AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
                int currentVolume = audioManager
                        .getStreamVolume(AudioManager.STREAM_ALARM);
                if (currentVolume > 0) {
                    maxVol = currentVolume;
                    // The step is the current volume spread over the ramp, at least 1; for volume
                    // 7 over 15 seconds, 7/15 rounds to 0 and becomes 1.
                    volRiseVal = Math.round((double) currentVolume / volTimeSec);

                    if (volRiseVal <= 0)
                        volRiseVal = 1;

                    // start the ramp volume up from 0
                    audioManager.setStreamVolume(AudioManager.STREAM_ALARM, 0,
                            0);
                    // The first step comes one second after the volume drops to 0.
                    mHandlerSiren.removeCallbacks(mRiseVol);
                    mHandlerSiren.postDelayed(mRiseVol, 1000);
                }
            }
    }

    /**
     * Each tick adds volRiseVal to the current stream volume, capped at maxVol, which is itself
     * capped at the stream maximum. On reaching the cap, volTimeSec goes to -1 and then -2, so the
     * next tick takes the else branch and stops reposting; otherwise the ramp ends when volTimeSec
     * counts down to 0. Example: volume 7 with step 1 is set to 1 through 7, and the eighth tick
     * computes 8, clamps it to 7 and ends.
     */
    private Runnable mRiseVol = new Runnable() {
        @Override
        public void run() {
            // Keep raising until the ramp time has run out.
            if (volTimeSec > 0) {
                AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
                int currentVolume = audioManager
                        .getStreamVolume(AudioManager.STREAM_ALARM);
                int doNotRaiseAbove = audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM);

                // First, get the raising value
                int raisedVolume = (int) (currentVolume + volRiseVal);

                // never exceed the stream's maximum volume
                if (maxVol > doNotRaiseAbove)
                    maxVol = doNotRaiseAbove;

                if (raisedVolume > maxVol) {
                    raisedVolume = maxVol;
                    volTimeSec = -1;     // no more run
                }

                audioManager.setStreamVolume(AudioManager.STREAM_ALARM,
                        raisedVolume, 0);
                volTimeSec--;

                mHandlerSiren.removeCallbacks(mRiseVol);
                mHandlerSiren.postDelayed(mRiseVol, 1000);
            } else {

                mHandlerSiren.removeCallbacks(mRiseVol);
            }
        }
    };

    // Sends out the KILLED broadcast
    private void sendKillBroadcast(Alarm alarm) {
        long millis = mStartTime > 0 ? System.currentTimeMillis() - mStartTime : 0;
        // The timeout is reported in whole minutes, rounded; for example 90000 ms gives 2. If the
        // alarm never started playing, mStartTime is still 0 and the timeout is 0.
        int minutes = (int) Math.round(millis / 60000.0);
        Intent alarmKilled = new Intent(
                "com.nordevan.FinalAlarmExtreme.alarmclock.alarm_killed");
        alarmKilled.putExtra("intent.extra.alarm", alarm);
        alarmKilled.putExtra("com.nordevan.FinalAlarmExtreme.alarmclock.alarm_killed_timeout", minutes);

        sendBroadcast(alarmKilled);
    }

    /**
     * Points the player at a raw resource by file descriptor, start offset and length, then closes
     * the descriptor; a null descriptor leaves the player without a source.
     */
    private void setDataSourceFromResource(Resources resources,
            MediaPlayer player, int res) throws IOException {
        AssetFileDescriptor afd = resources.openRawResourceFd(res);
        if (afd != null) {
            player.setDataSource(afd.getFileDescriptor(),
                    afd.getStartOffset(), afd.getLength());
            afd.close();
        }
    }

    /**
     * Stores the countdown text in the KEY_FINAL_COUNTDOWN preference, broadcasts
     * UPDATE_ALARM_TIME, then picks the sound for the seconds left. The text is elements 2 and 3
     * of ClockUtil.msToTime, each passed through addLeadZero, joined with a colon.
     */
    private void setCountdownTime(int ms) {

        int[] times = ClockUtil.msToTime(ms);
        String cdTimeTxt = ClockUtil.addLeadZero(times[2]) + ":" +
                ClockUtil.addLeadZero(times[3]);

        PrefsSwitch finalCountSwitch = new PrefsSwitch(getApplicationContext());
        finalCountSwitch.setString(AlarmDatabase.KEY_FINAL_COUNTDOWN, cdTimeTxt);
        sendBroadcast(new Intent(AlarmDatabase.UPDATE_ALARM_TIME));

        playCountdownSound(ms / 1000);
    }

    /**
     * Above 4 seconds the looping beep runs; from 4 down to 1 the beep is released and the single
     * clip starts; at 0 both are released. Example: a 10-second countdown beeps from 10 to 5 and
     * switches to the clip at 4. Nothing starts while the alarm stream is at 0.
     */
    private void playCountdownSound(int sec) {

        // get ALARM volume
        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        int currentVol = audioManager
                .getStreamVolume(AudioManager.STREAM_ALARM);
        if (currentVol != 0) {
            if (sec > 4) {
                if (mMediaCdBeep != null) {
                    if (!mMediaCdBeep.isPlaying()) {
                        mMediaCdBeep.start();
                    }
                }
            } else if (sec > 0) {
                stopCountdowBeep();
                if (mMediaCd != null) {
                    if (!mMediaCd.isPlaying()) {
                        mMediaCd.start();
                    }
                }
            } else {
                stopCountdowBeep();
                stopCountdownSound();
            }
        }
    }

    /**
     * Releases the countdown clip and nulls the field, so a second call, or a later
     * playCountdownSound, skips it.
     */
    private void stopCountdownSound() {
        if (mMediaCd != null) {

            if (mMediaCd.isPlaying()) {
                mMediaCd.stop();
            }
            mMediaCd.release();
            mMediaCd = null;
        }
    }

    /**
     * Releases the beep player in the same way; once released, the beep cannot restart during this
     * countdown.
     */
    private void stopCountdowBeep() {
        if (mMediaCdBeep != null) {

            if (mMediaCdBeep.isPlaying()) {
                mMediaCdBeep.stop();
            }
            mMediaCdBeep.release();
            mMediaCdBeep = null;
        }
    }
}

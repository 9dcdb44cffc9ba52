package com.telrovel.loop;

import android.content.Context;
import android.media.AudioManager;

import com.unity3d.player.UnityPlayer;

/**
 * Holds the listener through which the app follows audio focus changes.
 */
public class AudioFocusListener {
    static AudioManager.OnAudioFocusChangeListener listener;

    /**
     * Gives up audio focus with the current activity's AudioManager and drops the listener.
     */
    public static void UnregisterUnityAndroidCallbackListener() {
        AudioManager audioManager = (AudioManager) UnityPlayer.currentActivity.getSystemService(Context.AUDIO_SERVICE);
        audioManager.abandonAudioFocus(listener);
        listener = null;
    }
}

/*
 * Wraps a SoundPool for short notification sounds and caches each resource's sample id after its
 * first load. initializeSoundPlayer must run first; until it does, playBGM does nothing.
 */
package co.fenvadex.id250t_reader.sound;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;

import java.util.HashMap;
import java.util.Map;

/**
 * Short sounds from res/raw. A sound is loaded on its first play and played once it is loaded.
 */
public class SoundPlayerManage {
    private SoundPool soundPool;
    private Context mContext;
    /**
     * Maps a raw resource id to the sample id that SoundPool returned for it.
     */
    private final Map<Integer, Integer> loaded = new HashMap<>();

    public void initializeSoundPlayer(Context context, int maxStreams) {
        mContext = context;
        AudioAttributes attr = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build();
        soundPool = new SoundPool.Builder().setMaxStreams(maxStreams).setAudioAttributes(attr).build();
    }

    /**
     * @param resId    the raw resource
     * @param priority the stream's priority (0 is lowest)
     * @param isLoop   true to repeat until stopped
     */
    public void playBGM(int resId, int priority, boolean isLoop) {
        if (soundPool == null) return;
        Integer id = loaded.get(resId);
        // SoundPool treats -1 as endless looping and 0 as a single play.
        int loop = isLoop ? -1 : 0;
        if (id != null) {
            soundPool.play(id, 1f, 1f, priority, loop, 1f);
            return;
        }
        // The pool keeps only one listener, so this replaces any earlier one. It plays any sample
        // that finishes loading with status 0, using this call's priority and loop.
        soundPool.setOnLoadCompleteListener((pool, sampleId, status) -> {
            if (status == 0) pool.play(sampleId, 1f, 1f, priority, loop, 1f);
        });
        loaded.put(resId, soundPool.load(mContext, resId, 1));
    }
}

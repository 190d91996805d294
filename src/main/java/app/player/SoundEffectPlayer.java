/*
 * Plays an ad's sound file through MediaPlayer, built only when the ad has a sound URL, is not
 * muted and has no video layout anywhere in its tree. The constructor creates the player, and
 * play() sets the data source, prepares synchronously and starts. The prepared flag blocks a
 * second start and is cleared by stop(), which resets the player so play() can run again. When
 * playback completes, the completion listener calls stop().
 */
package app.player;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import story.model.AdResponse;
import story.model.AdData;

import java.io.IOException;

public class SoundEffectPlayer {
    public MediaPlayer mediaPlayer;
    public String sourcePath;
    public boolean prepared = false;

    public SoundEffectPlayer(Context context, AdResponse ad) {
        if(!ad.soundUrl.isEmpty() && !ad.muted && !containsVideo(ad.root)) {
            sourcePath = StoryUtils.getVideoFilePath(context, ad.soundUrl);
            mediaPlayer = new MediaPlayer();
            if(ad.loopSound) mediaPlayer.setLooping(true);
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    stop();
                }
            });
        }
    }

    /**
     * Depth-first search of the layout tree for a VIDEO layout; a null tree counts as having no
     * video.
     */
    public final Boolean containsVideo(AdData tree) {
        if(tree == null) return false;
        if(tree.layoutType.equals("VIDEO")) return true;
        for(AdData child : tree.layouts) {
            if(containsVideo(child)) return true;
        }
        return false;
    }

    public void play() {
        // Returns when no player was built, since sourcePath then stays null, or after release()
        // has cleared it.
        if(sourcePath == null || sourcePath.isEmpty()) return;
        if (prepared) return;

        // Set the data source to the file path
        try {
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDataSource(sourcePath);

            // Prepare and start playback
            mediaPlayer.prepare();
            mediaPlayer.start();
            prepared = true;

        } catch (IOException e) {
            e.printStackTrace();
            // Back to idle, so a later play() may set the data source again.
            mediaPlayer.reset();
        }
    }


    public void stop() {
        if (prepared) {
            mediaPlayer.stop();
            mediaPlayer.reset();
            prepared = false;
        }
    }

    /**
     * Frees the player once its ad has ended; play() then does nothing.
     */
    public void release() {
        if (mediaPlayer != null) mediaPlayer.release();
        mediaPlayer = null;
        sourcePath = null;
        prepared = false;
    }
}

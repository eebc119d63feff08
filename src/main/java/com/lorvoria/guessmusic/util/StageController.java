/*
 * Plays a stage's song from the app's assets through one lazily created MediaPlayer and reports
 * completion through the callback. playAudio reuses the player across calls, while finishStage
 * releases it so the next playAudio builds a fresh one.
 */
package com.lorvoria.guessmusic.util;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import java.io.IOException;

//播放每关的歌曲
public class StageController {

    public interface StageCallback {
        //歌曲播放完毕
        void onStageAnimate();
    }

    private Context context;
    private StageCallback stageCallback;
    private MediaPlayer mediaPlayer;

    public StageController(Context context, StageCallback stageCallback) {
        this.context = context;
        this.stageCallback = stageCallback;
    }

    public void playAudio(String fileName, boolean looping) {
        // The completion listener is attached only when the player is created, and reset below
        // doesn't remove it.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    stageCallback.onStageAnimate();
                }
            });
        }
        //停止还在播放的歌曲
        mediaPlayer.reset();
        try {
            AssetFileDescriptor fd = context.getAssets().openFd(fileName);
            mediaPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
            // The data source keeps its own offset and length, so the asset descriptor can be
            // closed once setDataSource returns.
            fd.close();
            mediaPlayer.setLooping(looping);
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IOException e) {
            // An asset that can't be opened or prepared is only logged; the player stays reset and
            // nothing plays.
            e.printStackTrace();
        }
    }

    public void stopAudio() {
        // The isPlaying check skips stop when nothing is playing, including right after a reset.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
    }

    //本关结束, 释放播放器
    public void finishStage() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}

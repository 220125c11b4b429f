// Stand-in for KunMinX player (com.kunminx.player, not served): the player singleton. It plays the album it is
// given through Android's MediaPlayer and publishes the current track, progress, pause state and repeat mode.
package com.kunminx.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.kunminx.player.bean.base.BaseAlbumItem;
import com.kunminx.player.bean.base.BaseMusicItem;
import com.kunminx.player.bean.dto.ChangeMusic;
import com.kunminx.player.bean.dto.PlayingMusic;

import java.io.IOException;

public class PlayerManager {
    private static final PlayerManager INSTANCE = new PlayerManager();

    private final PlayingInfoManager info = new PlayingInfoManager();
    private final MutableLiveData<ChangeMusic> changeMusic = new MutableLiveData<>();
    private final MutableLiveData<PlayingMusic> playingMusic = new MutableLiveData<>();
    private final MutableLiveData<Boolean> pause = new MutableLiveData<>(true);
    private final MutableLiveData<Enum> playMode = new MutableLiveData<>(info.getRepeatMode());
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            postProgress();
            handler.postDelayed(this, 1000);
        }
    };
    private Context context;
    private MediaPlayer mediaPlayer;

    public static PlayerManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public void loadAlbum(BaseAlbumItem album) {
        clear();
        info.setAlbum(album);
        if (info.hasMusic()) {
            postChangeMusic();
        }
    }

    public LiveData<ChangeMusic> getChangeMusicLiveData() {
        return changeMusic;
    }

    public LiveData<PlayingMusic> getPlayingMusicLiveData() {
        return playingMusic;
    }

    public LiveData<Boolean> getPauseLiveData() {
        return pause;
    }

    public LiveData<Enum> getPlayModeLiveData() {
        return playMode;
    }

    public void togglePlay() {
        if (mediaPlayer == null) {
            if (info.hasMusic()) {
                playAudio();
            }
        } else if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            handler.removeCallbacks(tick);
            pause.setValue(true);
        } else {
            mediaPlayer.start();
            handler.post(tick);
            pause.setValue(false);
        }
    }

    public void playNext() {
        if (info.hasMusic()) {
            info.countNext();
            playAudio();
        }
    }

    public void playPrevious() {
        if (info.hasMusic()) {
            info.countPrevious();
            playAudio();
        }
    }

    public void setSeek(int position) {
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(position);
        }
    }

    public void changeMode() {
        playMode.setValue(info.changeMode());
    }

    /** Stops playback and releases the MediaPlayer; the album stays, so play starts its current track again. */
    public void clear() {
        handler.removeCallbacks(tick);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
            playingMusic.setValue(new PlayingMusic(0, 0));
        }
        pause.setValue(true);
    }

    private void playAudio() {
        clear();
        postChangeMusic();
        BaseMusicItem music = info.getCurrentMusic();
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(context, Uri.parse(music.getUrl()));
            player.prepare();
        } catch (IOException e) {
            player.release();
            return;
        }
        player.setOnCompletionListener(mp -> {
            if (info.getRepeatMode() != PlayingInfoManager.RepeatMode.SINGLE_CYCLE) {
                info.countNext();
            }
            playAudio();
        });
        player.setOnSeekCompleteListener(mp -> postProgress());
        mediaPlayer = player;
        player.start();
        pause.setValue(false);
        handler.post(tick);
    }

    private void postChangeMusic() {
        BaseMusicItem music = info.getCurrentMusic();
        changeMusic.setValue(new ChangeMusic(music.getTitle(), music.getArtist(), music.getCoverImg()));
    }

    private void postProgress() {
        playingMusic.setValue(new PlayingMusic(mediaPlayer.getDuration(), mediaPlayer.getCurrentPosition()));
    }
}

package com.caldato.audio.player.views;

import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.kunminx.player.a;
import com.kunminx.player.bean.dto.ChangeMusic;
import com.kunminx.player.bean.dto.PlayingMusic;
import com.kunminx.player.c;
import com.caldato.audio.player.model.PlayerViewModel;
import com.caldato.ui.MyApplication;
import com.privizo.R;
import com.privizo.utils.ToastUtils;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.umeng.s3;
import com.umeng.t3;

public class PlayerFragment extends Fragment {
    private PlayerViewModel viewModel;

    private void updateMusicInfo(ChangeMusic music) {
        viewModel.title.set(music.getTitle());
        viewModel.artist.set(music.getSummary());
        viewModel.coverImg.set(music.getImg());
    }

    private void updateProgress(PlayingMusic music) {
        viewModel.maxSeekDuration.set(music.getDuration());
        viewModel.currentSeekPosition.set(music.getPlayerPosition());
    }

    private void updatePlayState(Boolean isPlaying) {
        viewModel.isPlaying.set(!isPlaying);
    }

    private void updatePlayMode(View view, Enum<?> mode) {
        int modeNameResoruce;
        if (mode == c.a.LIST_CYCLE) {
            viewModel.playModeIcon.set(net.steamcrafted.materialiconlib.a.b.REPEAT);
            modeNameResoruce = R.string.player_play_repeat;
        } else if (mode == c.a.SINGLE_CYCLE) {
            viewModel.playModeIcon.set(net.steamcrafted.materialiconlib.a.b.REPEAT_ONCE);
            modeNameResoruce = R.string.player_repeat_once;
        } else {
            viewModel.playModeIcon.set(net.steamcrafted.materialiconlib.a.b.SHUFFLE);
            modeNameResoruce = R.string.player_play_shuffle;
        }

        if(view.getParent().getParent() instanceof SlidingUpPanelLayout
                && ((SlidingUpPanelLayout)view.getParent().getParent()).getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
            ToastUtils.show(MyApplication.instance(),
                    MyApplication.instance().getString(modeNameResoruce));
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        a.D().n().observe(getViewLifecycleOwner(), this::updateMusicInfo);
        a.D().p().observe(getViewLifecycleOwner(), this::updateProgress);
        a.D().t().observe(this.getViewLifecycleOwner(), this::updatePlayState);
        a.D().k().observe(this.getViewLifecycleOwner(), mode -> updatePlayMode(view, mode));
    }

    public static class SeekBarListener implements t3.a {
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            a.D().y(seekBar.getProgress());
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            s3.a(this, seekBar, progress, fromUser);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            s3.b(this, seekBar);
        }
    }

    public class PlayerControls {
        public void skipToPrevious() {
            a.D().z();
        }

        public void skipToNext() {
            a.D().w();
        }

        public void togglePlay() {
            a.D().f();
        }

        public void showUnimplementedToast() {
            ToastUtils.show(MyApplication.instance(),
                    MyApplication.instance().getString(R.string.app_unimplement));
        }

        public void onFirstSlot() {
        }

        public void onSecondSlot() {
        }

        public void stopPlayback() {
            a.D().o();
        }
    }
}

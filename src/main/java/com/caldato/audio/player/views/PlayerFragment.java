/*
 * Binds the player screen to a ViewModel: its observable fields feed the layout, and the layout
 * calls back into PlayerControls and SeekBarListener. onViewCreated subscribes to four streams
 * from the shared PlayerManager, and each update method copies one stream into the ViewModel. User
 * actions go the other way as direct PlayerManager calls. The ViewModel is set in onCreateView,
 * which runs before onViewCreated, so it exists before any observer fires.
 */
package com.caldato.audio.player.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.kunminx.player.PlayerManager;
import com.kunminx.player.PlayingInfoManager;
import com.kunminx.player.bean.dto.ChangeMusic;
import com.kunminx.player.bean.dto.PlayingMusic;
import com.caldato.audio.player.model.PlayerViewModel;
import com.caldato.ui.MyApplication;
import com.privizo.R;
import com.privizo.utils.ToastUtils;
import com.raldabex.afibcheck.databinding.FragmentPlayerBindingBase;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.umeng.PanelListeners;
import com.umeng.SeekBarCallbacks;

import net.steamcrafted.materialiconlib.MaterialDrawableBuilder;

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

    /**
     * The value comes from the pause stream, so true means paused; it is inverted before being
     * stored as isPlaying.
     */
    private void updatePlayState(Boolean isPlaying) {
        viewModel.isPlaying.set(!isPlaying);
    }

    /**
     * List cycle maps to the repeat icon and single cycle to repeat-once; any other mode, null
     * included, falls through to shuffle.
     */
    private void updatePlayMode(View view, Enum<?> mode) {
        int modeNameResource;
        if (mode == PlayingInfoManager.RepeatMode.LIST_CYCLE) {
            viewModel.playModeIcon.set(MaterialDrawableBuilder.IconValue.REPEAT);
            modeNameResource = R.string.player_play_repeat;
        } else if (mode == PlayingInfoManager.RepeatMode.SINGLE_CYCLE) {
            viewModel.playModeIcon.set(MaterialDrawableBuilder.IconValue.REPEAT_ONCE);
            modeNameResource = R.string.player_repeat_once;
        } else {
            viewModel.playModeIcon.set(MaterialDrawableBuilder.IconValue.SHUFFLE);
            modeNameResource = R.string.player_play_shuffle;
        }

        // The toast appears only when the root's grandparent is a SlidingUpPanelLayout in the
        // expanded state, so a collapsed panel updates the icon without a toast.
        if(view.getParent().getParent() instanceof SlidingUpPanelLayout
                && ((SlidingUpPanelLayout)view.getParent().getParent()).getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
            ToastUtils.show(MyApplication.instance(),
                    MyApplication.instance().getString(modeNameResource));
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Scoped to this fragment, so the same ViewModel instance outlives configuration changes
        // of the fragment.
        viewModel = new ViewModelProvider(this).get(PlayerViewModel.class);
        // attachToParent is false because the fragment framework adds the returned root to the
        // container itself.
        FragmentPlayerBindingBase binding = FragmentPlayerBindingBase.inflate(inflater, container, false);
        binding.setViewModel(viewModel);
        binding.setListener(new PlayerControls());
        binding.setSeekListener(new SeekBarListener());
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Observers are tied to the view lifecycle, so they stop when the view is destroyed and do
        // not pile up when it is recreated.
        PlayerManager.getInstance().getChangeMusicLiveData().observe(getViewLifecycleOwner(), this::updateMusicInfo);
        PlayerManager.getInstance().getPlayingMusicLiveData().observe(getViewLifecycleOwner(), this::updateProgress);
        PlayerManager.getInstance().getPauseLiveData().observe(this.getViewLifecycleOwner(), this::updatePlayState);
        // view is captured so updatePlayMode can read the panel state from the root's parents.
        PlayerManager.getInstance().getPlayModeLiveData().observe(this.getViewLifecycleOwner(), mode -> updatePlayMode(view, mode));
    }

    /**
     * Static, so it holds no reference to the fragment; it reaches the player only through the
     * singleton.
     */
    public static class SeekBarListener implements PanelListeners.SeekBarListener {
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Seeks once, when the user releases the thumb, and not on every progress step during
            // a drag.
            PlayerManager.getInstance().setSeek(seekBar.getProgress());
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            SeekBarCallbacks.onProgressChanged(this, seekBar, progress, fromUser);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            SeekBarCallbacks.onStartTrackingTouch(this, seekBar);
        }
    }

    /**
     * Inner class bound as the layout's listener; each method forwards one control straight to the
     * player singleton.
     */
    public class PlayerControls {
        public void skipToPrevious() {
            PlayerManager.getInstance().playPrevious();
        }

        public void skipToNext() {
            PlayerManager.getInstance().playNext();
        }

        public void togglePlay() {
            PlayerManager.getInstance().togglePlay();
        }

        public void showUnimplementedToast() {
            ToastUtils.show(MyApplication.instance(),
                    MyApplication.instance().getString(R.string.app_unimplement));
        }

        public void onFirstSlot() {
            PlayerManager.getInstance().togglePlay();
        }

        public void onSecondSlot() {
            // If the manager publishes the new mode on its play-mode stream, the observer set in
            // onViewCreated updates the icon.
            PlayerManager.getInstance().changeMode();
        }

        public void stopPlayback() {
            PlayerManager.getInstance().clear();
        }
    }
}

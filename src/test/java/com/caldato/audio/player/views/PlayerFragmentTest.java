/*
 * Drives the music player panel inside MainActivity's sliding layout and checks that its views and
 * the PlayerManager singleton agree. PlayerManager lives for the whole process, so @Before resets
 * its repeat mode and the shadow media length before each test. Every MainActivity built is kept
 * in hosts so @After can tear it down. showPanel must run before any panel field is read, and each
 * call points panel at the newest host's binding.
 */
package com.caldato.audio.player.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.databinding.DataBindingUtil;

import com.caldato.ui.activity.MainActivity;
import com.kunminx.player.PlayerManager;
import com.kunminx.player.PlayingInfoManager;
import com.raldabex.afibcheck.R;
import com.raldabex.afibcheck.databinding.FragmentPlayerBindingBase;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlayerFragmentTest {
    private final List<ActivityController<?>> hosts = new ArrayList<>();
    private FragmentPlayerBindingBase panel;

    @Before
    public void decodeEveryTrackAsThreeMinutes() {
        // Every source decodes as 180000 ms (three minutes) with no preparation delay, which is
        // why the seek bar's max is asserted as 180000.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(180000, 0));
        // changeMode steps through the repeat modes, so this clears whatever mode an earlier test
        // left on the singleton.
        while (PlayerManager.getInstance().getPlayModeLiveData().getValue() != PlayingInfoManager.RepeatMode.LIST_CYCLE) {
            PlayerManager.getInstance().changeMode();
        }
    }

    @After
    public void closeHosts() {
        for (ActivityController<?> host : hosts) {
            // Takes each host through pause, stop and destroy so its fragments and observers are
            // torn down before the next test.
            host.pause().stop().destroy();
        }
    }

    /** The app's own panel: MainActivity's sliding panel with the player fragment in it. */
    private void showPanel(boolean expanded) {
        // Only created, not started, so the panel state below is set before the first layout.
        ActivityController<MainActivity> host = Robolectric.buildActivity(MainActivity.class).create();
        hosts.add(host);
        MainActivity main = host.get();
        SlidingUpPanelLayout sliding = main.findViewById(R.id.sliding_layout);
        // set before the first layout, so the panel takes the state without its slide animation
        sliding.setPanelState(expanded ? SlidingUpPanelLayout.PanelState.EXPANDED : SlidingUpPanelLayout.PanelState.COLLAPSED);
        host.start().postCreate(null).resume().visible();
        idle();
        // The binding belongs to the fragment inside player_container, the same views the app
        // shows.
        panel = DataBindingUtil.getBinding(main.getSupportFragmentManager().findFragmentById(R.id.player_container).getView());
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void panelShowsTheAlbumAndItsButtonsDriveThePlayer() {
        showPanel(false);
        assertEquals("Calm breath", panel.titleText.getText().toString());
        assertEquals("Relax", panel.artistText.getText().toString());

        // The play/pause view toggles: the first click clears the pause flag and the second sets
        // it again.
        panel.playPauseView.performClick();
        assertFalse(PlayerManager.getInstance().getPauseLiveData().getValue());
        panel.playPauseView.performClick();
        assertTrue(PlayerManager.getInstance().getPauseLiveData().getValue());

        panel.nextButton.performClick();
        idle();
        assertEquals("Slow waves", panel.titleText.getText().toString());
        assertFalse(PlayerManager.getInstance().getPauseLiveData().getValue());
        // The new track's length comes from the media info provider set in @Before.
        assertEquals(180000, panel.seekBar.getMax());

        panel.playButton.performClick();
        assertTrue(PlayerManager.getInstance().getPauseLiveData().getValue());

        // setProgress alone does not seek; the listener's onStopTrackingTouch is called by hand
        // because no real touch happens, and then both the player position and the progress bar
        // read 60000.
        panel.seekBar.setProgress(60000);
        shadowOf(panel.seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(panel.seekBar);
        idle();
        assertEquals(60000, PlayerManager.getInstance().getPlayingMusicLiveData().getValue().getPlayerPosition());
        assertEquals(60000, panel.progressBar.getProgress());

        panel.previousButton.performClick();
        idle();
        assertEquals("Calm breath", panel.titleText.getText().toString());
        panel.menuButton.performClick();
        idle();
        // The menu button only shows this toast.
        assertEquals("Not available yet", ShadowToast.getTextOfLatestToast());

        // Closing the panel leaves the player paused.
        panel.closeButton.performClick();
        assertTrue(PlayerManager.getInstance().getPauseLiveData().getValue());
    }

    @Test
    public void playModeToastsOnlyWhenThePanelIsExpanded() {
        // With the panel collapsed, the shuffle click shows no toast.
        showPanel(false);
        panel.shuffleButton.performClick();
        idle();
        assertNull(ShadowToast.getLatestToast());

        // A second MainActivity with the panel expanded; from here panel refers to this host's
        // binding.
        showPanel(true);
        panel.shuffleButton.performClick();
        idle();
        assertEquals("Shuffle", ShadowToast.getTextOfLatestToast());
    }
}

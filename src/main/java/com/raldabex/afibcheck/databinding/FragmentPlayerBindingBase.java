/*
 * Base binding for the fragment_player layout. It exposes each view of the layout as a final field
 * and holds three bindable variables: the view model, the seek bar listener and the player
 * controls. Its setters are abstract, so a subclass must record changes and schedule a rebind. The
 * static inflate and bind factories go through ViewDataBinding with R.layout.fragment_player and
 * cast the result to this type. That cast relies on the registered mapper returning the subclass
 * built for this layout.
 */
package com.raldabex.afibcheck.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.caldato.audio.player.model.PlayerViewModel;
import com.caldato.audio.player.views.PlayPauseView;
import com.caldato.audio.player.views.PlayerFragment;
import com.raldabex.afibcheck.R;

import net.steamcrafted.materialiconlib.MaterialIconView;

public abstract class FragmentPlayerBindingBase extends ViewDataBinding {
  @NonNull
  public final AppCompatImageView albumArt;

  @NonNull
  public final TextView artistText;

  @NonNull
  public final MaterialIconView closeButton;

  @NonNull
  public final RelativeLayout customToolbar;

  @NonNull
  public final MaterialIconView menuButton;

  @NonNull
  public final MaterialIconView nextButton;

  @NonNull
  public final PlayPauseView playPauseView;

  @NonNull
  public final MaterialIconView playButton;

  @NonNull
  public final MaterialIconView previousButton;

  @NonNull
  public final RelativeLayout iconContainer;

  @NonNull
  public final MaterialIconView shuffleButton;

  @NonNull
  public final SeekBar seekBar;

  @NonNull
  public final LinearLayout summary;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final ProgressBar progressBar;

  /**
   * Root of the layout; the subclass passes the view at index 0 of its bindings array here.
   */
  @NonNull
  public final CoordinatorLayout rootLayout;

  /**
   * Read through getViewModel; only the subclass setter writes it, so observers are notified of
   * the change.
   */
  @Bindable
  protected PlayerViewModel viewModel;

  @Bindable
  protected PlayerFragment.SeekBarListener seekListener;

  @Bindable
  protected PlayerFragment.PlayerControls listener;

  /**
   * The parameter order differs from the field order (previousButton comes third, closeButton
   * fifth), so a subclass must pass the views in this parameter order.
   */
  protected FragmentPlayerBindingBase(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatImageView albumArt, TextView artistText, MaterialIconView previousButton,
      RelativeLayout customToolbar, MaterialIconView closeButton, RelativeLayout iconContainer,
      MaterialIconView shuffleButton, MaterialIconView nextButton, PlayPauseView playPauseView,
      MaterialIconView menuButton, MaterialIconView playButton, SeekBar seekBar,
      ProgressBar progressBar, LinearLayout summary, TextView titleText,
      CoordinatorLayout rootLayout) {
    // _localFieldCount is the number of observable slots the base tracks for updateRegistration;
    // the subclass passes 4.
    super(_bindingComponent, _root, _localFieldCount);
    this.albumArt = albumArt;
    this.artistText = artistText;
    this.closeButton = closeButton;
    this.customToolbar = customToolbar;
    this.menuButton = menuButton;
    this.nextButton = nextButton;
    this.playPauseView = playPauseView;
    this.playButton = playButton;
    this.previousButton = previousButton;
    this.iconContainer = iconContainer;
    this.shuffleButton = shuffleButton;
    this.seekBar = seekBar;
    this.progressBar = progressBar;
    this.summary = summary;
    this.titleText = titleText;
    this.rootLayout = rootLayout;
  }

  /**
   * Implementations must store the value, mark it dirty and request a rebind so the views pick it
   * up.
   */
  public abstract void setViewModel(@Nullable PlayerViewModel viewModel);

  @Nullable
  public PlayerViewModel getViewModel() {
    return viewModel;
  }

  public abstract void setSeekListener(@Nullable PlayerFragment.SeekBarListener seekListener);

  @Nullable
  public PlayerFragment.SeekBarListener getSeekListener() {
    return seekListener;
  }

  public abstract void setListener(@Nullable PlayerFragment.PlayerControls listener);

  @Nullable
  public PlayerFragment.PlayerControls getListener() {
    return listener;
  }

  @NonNull
  public static FragmentPlayerBindingBase inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the process-wide default DataBindingComponent, which may be null.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentPlayerBindingBase inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
    // With attachToRoot false, root only supplies layout parameters and the view is not added to
    // it.
    return (FragmentPlayerBindingBase) ViewDataBinding.inflateInternal(inflater, R.layout.fragment_player, root, attachToRoot, bindingComponent);
  }

  @NonNull
  public static FragmentPlayerBindingBase inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentPlayerBindingBase inflate(@NonNull LayoutInflater inflater,
      @Nullable Object bindingComponent) {
    // Inflates without a parent, so the root view gets no layout parameters from one and is not
    // attached.
    return (FragmentPlayerBindingBase) ViewDataBinding.inflateInternal(inflater, R.layout.fragment_player, null, false, bindingComponent);
  }

  /**
   * The view must already be an inflated fragment_player root carrying its layout tag, or the
   * mapper throws.
   */
  public static FragmentPlayerBindingBase bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentPlayerBindingBase bind(@NonNull View view, @Nullable Object bindingComponent) {
    return (FragmentPlayerBindingBase)ViewDataBinding.bind(bindingComponent, view, R.layout.fragment_player);
  }
}

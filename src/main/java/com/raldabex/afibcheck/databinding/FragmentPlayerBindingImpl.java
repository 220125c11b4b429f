/*
 * Concrete binding for fragment_player. The constructor collects 16 views with mapBindings, clears
 * their binding tags, creates seven ClickCallback objects and calls invalidateAll. Setters and
 * observable field changes OR bits into mDirtyFlags and request a rebind. executeBindings then
 * takes and clears those bits under the lock, re-registers the view model's four observable fields
 * and pushes only the affected values into the views. Clicks come back through
 * _internalCallbackOnClick, which dispatches on the callback id to whatever listener is current at
 * that moment.
 */
package com.raldabex.afibcheck.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.raldabex.afibcheck.R;

/**
 * Implements the click listener interface so each ClickCallback can route its click back here with
 * its own id.
 */
public class FragmentPlayerBindingImpl extends FragmentPlayerBindingBase implements com.raldabex.afibcheck.generated.callback.ClickCallback.ClickCallbackListener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        sViewsWithIds.put(R.id.album_art, 12);
        sViewsWithIds.put(R.id.custom_toolbar, 13);
        sViewsWithIds.put(R.id.summary, 14);
        sViewsWithIds.put(R.id.icon_container, 15);
    }

    public FragmentPlayerBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 16 is the size of the bindings array: twelve bound views plus the four id-only views
        // above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 16, sIncludes, sViewsWithIds));
    }
    private FragmentPlayerBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The indices follow the base constructor's parameter order; for example, bindings[1] goes
        // to previousButton and bindings[10] to closeButton.
        super(bindingComponent, root, 4
            , (androidx.appcompat.widget.AppCompatImageView) bindings[12]
            , (android.widget.TextView) bindings[5]
            , (net.steamcrafted.materialiconlib.MaterialIconView) bindings[1]
            , (android.widget.RelativeLayout) bindings[13]
            , (net.steamcrafted.materialiconlib.MaterialIconView) bindings[10]
            , (android.widget.RelativeLayout) bindings[15]
            , (net.steamcrafted.materialiconlib.MaterialIconView) bindings[9]
            , (net.steamcrafted.materialiconlib.MaterialIconView) bindings[6]
            , (com.caldato.audio.player.views.PlayPauseView) bindings[7]
            , (net.steamcrafted.materialiconlib.MaterialIconView) bindings[2]
            , (net.steamcrafted.materialiconlib.MaterialIconView) bindings[8]
            , (android.widget.SeekBar) bindings[11]
            , (android.widget.ProgressBar) bindings[3]
            , (android.widget.LinearLayout) bindings[14]
            , (android.widget.TextView) bindings[4]
            , (androidx.coordinatorlayout.widget.CoordinatorLayout) bindings[0]
            );
        // The bound views' tags were markers used by mapBindings and are cleared here; the four
        // id-only views are left as they are.
        this.artistText.setTag(null);
        this.closeButton.setTag(null);
        this.menuButton.setTag(null);
        this.nextButton.setTag(null);
        this.playPauseView.setTag(null);
        this.playButton.setTag(null);
        this.previousButton.setTag(null);
        this.shuffleButton.setTag(null);
        this.seekBar.setTag(null);
        this.progressBar.setTag(null);
        this.titleText.setTag(null);
        this.rootLayout.setTag(null);
        // Stores this binding as the root's tag, so later lookups of the root view can find it.
        setRootTag(root);
        // listeners
        mCallback6 = new com.raldabex.afibcheck.generated.callback.ClickCallback(this, 6);
        mCallback4 = new com.raldabex.afibcheck.generated.callback.ClickCallback(this, 4);
        mCallback2 = new com.raldabex.afibcheck.generated.callback.ClickCallback(this, 2);
        mCallback7 = new com.raldabex.afibcheck.generated.callback.ClickCallback(this, 7);
        mCallback5 = new com.raldabex.afibcheck.generated.callback.ClickCallback(this, 5);
        mCallback3 = new com.raldabex.afibcheck.generated.callback.ClickCallback(this, 3);
        mCallback1 = new com.raldabex.afibcheck.generated.callback.ClickCallback(this, 1);
        // Schedules the first full bind, so every view gets its listeners and values.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Sets only flag 7 (0x80), but every mask in executeBindings includes 0x80, so
                // this forces every view update.
                mDirtyFlags = 0x80L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // This layout has no included bindings, so any nonzero flag is the whole answer.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Ids 3, 2 and 1 are viewModel, seekListener and listener; any other id returns false, and
        // a value of the wrong type throws ClassCastException on the cast.
        if (3 == variableId) {
            setViewModel((com.caldato.audio.player.model.PlayerViewModel) variable);
        }
        else if (2 == variableId) {
            setSeekListener((com.caldato.audio.player.views.PlayerFragment.SeekBarListener) variable);
        }
        else if (1 == variableId) {
            setListener((com.caldato.audio.player.views.PlayerFragment.PlayerControls) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable com.caldato.audio.player.model.PlayerViewModel ViewModel) {
        // Flag 0x10 is in each of the masks 0x91, 0x92, 0x94 and 0x98, so a new view model makes
        // all four of its fields be read again and re-registered.
        this.viewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }
    @Override
    public void setSeekListener(@Nullable com.caldato.audio.player.views.PlayerFragment.SeekBarListener SeekListener) {
        // Flag 0x20 is tested only by mask 0xa0, so only the seek bar's change listener is
        // reassigned.
        this.seekListener = SeekListener;
        synchronized(this) {
            mDirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }
    @Override
    public void setListener(@Nullable com.caldato.audio.player.views.PlayerFragment.PlayerControls Listener) {
        // No mask in executeBindings tests 0x40; the new listener still takes effect because
        // _internalCallbackOnClick reads this.listener when a click arrives.
        this.listener = Listener;
        synchronized(this) {
            mDirtyFlags |= 0x40L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot given to updateRegistration: 0 for title, 1 for
        // maxSeekDuration, 2 for artist and 3 for currentSeekPosition. Returning true makes the
        // base class request a rebind.
        switch (localFieldId) {
            case 0 :
                return onChangeTitle((androidx.databinding.ObservableField<String>) object, fieldId);
            case 1 :
                return onChangeMaxSeekDuration((androidx.databinding.ObservableInt) object, fieldId);
            case 2 :
                return onChangeArtist((androidx.databinding.ObservableField<String>) object, fieldId);
            case 3 :
                return onChangeCurrentSeekPosition((androidx.databinding.ObservableInt) object, fieldId);
        }
        return false;
    }
    private boolean onChangeTitle(androidx.databinding.ObservableField<String> ViewModelTitle, int fieldId) {
        // Only fieldId 0, a whole-value change, marks the title dirty; other ids return false and
        // trigger no rebind.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeMaxSeekDuration(androidx.databinding.ObservableInt ViewModelMaxSeekDuration, int fieldId) {
        // Marks flag 0x2, which drives the max of both the seek bar and the progress bar.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeArtist(androidx.databinding.ObservableField<String> ViewModelArtist, int fieldId) {
        // Marks flag 0x4, which drives only the artist text.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeCurrentSeekPosition(androidx.databinding.ObservableInt ViewModelCurrentSeekPosition, int fieldId) {
        // Marks flag 0x8, which drives the progress of both bars.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Copying and clearing under the lock means a change arriving during this pass sets fresh
        // bits and causes another pass, so it is not lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String androidxDatabindingViewDataBindingSafeUnboxViewModelTitleGet = null;
        int androidxDatabindingViewDataBindingSafeUnboxViewModelMaxSeekDurationGet = 0;
        java.lang.String androidxDatabindingViewDataBindingSafeUnboxViewModelArtistGet = null;
        com.caldato.audio.player.model.PlayerViewModel viewModel = this.viewModel;
        int androidxDatabindingViewDataBindingSafeUnboxViewModelCurrentSeekPositionGet = 0;
        com.caldato.audio.player.views.PlayerFragment.SeekBarListener seekListener = this.seekListener;

        // 0x9f covers flags 0 to 4 and 7, which are every case that needs values read from the
        // view model.
        if ((dirtyFlags & 0x9fL) != 0) {


            // 0x91 means the title changed, the view model was replaced, or a full rebind was
            // asked for; for example, 0x10 & 0x91 is nonzero.
            if ((dirtyFlags & 0x91L) != 0) {
                    androidx.databinding.ObservableField<java.lang.String> viewModelTitle = null;
                    if (viewModel != null) {
                        // read viewModel.title
                        viewModelTitle = viewModel.title;
                    }
                    // Moves slot 0's listener to the current title field, or drops it when the
                    // field is null, so later title changes come back through onFieldChange.
                    updateRegistration(0, viewModelTitle);

                    // With a null view model or field, the text stays null and the numbers below
                    // stay 0.
                    if (viewModelTitle != null) {
                        // read viewModel.title.get()
                        androidxDatabindingViewDataBindingSafeUnboxViewModelTitleGet = viewModelTitle.get();
                    }
            }
            if ((dirtyFlags & 0x92L) != 0) {
                    androidx.databinding.ObservableInt viewModelMaxSeekDuration = null;
                    if (viewModel != null) {
                        // read viewModel.maxSeekDuration
                        viewModelMaxSeekDuration = viewModel.maxSeekDuration;
                    }
                    // Same slot handling as for title, using slot 1 for maxSeekDuration.
                    updateRegistration(1, viewModelMaxSeekDuration);

                    if (viewModelMaxSeekDuration != null) {
                        // read viewModel.maxSeekDuration.get()
                        androidxDatabindingViewDataBindingSafeUnboxViewModelMaxSeekDurationGet = viewModelMaxSeekDuration.get();
                    }
            }
            if ((dirtyFlags & 0x94L) != 0) {
                    androidx.databinding.ObservableField<java.lang.String> viewModelArtist = null;
                    if (viewModel != null) {
                        // read viewModel.artist
                        viewModelArtist = viewModel.artist;
                    }
                    // Slot 2 tracks the artist field.
                    updateRegistration(2, viewModelArtist);

                    if (viewModelArtist != null) {
                        // read viewModel.artist.get()
                        androidxDatabindingViewDataBindingSafeUnboxViewModelArtistGet = viewModelArtist.get();
                    }
            }
            if ((dirtyFlags & 0x98L) != 0) {
                    androidx.databinding.ObservableInt viewModelCurrentSeekPosition = null;
                    if (viewModel != null) {
                        // read viewModel.currentSeekPosition
                        viewModelCurrentSeekPosition = viewModel.currentSeekPosition;
                    }
                    // Slot 3 tracks the current seek position.
                    updateRegistration(3, viewModelCurrentSeekPosition);

                    if (viewModelCurrentSeekPosition != null) {
                        // read viewModel.currentSeekPosition.get()
                        androidxDatabindingViewDataBindingSafeUnboxViewModelCurrentSeekPositionGet = viewModelCurrentSeekPosition.get();
                    }
            }
        }
        // Uses the same mask as the read above, so the value is always freshly read whenever it is
        // applied.
        if ((dirtyFlags & 0x94L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.artistText, androidxDatabindingViewDataBindingSafeUnboxViewModelArtistGet);
        }
        // The click callbacks are final, so installing them once, on a full rebind, is enough.
        if ((dirtyFlags & 0x80L) != 0) {

            this.closeButton.setOnClickListener(mCallback7);
            this.menuButton.setOnClickListener(mCallback2);
            this.nextButton.setOnClickListener(mCallback3);
            this.playPauseView.setOnClickListener(mCallback4);
            this.playButton.setOnClickListener(mCallback5);
            this.previousButton.setOnClickListener(mCallback1);
            this.shuffleButton.setOnClickListener(mCallback6);
        }
        if ((dirtyFlags & 0x92L) != 0) {

            // Both bars share one maximum, so their progress values are on the same scale.
            this.seekBar.setMax(androidxDatabindingViewDataBindingSafeUnboxViewModelMaxSeekDurationGet);
            this.progressBar.setMax(androidxDatabindingViewDataBindingSafeUnboxViewModelMaxSeekDurationGet);
        }
        if ((dirtyFlags & 0x98L) != 0) {

            // The seek bar goes through the binding adapter while the progress bar is set
            // directly, but both receive the same position.
            androidx.databinding.adapters.SeekBarBindingAdapter.setProgress(this.seekBar, androidxDatabindingViewDataBindingSafeUnboxViewModelCurrentSeekPositionGet);
            this.progressBar.setProgress(androidxDatabindingViewDataBindingSafeUnboxViewModelCurrentSeekPositionGet);
        }
        // 0xa0 means the seek listener changed or a full rebind is running; a null listener clears
        // the seek bar's listener.
        if ((dirtyFlags & 0xa0L) != 0) {

            this.seekBar.setOnSeekBarChangeListener(seekListener);
        }
        if ((dirtyFlags & 0x91L) != 0) {

            // The title is applied last, under mask 0x91, the same mask as its read.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.titleText, androidxDatabindingViewDataBindingSafeUnboxViewModelTitleGet);
        }
    }
    // callbacks
    private final android.view.View.OnClickListener mCallback6;
    /**
     * Each callback is made once in the constructor with a fixed id and is attached to one button
     * in executeBindings.
     */
    private final android.view.View.OnClickListener mCallback4;
    private final android.view.View.OnClickListener mCallback2;
    private final android.view.View.OnClickListener mCallback7;
    private final android.view.View.OnClickListener mCallback5;
    private final android.view.View.OnClickListener mCallback3;
    private final android.view.View.OnClickListener mCallback1;
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // listener != null
        boolean listenerJavaLangObjectNull = false;
        // The listener is read when the click arrives; if it is null, the click does nothing.
        com.caldato.audio.player.views.PlayerFragment.PlayerControls listener = this.listener;

        listenerJavaLangObjectNull = (listener) != (null);
        if (listenerJavaLangObjectNull) {

            // Ids match the buttons that got them in executeBindings: 1 previous, 2 menu, 3 next,
            // 4 play/pause view, 5 play, 6 shuffle, 7 close.
            switch(sourceId) {
                case 6: {
                    listener.onSecondSlot();
                    break;
                }
                case 4: {
                    listener.onFirstSlot();
                    break;
                }
                case 2: {
                    listener.showUnimplementedToast();
                    break;
                }
                case 7: {
                    listener.stopPlayback();
                    break;
                }
                case 5: {
                    listener.togglePlay();
                    break;
                }
                case 3: {
                    listener.skipToNext();
                    break;
                }
                case 1: {
                    listener.skipToPrevious();
                    break;
                }
            }
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel.title
        flag 1 (0x2L): viewModel.maxSeekDuration
        flag 2 (0x4L): viewModel.artist
        flag 3 (0x8L): viewModel.currentSeekPosition
        flag 4 (0x10L): viewModel
        flag 5 (0x20L): seekListener
        flag 6 (0x40L): listener
        flag 7 (0x80L): null
    flag mapping end*/
}

/*
 * Implements every OnMultiListener callback with an empty body, so a subclass overrides only the
 * refresh, load-more, header, footer or state events it handles.
 */
package com.umeng;

import androidx.annotation.NonNull;

import com.scwang.smart.refresh.layout.api.RefreshFooter;
import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.listener.OnMultiListener;

public class EmptyRefreshListener implements OnMultiListener {

  /**
   * Nothing happens here; a subclass that must react to a pull-to-refresh overrides this.
   */
  @Override
  public void onRefresh(@NonNull RefreshLayout refreshLayout) {

  }

  @Override
  public void onLoadMore(@NonNull RefreshLayout refreshLayout) {

  }

  @Override
  public void onHeaderFinish(RefreshHeader view, boolean isDragging) {

  }

  /**
   * The drag figures (percent, offset, heights) arrive on each move and are ignored here.
   */
  @Override
  public void onHeaderMoving(RefreshHeader view, boolean isDragging, float percent, int offset, int height,
      int maxDragHeight) {

  }

  @Override
  public void onHeaderReleased(RefreshHeader view, int height, int maxDragHeight) {

  }

  @Override
  public void onHeaderStartAnimator(RefreshHeader view, int height, int maxDragHeight) {

  }

  @Override
  public void onFooterFinish(RefreshFooter footer, boolean isDragging) {

  }

  @Override
  public void onFooterMoving(RefreshFooter footer, boolean isDragging, float percent, int offset, int footerHeight,
      int maxDragHeight) {

  }

  @Override
  public void onFooterReleased(RefreshFooter footer, int height, int maxDragHeight) {

  }

  @Override
  public void onFooterStartAnimator(RefreshFooter footer, int height, int maxDragHeight) {

  }

  /**
   * State changes are dropped; override this to follow the layout from oldState to newState.
   */
  @Override
  public void onStateChanged(@NonNull RefreshLayout refreshLayout,
      @NonNull RefreshState oldState,
      @NonNull RefreshState newState) {

  }

}

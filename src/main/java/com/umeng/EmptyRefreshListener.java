package com.umeng;

import androidx.annotation.NonNull;

/**
 * Every refresh callback here is a no-op. Extend this class and override only the events you need.
 */
public class EmptyRefreshListener implements RefreshEventListener {

  @Override
  public void onRefresh(@NonNull RefreshLayout refreshLayout) {

  }

  @Override
  public void onLoadMore(@NonNull RefreshLayout refreshLayout) {

  }

  @Override
  public void onHeaderFinish(ControlListener view, boolean isDragging) {

  }

  @Override
  public void onHeaderMoving(ControlListener view, boolean isDragging, float percent, int offset, int height,
      int maxDragHeight) {

  }

  @Override
  public void onHeaderReleased(ControlListener view, int height, int maxDragHeight) {

  }

  @Override
  public void onHeaderStartAnimator(ControlListener view, int height, int maxDragHeight) {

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

  @Override
  public void onStateChanged(@NonNull RefreshLayout refreshLayout,
      @NonNull com.scwang.smartrefresh.layout.constant.b oldState,
      @NonNull com.scwang.smartrefresh.layout.constant.b newState) {

  }

}

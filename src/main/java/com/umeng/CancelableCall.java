/*
 * Lets one thread cancel an okhttp Call that another thread may attach, keeping a cancelled flag
 * beside it.
 */
package com.umeng;

import okhttp3.Call;

public class CancelableCall {

  private volatile boolean cancelled;

  private volatile Call call;

  /**
   * Cancels the Call attached so far, if any; a Call attached later is left running, though
   * isCancelled stays true.
   */
  public void cancel() {
    if (call != null) {
      call.cancel();
    }
    cancelled = true;
  }

  public boolean isCancelled() {
    return cancelled;
  }

  public void setCall(Call call) {
    this.call = call;
  }
}

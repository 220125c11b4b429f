/*
 * Supplies an AppLink for a URL as a bolts Task that completes in the background.
 */
package com.umeng;

import android.net.Uri;

import bolts.AppLink;
import bolts.Task;

public interface AppLinkProvider {
	Task<AppLink> getAppLinkFromUrlInBackground(Uri url);
}

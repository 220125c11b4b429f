/*
 * Application entry point that starts the app's shared services once per process in onCreate: the
 * local database, the embedded HTTP server, the image loader, billing, the audio player with a
 * two-track album, logging and ads. instance() returns the running application, and getAppConfig
 * supplies the config whose app name also names the log directory.
 */
package com.caldato.ui;

import com.caldato.GoogleAdsOpenAppManager;
import com.caldato.TTAdManagerHolder;
import com.caldato.billing.googlebilling.GoogleBillingManager;
import com.caldato.http.HttpServerManager;
import com.kunminx.player.PlayerManager;
import com.kunminx.player.bean.base.BaseAlbumItem;
import com.kunminx.player.bean.base.BaseMusicItem;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.privizo.BaseApplication;
import com.privizo.service.LogService;
import com.umeng.AppConfig;
import com.umeng.AppConfigV1;

import org.litepal.LitePal;

import java.util.Arrays;

public class MyApplication extends BaseApplication {

    private static MyApplication app;
    private final AppConfig appConfig = new AppConfigV1();

    public static MyApplication instance() {
        return app;
    }

    @Override
    public void onCreate() {
        // Set before super.onCreate, so instance() already returns this app to anything that
        // super.onCreate runs.
        app = this;
        super.onCreate();
        LitePal.initialize(this);
        HttpServerManager.init(this);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        GoogleBillingManager.getInstance().init(this);
        PlayerManager.getInstance().init(this);
        String res = "android.resource://" + getPackageName() + "/";
        PlayerManager.getInstance().loadAlbum(new BaseAlbumItem(Arrays.asList(
                new BaseMusicItem("Calm breath", "Relax", res + "drawable/album_cover", res + "raw/calm_breath"),
                new BaseMusicItem("Slow waves", "Sleep", res + "drawable/album_cover", res + "raw/slow_waves"))));
        LogService.getInstance().setDirName(getAppConfig().getAppName()).start();
        TTAdManagerHolder.init(this);
        new GoogleAdsOpenAppManager(this);
    }

    @Override
    public AppConfig getAppConfig() {
        return appConfig;
    }
}

/*
 * Keeps one AndServer web server listening on port 8080 with a 10-second timeout. init creates the
 * instance and starts the server once; stop shuts it down; getInstance returns null until init has
 * run. The server's root folder "AndServer" is created in external storage when that is writable,
 * otherwise in the app's files directory.
 */
package com.caldato.http;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import androidx.annotation.NonNull;

import com.yanzhenjie.andserver.AndServer;
import com.yanzhenjie.andserver.Server;
import com.yanzhenjie.andserver.util.IOUtils;

import java.io.File;
import java.net.InetAddress;
import java.util.concurrent.TimeUnit;

public class HttpServerManager {
    private static final int PORT = 8080;
    private static HttpServerManager instance;
    private Server server;
    private File rootDir;

    private static final String TAG = "HttpServer";

    @NonNull
    public static HttpServerManager getInstance() {
        return instance;
    }

    private void startServer(Context context) {
        // A second call on the same instance does nothing once the root folder is chosen.
        if (rootDir != null) {
            return;
        }

        if (isExternalStorageWritable()) {
            rootDir = Environment.getExternalStorageDirectory();
        } else {
            rootDir = context.getFilesDir();
        }
        rootDir = new File(rootDir, "AndServer");
        IOUtils.createFolder(rootDir);

        server = AndServer.webServer(context)
                .port(PORT)
                .timeout(10, TimeUnit.SECONDS)
                .listener(new Server.ServerListener() {
                    @Override
                    public void onStarted() {
                        // Falls back to the loopback address so the start log always has a host.
                        InetAddress address = NetUtils.getLocalIpAddress();
                        if (address == null) {
                            address = InetAddress.getLoopbackAddress();
                        }
                        Log.i(TAG, "HTTP Server Started: " + address.getHostAddress() + ":" + PORT);
                    }

                    @Override
                    public void onStopped() {
                        Log.i(TAG, "HTTP Server Stopped: " + PORT);
                    }

                    @Override
                    public void onException(Exception e) {
                        Log.e(TAG, "Server Error", e);
                    }

                }).build();

        server.startup();
    }

    public static void init(Context context) {
        if (instance == null) {
            instance = new HttpServerManager();
            instance.startServer(context);
        }
    }

    /**
     * Failures are printed and ignored. The instance stays set, so a later init does not restart
     * the server.
     */
    public static void stop() {
        try {
            if (instance != null) {
                instance.server.shutdown();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 检查是否有写权限
     *
     * @return 是否有可写权限
     */
    private static boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // Mounted storage still counts as unwritable when the directory itself cannot be
            // written.
            File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
            return dir.canWrite();
        }
        return false;
    }

    /**
     * Null until startServer has run.
     */
    @NonNull
    public File getRootDir() {
        return rootDir;
    }
}

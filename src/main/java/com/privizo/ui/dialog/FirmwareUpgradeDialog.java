/*
 * Offers to download a firmware image for an AppSoft release and push it to the current fit-type
 * BLE device, showing percent progress in the prompt's message text. Tapping the blue button
 * builds the download URL in startUpgrade. downloadFirmware then streams the response to
 * firmware.hex under external storage, and installFirmware hands the bytes to the device's
 * updateFirmware. Toasts and dismissal go through runOnUiThread, and progress text goes through
 * the handler. When forceUpdate is set, the gray cancel button is hidden and its click does
 * nothing.
 */
package com.privizo.ui.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.privizo.BaseApplication;
import com.privizo.R;
import com.privizo.ble.BleDevice;
import com.privizo.ble.FitBleDevice;
import com.privizo.http.AsyncHttpClient;
import com.privizo.model.AppSoft;
import com.privizo.service.LogService;
import com.privizo.utils.AppPrefs;
import com.privizo.utils.ToastUtils;
import com.umeng.ByteContent;
import com.umeng.ResultCallback;
import com.umeng.FirmwareUpdateCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;

import okhttp3.ResponseBody;

/**
 * 固件升级对话框
 * **/
public final class FirmwareUpgradeDialog extends PromptDialog{

  private static final String LOG_TAG="FirmwareUpgradeDialog";

  /**
   * Folder under the external storage root where firmware.hex is written.
   */
  private String storageDir;
  private AppSoft appSoft;

  private Activity activity;

  /**
   * Built with the no-argument constructor, so it is bound to the looper of the thread that
   * creates the dialog; showProgress posts view updates through it.
   */
  private Handler handler=new Handler();

  // 是否正在下载固件文件
  private boolean downloading=false;

  // 是否强制更新
  private boolean forceUpdate;

  public FirmwareUpgradeDialog(Activity activity,String storageDir,AppSoft soft){
    // The prompt body shows the target version; the gray button is Cancel and the blue one is
    // Upgrade.
    super(activity,"升级固件到 Version "+soft.versionDisplay,
      activity.getString(R.string.btn_cancel),
      activity.getString(R.string.btn_upgrade));
    this.storageDir=storageDir;
    this.activity=activity;
    appSoft=soft;
    // Copied here because onCreate reads it to decide whether to hide the cancel button.
    forceUpdate=soft.forceUpdate;
    setClickCallback(new ClickCallback() {
      @Override
      public void doBlueBtn() {
        forceUpdate=soft.forceUpdate;
        startUpgrade();
      }

      @Override
      public void doGrayBtn() {
        // A forced update ignores cancel and leaves the dialog open.
        if(!soft.forceUpdate){
          dismiss();
        }
      }
    });
  }

  /**
   * 下载Firmware文件
   * **/
  private void downloadFirmware(String url){
    // Stops a second tap from starting a parallel download while one is in flight; the flag is
    // cleared in both result callbacks.
    if(downloading){
      return ;
    }
    Log.i(LOG_TAG,"下载Firmware: "+url);
    downloading=true;
    AsyncHttpClient.getInstance().downloadFile(url, new ResultCallback<ResponseBody>() {
      @Override
      public void onFailure(int statusCode, String message, Throwable error) {
        downloading=false;
        LogService.writeLog(FirmwareUpgradeDialog.class,null,"downloadFirmware",error.getMessage());
        Log.e(LOG_TAG,"下载Firmware文件失败"+error.getMessage());
        error.printStackTrace();
        activity.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            ToastUtils.show(activity,activity.getString(R.string.common_error_download_firmware));
            dismiss();
          }
        });
      }

      @Override
      public void onSuccess(ResponseBody result) {
        byte[] buffer=new byte[2048];
        // The target is the external storage root plus storageDir, and the file name is fixed, so
        // each download overwrites the previous image.
        String downloadPath= Environment.getExternalStorageDirectory()+File.separator+storageDir;

        int completed=0;
        long total=result.contentLength();
        InputStream input=result.byteStream();
        try {
          File file=new File(downloadPath,"firmware.hex");
          FileOutputStream output=new FileOutputStream(file);
          int len=-1;
          while((len=input.read(buffer))!=-1){
            output.write(buffer,0,len);
            completed+=len;
            // Percent of bytes received so far; for example, 1024 of 4096 bytes gives 25.
            int progress=(int) (completed*100/total);
            showProgress(progress);
          }
          output.close();
          input.close();
          activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
              ToastUtils.show(activity,activity.getString(R.string.success_app_upgrade_download_firmware));
            }
          });
          Log.i(LOG_TAG,"文件下载成功");
          // Installs to the mac saved as the current fit device. Any exception here, including a
          // failure to read the file back, lands in the catch below and is reported as a download
          // failure.
          installFirmware(AppPrefs.getCurrentDevice(FitBleDevice.TYPE_FIT).mac,file);
        } catch (Exception e) {
          LogService.writeLog(FirmwareUpgradeDialog.class,null,"installFirmware",e.getMessage());
          Log.e(LOG_TAG,"下载Firmware文件失败");
          activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
              ToastUtils.show(activity,activity.getString(R.string.common_error_download_firmware));
              dismiss();
            }
          });
        }
        // Reset after both success and the caught failure, so a later tap can download again.
        downloading=false;
      }
    });
  }

  /**
   * Reads the whole image into memory and starts the device update only when the BLE manager
   * reports mac as connected and holds a device object for it. Otherwise it returns with no toast
   * or dismiss, and the last progress text stays shown.
   */
  private void installFirmware(String mac, File file) throws FileNotFoundException {
    byte[] buffer= ByteContent.readAll(new FileInputStream(file));
    // 检查连接状态
    if(BaseApplication.instance().getBleManagement().isConnected(mac)){
      BleDevice device=BaseApplication.instance().getBleManagement().getDevices().get(mac);
      if(device!=null){
        device.updateFirmware(buffer, new FirmwareUpdateCallback() {
          @Override
          public void onFail(int code) {
            activity.runOnUiThread(new Runnable() {
              @Override
              public void run() {
                ToastUtils.show(activity, activity.getString(R.string.common_error_upgrade_firmware));
                dismiss();
              }
            });
          }

          @Override
          public void onSuccess() {
            activity.runOnUiThread(new Runnable() {
              @Override
              public void run() {
                ToastUtils.show(activity, activity.getString(R.string.success_app_upgrade_firmware));
                dismiss();
              }
            });
          }

          @Override
          public void onUpdating(int progress) {
            // Device progress is written to the same message text, replacing the download
            // percentage.
            showProgress(progress);
          }
        });
      }
    }
  }

  private void startUpgrade(){
    if(appSoft!=null){
      // For example, appCode abc and appVersion 12 give baseUrl/api/app/appsoft/abc/file/12; %d
      // requires appVersion to be an integer type.
      String format= BaseApplication.instance().getWebClient().getBaseUrl()+"/api/app/appsoft/%s/file/%d";
      String url=String.format(format,appSoft.appCode,appSoft.appVersion);
      downloadFirmware(url);
    }
  }

  /**
   * Callable from any thread: the text is built now and set later on the handler's thread, so 42
   * becomes "42 % ".
   */
  private void showProgress(int progress){
    String msg=progress+" % " ;
    handler.post(new Runnable() {
      @Override
      public void run() {
        messageText.setText(msg);
      }
    });
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Runs after super.onCreate because the buttons and divider exist only once PromptDialog's
    // initViews has inflated the layout.
    if(forceUpdate){
      grayButton.setText("");
      divider.setVisibility(View.INVISIBLE);
      grayButton.setVisibility(View.INVISIBLE);
    }
  }
}

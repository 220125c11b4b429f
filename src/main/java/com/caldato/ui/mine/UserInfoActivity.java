/*
 * Shows the logged-in user's profile and lets the user edit the name, sex, birthday, height,
 * weight, pacemaker state, emergency contact and head photo. onCreate binds the views and
 * listeners, then init copies the stored login user into both the on-screen labels and the mirror
 * fields. Most edits go through sub-activities whose answers return via onActivityResult, keyed by
 * request code, or through a local popup or dialog. The head photo follows one chain: camera
 * permission, a source chooser that sets cropOutputUri, then camera or gallery, then the crop
 * action, then an upload and a reload of the image. The pacemaker choice, and the birthday when
 * userFlag is "1", are sent at once as single-field updates, while back or cancel runs
 * saveUserInfo, which reads the labels back into userInfo, sends the whole record and finishes.
 */
package com.caldato.ui.mine;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.caldato.ui.MyApplication;
import com.caldato.ui.activity.LoginActivity;
import com.caldato.ui.activity.MainActivity;
import com.caldato.ui.dialog.BirthDayPoPuWindow;
import com.caldato.ui.dialog.ChooseOneDialog;
import com.caldato.utils.CropImageLoader;
import com.caldato.utils.LogUtil;
import com.privizo.BaseApplication;
import com.privizo.model.UserInfo;
import com.privizo.service.OssStoreService;
import com.privizo.ui.control.BaseActivity;
import com.privizo.ui.dialog.LoadingDialog;
import com.privizo.utils.AppPrefs;
import com.privizo.utils.ToastUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.raldabex.afibcheck.R;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.umeng.StringUtil;
import com.alibaba.sdk.android.oss.ServiceException;
import com.umeng.ImageUtils;
import com.umeng.ResultCallback;
import com.umeng.FileUtils;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.umeng.UserService;

import java.io.File;

/**
 * A single screen that owns both the label views and a set of mirror fields, which init, the
 * result handlers and saveUserInfo keep in step.
 */
public class UserInfoActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "UserInfoActivity";

    /**
     * Request codes for startActivityForResult. They must stay distinct, because onActivityResult
     * switches on them.
     */
    public static final int CROP = 160;
    public static final int GALLERY = 161;
    public static final int CAMERA = 162;
    public static final int RESULT_NAME = 163;
    public static final int RESULT_SEX = 164;
    public static final int RESULT_HEIGHT = 165;
    public static final int RESULT_WEIGHT = 166;
    public static final int RESULT_EMERGENCY_CONTACT = 170;

    /**
     * Crop output size in pixels, passed as outputX and outputY by cropImage; with the 1:1 aspect
     * extras the result is a 200 by 200 square.
     */
    public static int output_X = 200;
    public static int output_Y = 200;

    private ImageView cancelButton;
    private FrameLayout headLayout;
    private FrameLayout nameLayout;
    private FrameLayout sexLayout;
    private FrameLayout birthdayLayout;
    private FrameLayout heightLayout;
    private FrameLayout weightLayout;
    private FrameLayout paceMakerLayout;

    private ImageView headImage;
    private TextView nameText;
    private TextView sexText;
    private TextView birthdayText;
    private TextView heightText;
    private TextView weightText;
    private TextView paceMakerText;

    /**
     * Required-field markers; init hides all seven when userFlag is "1".
     */
    private TextView emergencyStarText;
    private TextView nameAsteriskText;
    private TextView sexAsteriskText;
    private TextView birthdayAsteriskText;
    private TextView heightAsteriskText;
    private TextView weightAsteriskText;
    private TextView paceAsteriskText;
    private FrameLayout emergencyNumberLayout;
    private TextView emergencyNumberText;
    private BirthDayPoPuWindow birthDayPopup;

    private UserInfo userInfo;

    /**
     * Mirror fields. saveUserInfo overwrites most of them from the labels, but province, city and
     * the two contact fields reach userInfo only through these fields.
     */
    private String userName;
    private int gender;
    private String birthday;
    private String province;
    private String city;
    private int height;
    private int weight;
    private boolean paceWorn;

    private String contactsName;
    private String contactsPhone;

    /**
     * Read from the launching intent's "userFlag" extra. "1" hides the markers and makes a picked
     * birthday save at once, "2" makes saveUserInfo open another activity before finishing, and
     * the value is forwarded to the height and weight screens.
     */
    String userFlag;

    /**
     * Built when the activity is created, from the external storage root, the app name and
     * "/head". The crop app writes here, the CROP result checks that it exists, and
     * uploadHeadImage reads it.
     */
    private String headCropPath = String.valueOf(Environment.getExternalStorageDirectory())+ File.separator + MyApplication.instance().getAppConfig().getAppName() + "/head/head_crop.jpg";
    /**
     * The camera writes its full photo here, and the CAMERA result wraps this file in a
     * FileProvider URI to crop it.
     */
    private String headCameraPath = Environment.getExternalStorageDirectory() + File.separator + MyApplication.instance().getAppConfig().getAppName() + "/head/head_camera.jpg";
    /**
     * Stays null until a chooser option is tapped while external storage is mounted; cropImage
     * passes it as the crop destination.
     */
    private Uri cropOutputUri = null;

    AlertDialog headPortraitDialog = null;
    /**
     * ACTION_PICK with an image MIME type; the picked item comes back as data.getData() under the
     * GALLERY code.
     */
    private void openGallery() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_PICK);
        startActivityForResult(intent, GALLERY);
    }

    CropImageLoader cropImageLoader;

    /**
     * Creates a fresh popup on each open, seeded with the current birthday and wired to
     * birthdayPickListener, and anchors it at the bottom of the profile layout.
     */
    private void showBirthDayPicker() {
            birthDayPopup = new BirthDayPoPuWindow(UserInfoActivity.this, birthdayPickListener,birthday);
            birthDayPopup.showAtLocation((View) UserInfoActivity.this.findViewById(R.id.user_msg_layout), Gravity.BOTTOM, 0, 0);
            // Dims the window to alpha 0.7 while the popup is up; the dismiss listener puts it
            // back to 1, so every way of closing the popup restores full brightness.
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.alpha = 0.7f;
            getWindow().setAttributes(lp);
            birthDayPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    WindowManager.LayoutParams lp = getWindow().getAttributes();
                    lp.alpha = 1f;
                    getWindow().setAttributes(lp);
                }
            });
    }

    ChooseOneDialog chooseOneDialog;
    /**
     * Builds a two-row yes or no dialog from its own layout. Row taps change the field and the
     * label at once, Cancel restores the opening value, and Confirm sends the current value to the
     * server.
     */
    private void showPaceMakerDialog(){
        View view = LayoutInflater.from(this).inflate(R.layout.pace_maker_layout,null);
        final LinearLayout falseLayout = (LinearLayout)view.findViewById(R.id.select_false_layout);
        final LinearLayout trueLayout = (LinearLayout)view.findViewById(R.id.select_true_layout);
        final ImageView paceFalseImg = (ImageView)view.findViewById(R.id.pace_false_img);
        final ImageView paceTrueImg = (ImageView)view.findViewById(R.id.pace_true_img);
        final TextView bt_cancel = (TextView)view.findViewById(R.id.bt_cancel);
        final TextView bt_confirm = (TextView)view.findViewById(R.id.bt_confirm);
        chooseOneDialog = new ChooseOneDialog(this,view);
        // Captured before any tap so Cancel can restore it; it must be final because the anonymous
        // listeners read it.
        final boolean shownPaceWorn = paceWorn;
        // The row drawn with select_true_img marks the current choice, so the two images are
        // always set as a pair.
        if (paceWorn){
            paceTrueImg.setBackgroundResource(R.mipmap.select_true_img);
            paceFalseImg.setBackgroundResource(R.mipmap.select_false_img);
        }else {
            paceFalseImg.setBackgroundResource(R.mipmap.select_true_img);
            paceTrueImg.setBackgroundResource(R.mipmap.select_false_img);
        }
        falseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                paceFalseImg.setBackgroundResource(R.mipmap.select_true_img);
                paceTrueImg.setBackgroundResource(R.mipmap.select_false_img);
                // The choice takes effect as soon as it is tapped, on both the field and the
                // label. Cancel reverts both to what the dialog opened with.
                paceWorn  = false;
                paceMakerText.setText(getString(R.string.not_worn));
            }
        });
        trueLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                paceTrueImg.setBackgroundResource(R.mipmap.select_true_img);
                paceFalseImg.setBackgroundResource(R.mipmap.select_false_img);
                paceWorn  = true;
                paceMakerText.setText(getString(R.string.already_worn));
            }
        });

        bt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                paceWorn = shownPaceWorn;
                paceMakerText.setText(getString(paceWorn ? R.string.already_worn : R.string.not_worn));
                chooseOneDialog.dismiss();
            }
        });

        bt_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the pacemaker flag is sent here. If the request fails, the toast is the
                // only feedback, and the label and field keep the tapped value until saveUserInfo
                // sends it again.
                updatePaceState(paceWorn);
                chooseOneDialog.dismiss();
            }
        });
        chooseOneDialog.show();
    }
    /**
     * Starts the system crop action on the given image. It grants the crop app read and write
     * access to that URI, asks for a square of output_X by output_Y and directs the result to
     * cropOutputUri, answering with the CROP code.
     */
    private void cropImage(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.addFlags(intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", output_X);
        intent.putExtra("outputY", output_Y);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cropOutputUri);
        // With return-data false, the crop app saves the result to EXTRA_OUTPUT instead of
        // returning a bitmap in the result intent. The CROP case relies on this by checking the
        // file.
        intent.putExtra("return-data", false);
        startActivityForResult(intent, CROP);
    }

    /**
     * Null arguments throw before any work. From Android N on, the file is wrapped in a
     * FileProvider content URI, because file URIs may not be handed to other apps there. Earlier
     * versions use a plain file URI.
     */
    private static Uri fileToUri(final Context context, final File file) {
        if (context == null || file == null) throw new NullPointerException();
        final Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The authority must match a FileProvider declared in the app's manifest, or
            // getUriForFile throws IllegalArgumentException.
            uri = FileProvider.getUriForFile(context.getApplicationContext(), "com.privizo.heartrate.fileprovider", file);
        } else {
            uri = Uri.fromFile(file);
        }
        return uri;
    }

    /**
     * Makes the directory that holds both head files. onCreate calls it before any capture or crop
     * can write there, and the result of mkdirs is not checked.
     */
    private void createHeadDirectory(){
        File dir = new File(Environment.getExternalStorageDirectory()+ File.separator + MyApplication.instance().getAppConfig().getAppName() + "/head");
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    /**
     * A null path shows the default drawable directly. Otherwise ImageLoader shows that drawable
     * while loading, for an empty URI and on failure.
     */
    private void loadHeadImage(String iconPath) {
        if (iconPath != null) {
            // Memory and disk caching are both off, so an image uploaded again under the same URL
            // is fetched fresh. The displayer rounds the corners with a radius of 120 px.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.mipmap.default_head_img)
                    .showImageForEmptyUri(R.mipmap.default_head_img)
                    .showImageOnFail(R.mipmap.default_head_img)
                    .cacheInMemory(false)
                    .cacheOnDisk(false)
                    .displayer(new RoundedBitmapDisplayer(120))
                    .build();
            ImageLoader.getInstance().displayImage(iconPath, headImage, options);
        } else {
            headImage.setImageResource(R.mipmap.default_head_img);
        }
    }

    /**
     * Sends a UserInfo with only province and city set, so the update carries just those two
     * fields. The in-memory userInfo changes only after the server confirms.
     */
    private void updateAddress(final String province, final String city){
        UserService service = new UserService();
        UserInfo user = new UserInfo();
        user.province = province;
        user.city = city;
        service.updateUser(user, new ResultCallback<String>() {
            @Override
            public void onFailure(int innerErrorCode, String message, Throwable throwable) {
                LogUtil.log(UserInfoActivity.class, null, "updateAddress", message);
                ToastUtils.showToast(UserInfoActivity.this, message + "," + getString(R.string.modify_fail));
            }

            @Override
            public void onSuccess(String innerCode) {
                userInfo.province = province;
                userInfo.city = city;
            }
        });
    }

    /**
     * Shows a loading dialog and uploads the cropped file asynchronously. Each outcome hides the
     * dialog, and on success userInfo.imagepath is updated and the photo reloaded.
     */
    private void uploadHeadImage() {
        LoadingDialog.createLoadingDialog(UserInfoActivity.this, getString(R.string.updating_head_photo));
        OssStoreService service = new OssStoreService(BaseApplication.instance().getAppConfig().getTokenPath());
        // The key depends only on the user's uKey, so each upload replaces the previous photo. For
        // example, a uKey of abc gives bucketName + "/headicon/abc.jpg".
        final String objKey = OssStoreService.bucketName + "/headicon/" + userInfo.uKey + ".jpg";
        service.asyncPutFile("nextlibpub", objKey,
                new File(headCropPath), null,
                new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {

                    @Override
                    public void onFailure(PutObjectRequest uploadRequest, ClientException e, ServiceException serviceException) {
                        LoadingDialog.hideLoadingDialog();
                        Log.e(TAG, "uploadFile() -> onFailure().");
                        e.printStackTrace();
                    }

                    // This override has no @Override annotation. Renaming or changing the
                    // parameters in OSSCompletedCallback would not be caught at compile time.
                    public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                        // The completion callback is switched to the UI thread with runOnUiThread,
                        // because it touches views and the dialog.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Only the in-memory userInfo gets the new URL; it reaches the
                                // server and local storage when saveUserInfo later sends the whole
                                // record.
                                userInfo.imagepath = BaseApplication.instance().getAppConfig().getImageBaseUrl() + objKey;
                                // The URL is the same after every upload, so both ImageLoader
                                // caches are cleared to keep the old picture from showing.
                                ImageLoader.getInstance().clearDiskCache();
                                ImageLoader.getInstance().clearMemoryCache();
                                loadHeadImage(userInfo.imagepath);
                                LoadingDialog.hideLoadingDialog();
                            }
                        });
                    }
                });
    }

    /**
     * A single-field update used when userFlag is "1". On success it reads the activity's birthday
     * field, which birthdayPickListener sets to the same value just before the call.
     */
    private void updateBirthday(final String birthday){
        UserService service = new UserService();
        UserInfo user = new UserInfo();
        user.dateOfBirth = birthday;
        service.updateUser(user, new ResultCallback<String>() {
            @Override
            public void onFailure(int innerErrorCode, String message, Throwable throwable) {
                LogUtil.log(UserInfoActivity.class, null, "updateBirth", message);
                ToastUtils.showToast(UserInfoActivity.this, message + "," + getString(R.string.modify_fail));
            }

            @Override
            public void onSuccess(String innerCode) {
                birthDayPopup.dismiss();
                userInfo.dateOfBirth = UserInfoActivity.this.birthday;
            }
        });
    }

    /**
     * Reads each label back into the mirror fields, copies them into userInfo and sends the full
     * record. Both outcomes finish the screen. Only success stores the user locally, and with
     * userFlag "2" success opens MainActivity while failure opens LoginActivity.
     */
    private void saveUserInfo() {
        Log.d(TAG,"保存帐号信息");
        // With no loaded user there is nothing to send, so the screen just closes.
        if (userInfo == null) {
            finish();
            return;
        }
        UserService userService = new UserService();
        userName = nameText.getText().toString();
        // The mapping is binary: a label equal to the female string gives 2, and anything else, an
        // unset label included, gives 1.
        if (getString(R.string.female).equals(sexText.getText().toString())){
            gender = 2;
        }else{
            gender = 1;
        }
        birthday = birthdayText.getText().toString();
        // An empty label becomes 0 and any other text is parsed. For example, "170" gives 170.
        height = StringUtil.isEmpty((String) heightText.getText())?0:Integer.valueOf(heightText.getText().toString());
        weight = StringUtil.isEmpty((String) weightText.getText())?0:Integer.valueOf(weightText.getText().toString());
        String paceWornString = paceMakerText.getText().toString();
        // If the label matches neither string, paceWorn keeps its current value.
        if (getString(R.string.not_worn).equals(paceWornString)){
            paceWorn = false;
        }else if (getString(R.string.already_worn).equals(paceWornString)){
            paceWorn = true;
        }
        userInfo.fullName = userName;
        userInfo.gender = gender;
        userInfo.dateOfBirth = birthday;
        userInfo.province = province;
        userInfo.city = city;
        userInfo.height = height;
        userInfo.weight = weight;
        userInfo.BPace = paceWorn;
        userInfo.contacts = contactsName;
        userInfo.contactsPhone = contactsPhone;

        userService.updateUser(userInfo, new ResultCallback<String>() {
            @Override
            public void onFailure(int innerErrorCode, String message, Throwable throwable) {
                LogUtil.log(UserInfoActivity.class, null, "updateMeInfo", "fail because of:" + message);
                Log.e(TAG,"保存用户信息失败");
                ToastUtils.showToast(UserInfoActivity.this, message);
                if ("2".equals(userFlag)){
                    Intent intent = new Intent(UserInfoActivity.this, LoginActivity.class);
                    startActivity(intent);
                }
                finish();
            }

            @Override
            public void onSuccess(String innerCode) {
                AppPrefs.putLoginUser(userInfo);
                if ("2".equals(userFlag)){
                    Intent intent = new Intent(UserInfoActivity.this, MainActivity.class);
                    startActivity(intent);
                }
                finish();
            }
        });
    }

    /**
     * Both the parameter and the local userInfo shadow the fields of the same name. That is why
     * the success path writes through UserInfoActivity.this.userInfo to change the activity's
     * copy.
     */
    private void updatePaceState(final boolean paceWorn){
        UserService userService = new UserService();
        UserInfo userInfo = new UserInfo();
        userInfo.BPace = paceWorn;
        userService.updateUser(userInfo, new ResultCallback<String>() {
            @Override
            public void onFailure(int innerErrorCode, String message, Throwable throwable) {
                Log.d(TAG,"Update pace state fail ,state="+paceWorn);
                LogUtil.log(UserInfoActivity.class, null, "updatePace", message);
                ToastUtils.showToast(UserInfoActivity.this, getString(R.string.modify_fail) + "," + message);
            }

            @Override
            public void onSuccess(String innerCode) {
                Log.d(TAG,"Update pace state success ,state="+paceWorn);
                UserInfoActivity.this.userInfo.BPace = paceWorn;
                // The Confirm handler has already dismissed the dialog by the time this runs.
                chooseOneDialog.dismiss();
            }
        });
    }

    /**
     * Must run after onCreate has bound the views, since it writes labels and hides markers. Each
     * stored value is shown and mirrored only when it is present, so missing values keep the
     * layout defaults.
     */
    private void init() {
        cropImageLoader = new CropImageLoader();

        Intent intent = getIntent();
        userFlag = intent.getStringExtra("userFlag");
        if("1".equals(userFlag)){
            nameAsteriskText.setVisibility(View.GONE);
            sexAsteriskText.setVisibility(View.GONE);
            birthdayAsteriskText.setVisibility(View.GONE);
            heightAsteriskText.setVisibility(View.GONE);
            weightAsteriskText.setVisibility(View.GONE);
            paceAsteriskText.setVisibility(View.GONE);
            emergencyStarText.setVisibility(View.GONE);
        }
        // With no stored login user, the fields keep their layout defaults and userInfo stays
        // null; saveUserInfo then only closes the screen.
        userInfo = AppPrefs.getLoginUser();
        if (userInfo == null){
            Log.e(TAG,"UserModel  is null");
            return;
        }
        loadHeadImage(userInfo.imagepath);
        if (!TextUtils.isEmpty(userInfo.fullName)) {
            nameText.setText(userInfo.fullName);
            userName = userInfo.fullName;
        }
        // Only 1 and 2 change the label, but any non-null gender is copied into the field.
        if ((userInfo.gender) != null) {
            if (userInfo.gender == 1) {
                sexText.setText(getString(R.string.male));
            } else if (userInfo.gender == 2) {
                sexText.setText(getString(R.string.female));
            }
            gender = userInfo.gender;
        }
        if (!TextUtils.isEmpty(userInfo.dateOfBirth)) {
            birthdayText.setText(userInfo.dateOfBirth);
            birthday = userInfo.dateOfBirth;
        }
        province = userInfo.province;
        city = userInfo.city;
        // The phone number is copied only together with a non-empty contact name, and only the
        // name is shown.
        if (!TextUtils.isEmpty(userInfo.contacts)){
            emergencyNumberText.setText(userInfo.contacts);
            contactsName = userInfo.contacts;
            contactsPhone = userInfo.contactsPhone;
        }
        if (userInfo.height != null) {
            heightText.setText(String.valueOf(userInfo.height));
            height = userInfo.height;
        }
        if (userInfo.weight != null){
            weightText.setText(String.valueOf(userInfo.weight));
            weight = userInfo.weight;
        }
        // A null Boolean is treated as false, which also avoids an unboxing NullPointerException.
        paceWorn = (userInfo.BPace!=null)?userInfo.BPace:false;
        if (paceWorn){
            paceMakerText.setText(getString(R.string.already_worn));
        }else {
            paceMakerText.setText(getString(R.string.not_worn));
        }
    }

    /**
     * Handles both popup buttons and dismisses the popup first on either. Sure shows the picked
     * date and, when userFlag is "1", sends it at once; otherwise the label waits for
     * saveUserInfo.
     */
    private View.OnClickListener birthdayPickListener = new View.OnClickListener() {
        public void onClick(View v) {
            birthDayPopup.dismiss();
            int id = v.getId();
            if (id == R.id.txt_back) {
                birthDayPopup.dismiss();
            } else if (id == R.id.txt_sure) {
                birthday = (birthDayPopup.getBirthDay());
                birthdayText.setText(birthday);
                if ("1".equals(userFlag)){
                    updateBirthday(birthday);
                }
            }
        }
    };

    /**
     * Does nothing when external storage is not mounted. Otherwise the camera writes its full-size
     * photo to headCameraPath and answers with the CAMERA code.
     */
    private void takePhoto(){
        if(ImageUtils.isExternalStorageMounted()) {
            ImageUtils.ensureHeadDirectory();
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, fileToUri(this, new File(headCameraPath)));
            startActivityForResult(intent, CAMERA);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 0 is the value of RESULT_CANCELED, so a cancelled sub-activity, camera or crop leaves
        // every field as it was.
        if (resultCode == 0){
            return;
        }
        switch (requestCode){
            case RESULT_NAME:
                if (resultCode == RESULT_OK){
                    userName = data.getStringExtra("user_name");
                    nameText.setText(userName);
                    // Writes onto the object that AppPrefs.getLoginUser returns, while
                    // saveUserInfo later sends the label's value in any case.
                    AppPrefs.getLoginUser().fullName  = userName;
                }
                break;
            case RESULT_SEX:
                if (resultCode == RESULT_OK){
                    // A missing extra defaults to 1. A value other than 1 or 2 sets the field but
                    // leaves the label unchanged.
                    gender = data.getIntExtra("sex",1);
                    if (gender == 1){
                        sexText.setText(getString(R.string.male));
                        AppPrefs.getLoginUser().gender  = 1;
                    }else if (gender == 2){
                        sexText.setText(getString(R.string.female));
                        AppPrefs.getLoginUser().gender  = 2;
                    }
                }
                break;
            case RESULT_HEIGHT:
                if (resultCode == RESULT_OK){
                    String heightString = data.getStringExtra("user_height");
                    // The sub-screen returns the height as text, which is parsed here and shown
                    // again through String.valueOf, so the label holds the parsed form.
                    height = Integer.valueOf(heightString);
                    heightText.setText(String.valueOf(height));
                    userInfo.height = height;
                }
                break;
            case RESULT_WEIGHT:
                if (resultCode == RESULT_OK){
                    String weightString = data.getStringExtra("user_weight");
                    weight = Integer.valueOf(weightString);
                    weightText.setText(String.valueOf(weight));
                    userInfo.weight = weight;
                }
                break;
            // Uploads only when the crop file is present on disk.
            case CROP:
                File headCropFile = new File(headCropPath);
                if (headCropFile.exists()){
                    uploadHeadImage();
                }
                break;
            case GALLERY:
                if (data == null) {
                    return;
                }
                // From Android N on, the picked URI is resolved to a filesystem path and wrapped
                // again as a FileProvider URI for the crop app. getUriForFile throws
                // IllegalArgumentException for a path outside the provider's configured roots;
                // that exception is caught and leaves changeURI null, so no crop starts.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    File originalFileName = new File(FileUtils.getFilePath(getApplicationContext(), data.getData()));
                    Uri changeURI = null;
                    try {
                        changeURI = FileProvider.getUriForFile(getApplicationContext(), "com.privizo.heartrate.fileprovider", originalFileName);
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                    if (changeURI != null) {
                        cropImage(changeURI);
                    }
                } else {
                    Uri intentDataURI = data.getData();
                    cropImage(intentDataURI);
                }
                break;
            case CAMERA:
                // The camera wrote to headCameraPath, so that file is wrapped in a FileProvider
                // URI and sent to crop.
                Uri headURI = FileProvider.getUriForFile(getApplicationContext(), "com.privizo.heartrate.fileprovider", new File(headCameraPath));
                cropImage(headURI);
                break;
            case RESULT_EMERGENCY_CONTACT:
                // Copies the returned name and number into both the mirror fields and userInfo,
                // and the label shows only the name.
                String name = data.getStringExtra("Name");
                String number = data.getStringExtra("Number");
                contactsName = name;
                contactsPhone = number;
                userInfo.contacts = name;
                userInfo.contactsPhone = number;
                emergencyNumberText.setText(name);
                break;
        }
    }

    @Override
    public void onBackPressed(){
        saveUserInfo();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.user_head_layout:
                // The head photo chooser is gated behind the camera permission. Request code 3
                // must match the check in permissionSuccess, which opens the chooser once the
                // permission is granted.
                requestPermission(new String[]{Manifest.permission.CAMERA}, 3);
                break;
            case R.id.user_msg_cancel_btn:
                // Saves, then finishes at once without waiting for the save callbacks.
                saveUserInfo();
                finish();
                break;
            case R.id.user_name_layout:
                // Each field screen receives the current label text, and its answer comes back
                // through the matching request code in onActivityResult.
                Intent nameIntent = new Intent(UserInfoActivity.this,UserNameActivity.class);
                nameIntent.putExtra("name",nameText.getText().toString());
                startActivityForResult(nameIntent,RESULT_NAME);
                break;
            case R.id.user_sex_layout:
                Intent sexIntent = new Intent(UserInfoActivity.this,UserSexActivity.class);
                sexIntent.putExtra("user_sex",sexText.getText().toString());
                startActivityForResult(sexIntent,RESULT_SEX);
                break;
            case R.id.user_birthday_layout:
                showBirthDayPicker();
                break;
            case R.id.user_height_layout:
                Intent heightIntent = new Intent(UserInfoActivity.this,UserHeightActivity.class);
                heightIntent.putExtra("height",heightText.getText().toString());
                // The height and weight screens also receive userFlag.
                heightIntent.putExtra("userFlag",userFlag);
                startActivityForResult(heightIntent,RESULT_HEIGHT);
                break;
            case R.id.user_weight_layout:
                Intent weightIntent = new Intent(UserInfoActivity.this,UserWeightActivity.class);
                weightIntent.putExtra("weight",weightText.getText().toString());
                weightIntent.putExtra("userFlag",userFlag);
                startActivityForResult(weightIntent,RESULT_WEIGHT);
                break;
            case R.id.user_pace_maker_layout:
                showPaceMakerDialog();
                break;
            case R.id.fl_emergency_number:
                Intent contactIntent = new Intent(UserInfoActivity.this, UserContactActivity.class);
                contactIntent.putExtra("Name", contactsName);
                contactIntent.putExtra("Number", contactsPhone);
                startActivityForResult(contactIntent, RESULT_EMERGENCY_CONTACT);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_info_layout);
        cancelButton = (ImageView) findViewById(R.id.user_msg_cancel_btn);
        headLayout = (FrameLayout) findViewById(R.id.user_head_layout);
        nameLayout = (FrameLayout) findViewById(R.id.user_name_layout);
        sexLayout = (FrameLayout) findViewById(R.id.user_sex_layout);
        birthdayLayout = (FrameLayout) findViewById(R.id.user_birthday_layout);
        heightLayout = (FrameLayout)findViewById(R.id.user_height_layout);
        weightLayout = (FrameLayout)findViewById(R.id.user_weight_layout);
        paceMakerLayout = (FrameLayout)findViewById(R.id.user_pace_maker_layout);

        headImage = (ImageView) findViewById(R.id.user_head_img);
        nameText = (TextView) findViewById(R.id.user_name_msg);
        sexText = (TextView) findViewById(R.id.user_sex_msg);
        birthdayText = (TextView) findViewById(R.id.user_birthday_msg);
        heightText = (TextView)findViewById(R.id.user_height_msg);
        weightText = (TextView)findViewById(R.id.user_weight_msg);
        paceMakerText = (TextView)findViewById(R.id.user_pace_maker_msg);

        nameAsteriskText = (TextView)findViewById(R.id.name_asterisk_img);
        sexAsteriskText = (TextView)findViewById(R.id.sex_asterisk_img);
        birthdayAsteriskText = (TextView)findViewById(R.id.birthday_asterisk_img);
        heightAsteriskText = (TextView)findViewById(R.id.height_asterisk_img);
        weightAsteriskText = (TextView)findViewById(R.id.weight_asterisk_img);
        paceAsteriskText = (TextView)findViewById(R.id.pace_asterisk_img);

        emergencyNumberLayout = (FrameLayout)findViewById(R.id.fl_emergency_number);
        emergencyNumberText = (TextView)findViewById(R.id.tv_emergency_number);
        emergencyStarText = (TextView)findViewById(R.id.star_emergency);
        cancelButton.setOnClickListener(this);
        headLayout.setOnClickListener(this);
        nameLayout.setOnClickListener(this);
        sexLayout.setOnClickListener(this);
        birthdayLayout.setOnClickListener(this);
        heightLayout.setOnClickListener(this);
        weightLayout.setOnClickListener(this);
        paceMakerLayout.setOnClickListener(this);
        emergencyNumberLayout.setOnClickListener(this);

        createHeadDirectory();
        init();
    }


    @Override
    public void permissionSuccess(int requestCode) {
        super.permissionSuccess(requestCode);
        if (requestCode == 3) {
            setHeadPortrait();
        }
    }

    /**
     * Shows a full-width dialog at the bottom of the screen, with camera, gallery and cancel
     * entries. Each entry gets its own HeadPortraitClickListener.
     */
    public void setHeadPortrait() {
        headPortraitDialog= new AlertDialog.Builder(this, R.style.SetHeadPortraitDialog).create();
        headPortraitDialog.show();
        // Content and window attributes are set after show() so that the custom layout replaces
        // the dialog's own content view.
        headPortraitDialog.getWindow().setContentView(R.layout.dialog_set_head_portrait_layout);
        headPortraitDialog.getWindow().setGravity(Gravity.BOTTOM);
        Display display = headPortraitDialog.getWindow().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = headPortraitDialog.getWindow().getAttributes();
        // Setting the width to the display width stretches the dialog across the screen.
        lp.width = display.getWidth();
        headPortraitDialog.getWindow().setAttributes(lp);
        headPortraitDialog.setCanceledOnTouchOutside(true);
        headPortraitDialog.getWindow().findViewById(R.id.camera_txt).setOnClickListener(new HeadPortraitClickListener());
        headPortraitDialog.getWindow().findViewById(R.id.from_gallery_txt).setOnClickListener(new HeadPortraitClickListener());
        headPortraitDialog.getWindow().findViewById(R.id.cancel_txt).setOnClickListener(new HeadPortraitClickListener());
    }

    /**
     * Both source options point cropOutputUri at the crop file before starting, because cropImage
     * reads it once the camera or gallery returns. When storage is not mounted, cropOutputUri
     * keeps its previous value.
     */
    class HeadPortraitClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.camera_txt:
                    // the cropped image is written to the crop path
                    if (ImageUtils.isExternalStorageMounted()) {
                        ImageUtils.ensureHeadDirectory();
                        File headCropFile = new File(headCropPath);
                        // Uri.fromFile gives a file URI on every Android version, and the crop app
                        // writes its result there.
                        cropOutputUri = Uri.fromFile(headCropFile);
                    }
                    takePhoto();
                    headPortraitDialog.dismiss();
                    break;
                case R.id.from_gallery_txt:
                    // The gallery opens even when storage is not mounted, unlike the camera path,
                    // which takePhoto stops.
                    if (ImageUtils.isExternalStorageMounted()) {
                        ImageUtils.ensureHeadDirectory();
                        File headCropFile = new File(headCropPath);
                        cropOutputUri = Uri.fromFile(headCropFile);
                    }
                    openGallery();
                    headPortraitDialog.dismiss();
                    break;
                case R.id.cancel_txt:
                    headPortraitDialog.dismiss();
                    break;
                default:
                    break;
            }
        }
    }

}

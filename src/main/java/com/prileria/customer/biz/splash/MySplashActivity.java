/*
 * Shows the launch screen, asks the server for the newest app version, and then either starts an
 * update prompt or moves on to home or login. initData sends the installed version name to the
 * update endpoint. A response whose message matches a fixed success text is parsed into the
 * version fields that checkAndUpdate and update use. Any other message leads to the location
 * permission check and a delayed jump. The three version fields are shared with
 * onRequestPermissionsResult, which reads them to retry update once the storage prompt (request
 * code 1) is answered, while REQUEST_CODE resumes the delayed jump after the location prompt.
 */
package com.prileria.customer.biz.splash;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.facade.callback.NavCallback;
import com.alibaba.android.arouter.launcher.ARouter;
import com.prileria.customer.BaseActivity;
import com.prileria.customer.R;
import com.prileria.customer.myapis.APIs;
import com.prileria.customer.myapis.GsonHelper;
import com.prileria.customer.myapis.MyAPIHelper;
import com.prileria.customer.myapis.MyCallback;
import com.prileria.customer.mydata.SharePrefsHelper;
import com.prileria.customer.utils.MyActivityUtils;
import com.prileria.customer.utils.updateApp.Callback;
import com.prileria.customer.utils.updateApp.ConfirmDialog;
import com.prileria.customer.utils.updateApp.UpdateAppUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Route annotation registers this activity with ARouter under this path, so other code can
 * start it by path instead of by class.
 */
@Route(path = "/app/activity/splash")
public class MySplashActivity extends BaseActivity {

    //app启动页展示时延
    private static final long TIME_SPLASH_DELAY = 2000;

    /**
     * Only setVersionData sets these three fields, and only it leads to the storage prompt, so
     * they are always filled before onRequestPermissionsResult reads them to retry update.
     */
    private int versionCode;
    private String versionName;
    private String versionContent;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_splash;
    }

    @SuppressLint("CheckResult")
    @Override
    protected void initData() {
        //web服务器请求，获取当前最新版本信息
        String versionName = MyActivityUtils.getIntance().getVersionName(this);
        String category = "1";//安卓
        String device_type = "2";//客户端
        // The local versionName shadows the field of the same name; the field stays unset here
        // until the server answers.
        getVersion(versionName, category, device_type);

    }

    //获取APP版本
    private void getVersion(String versionName, String category, String device_type) {
        // The form-encoded body carries the installed version name, the category code and the
        // device type.
        FormBody formBody = new FormBody.Builder()
                .add("app_version", versionName)
                .add("cate", category)
                .add("device_type", device_type)
                .build();
        MyAPIHelper.getInstance().request(formBody, APIs.APP_UPDATE, new MyCallback() {
            @Override
            public void onFailure(String message) {
                Log.i("cl", "onFailure: " + message);
            }

            @Override
            public void onResponse(String response) {
                //返回数据校验
                Log.i("cl", "app更新返回数据: " + response);
                if (!TextUtils.isEmpty(response)) {
                    //信息校验
                    String msg = "";
                    try {
                        // If the body is not valid JSON, the exception is printed and msg stays
                        // empty, so the comparison below fails and the flow goes to
                        // requestLocationAndJump.
                        JSONObject jsonObject = new JSONObject(response);
                        msg = jsonObject.optString("message");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Only an exact match with this server message counts as success. Any other
                    // text, including an error reported in valid JSON, skips the update check and
                    // goes straight to the permission check and jump.
                    if (msg.equals("获取成功")) {
                        //成功
                        MySplashBean bean = GsonHelper.getInstance().fromJson(response, MySplashBean.class);
                        if (bean.getCode() == 0 && null != bean) {
                            MySplashBean.DataBean data = bean.getData();
                            if (null != data) {
                                // setVersionData stores the fields and starts the storage
                                // permission check; this branch does not call
                                // requestLocationAndJump.
                                setVersionData(data);
                            } else {
                                Log.i("cl", "服务器返回App更新数据错误");
                            }
                        }
                    } else {
                        requestLocationAndJump();
                    }
                }

            }
        });
    }

    //申请定位权限后延时跳转
    @SuppressLint("CheckResult")
    private void requestLocationAndJump() {

        //运行时权限
        int permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) : PackageManager.PERMISSION_GRANTED;
        // Below Android 6.0 the check is skipped and treated as granted, because permissions are
        // granted at install there. Only coarse location is checked here, although both coarse and
        // fine are requested.
        if (permission != PackageManager.PERMISSION_GRANTED) {
            // The result is handled by the splash branch of onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_CODE);
        } else {
            // The delay runs on a new thread. It is observed on the main thread because
            // jumpToNextPage() navigates and finishes the activity.
            Observable.timer(TIME_SPLASH_DELAY, TimeUnit.MILLISECONDS, Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(aLong -> {
                // This runs once after TIME_SPLASH_DELAY, which is 2000 ms, so the splash stays
                // visible for two seconds before navigation.
                jumpToNextPage();
            });
        }
    }

    /**
     * REQUEST_CODE is the request code for the location prompt. onRequestPermissionsResult tells
     * it apart from the storage prompt, which uses the literal 1, so the two values must stay
     * different.
     */
    private static final int REQUEST_CODE = 100;

    //app更新获取版本参数信息
    private void setVersionData(MySplashBean.DataBean bean) {
        // The server's version_title is used as the numeric version code and version_number as the
        // display name; both go to UpdateAppUtils as the server version.
        versionCode = bean.getVersion_title();
        versionName = bean.getVersion_number();
        versionContent = bean.getVersion_content();
        bean.getNotice_update();
        bean.getForce_update();
        checkAndUpdate(versionCode, versionName, versionContent);
    }

    private void checkAndUpdate(int versionCode, String versionName, String versionContent) {
        // Before Android 6.0 storage permission is granted at install, so update runs at once.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            update(versionCode, versionName, versionContent);
            return;
        }
        int permission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permission == PackageManager.PERMISSION_GRANTED) {
            update(versionCode, versionName, versionContent);
        } else {
            // Request code 1 routes the answer to the first case of onRequestPermissionsResult,
            // which either retries update with the stored fields or offers the settings screen.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
    }

    //版本更新的方法
    private void update(int versionCode, String versionName, String versionContent) {

        //app升级点
        //判断手机品牌 Xiaomi  XiaoMi
        String brand = Build.BRAND;
        Log.i("cl", "当前手机型号: " + brand);
        // Build.BRAND is compared case-sensitively, which is why two spellings are listed for one
        // brand; any unmatched brand falls to the last branch. Every branch builds the same
        // UpdateAppUtils chain and differs only in apkPath.
        if (brand.equals("Xiaomi") || brand.equals("XiaoMi")) {
            //小米升级链接
            UpdateAppUtils.from(this)
                    .serverVersionCode(versionCode)//服务端版本信息
                    .serverVersionName(versionName)
                    .updateInfo(versionContent)
                    .apkPath("http://app.mi.com/details?id=com.prileria.customer&ref=search")
                    .downloadBy(UpdateAppUtils.DOWNLOAD_BY_BROWSER)
                    .update();
        } else if (brand.equals("vivo")) {
            //vivo升级链接
            UpdateAppUtils.from(this)
                    .serverVersionCode(versionCode)//服务端版本信息
                    .serverVersionName(versionName)
                    .updateInfo(versionContent)
                    .apkPath("http://appdetailh5.vivo.com.cn/detail/2373418?source=7")
                    .downloadBy(UpdateAppUtils.DOWNLOAD_BY_BROWSER)
                    .update();
        } else if (brand.equals("Huawei") || brand.equals("HONOR")) {
            //华为升级链接
            UpdateAppUtils.from(this)
                    .serverVersionCode(versionCode)//服务端版本信息
                    .serverVersionName(versionName)
                    .updateInfo(versionContent)
                    .apkPath("http://app.hicloud.com/app/C100498567")
                    .downloadBy(UpdateAppUtils.DOWNLOAD_BY_BROWSER)
                    .update();
        } else {
            //其他手机系统默认应用宝链接
            UpdateAppUtils.from(this)
                    .serverVersionCode(versionCode)//服务端版本信息
                    .serverVersionName(versionName)
                    .updateInfo(versionContent)
                    .apkPath("https://sj.qq.com/myapp/search.htm?kw=%E7%BA%B8%E5%BC%95%E5%90%9B")
                    .downloadBy(UpdateAppUtils.DOWNLOAD_BY_BROWSER)
                    .update();
        }

    }

    private void jumpToNextPage() {

        // A non-empty operate_uid in shared preferences leads to home, and a missing or empty one
        // leads to login.
        String operate_uid = SharePrefsHelper.getInstance().getString("operate_uid", "");
        if (!TextUtils.isEmpty(operate_uid)) {
            String type = SharePrefsHelper.getInstance().getString("USR_TYPE", "2");
            // USR_TYPE defaults to "2" when missing, so this check fails only if an empty string
            // was stored, and in that case no navigation happens.
            if (!TextUtils.isEmpty(type)) {
                //已登录跳转首页
                ARouter.getInstance().build("/app/activity/home").navigation(MySplashActivity.this, new NavCallback() {
                    @Override
                    public void onArrival(Postcard postcard) {
                        // Finishing in onArrival, after ARouter reports arrival, keeps this
                        // activity alive until the next page is reached and removes it from the
                        // back stack.
                        finish();
                    }
                });
            }
        } else {
            //跳登录
            ARouter.getInstance().build("/app/activity/login").navigation(MySplashActivity.this, new NavCallback() {
                @Override
                public void onArrival(Postcard postcard) {
                    finish();
                }
            });
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Two request codes are handled: 1 from checkAndUpdate for storage, and REQUEST_CODE from
        // requestLocationAndJump for location. Any other code is ignored.
        switch (requestCode) {
            case 1:
                //升级版本更新权限回调
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    update(versionCode, versionName, versionContent);
                } else {
                    new ConfirmDialog(this, new Callback() {
                        @Override
                        public void callback(int position) {
                            // Only position 1 opens this app's system settings page, addressed by
                            // a package: URI built from getPackageName().
                            if (position == 1) {
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.setData(Uri.parse("package:" + getPackageName()));
                                startActivity(intent);
                            }
                        }
                    }).setContent("暂无读写SD卡权限\n是否前往设置?").show();
                }
                break;
            case REQUEST_CODE:
                //启动页权限回调
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    MyActivityUtils.getIntance().showTip(this, "权限申请成功");
                    Observable.timer(TIME_SPLASH_DELAY, TimeUnit.MILLISECONDS, Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(aLong -> {
                        jumpToNextPage();
                    });
                } else {
                    // On denial no timer is started, so this path never calls jumpToNextPage.
                    MyActivityUtils.getIntance().showTip(this, "权限申请失败，用户拒绝权限");
                }
                break;
        }
    }
}

/*
 * Shows an available app update, downloads the package on request and hands it to the system
 * installer. doAfterContentView reads the update info from the launching intent, fills the prompt
 * and prepares the downloader and speed meter. The three buttons start the download, skip the
 * update or cancel it. Progress, success and failure arrive through the DownFileUtil listener:
 * success leads to updateApk and failure to enterMainView. Skipping, cancelling or failing ends in
 * WelcomeActivity with isNeedUpdate false, while the installer's return deletes the package and
 * closes this screen.
 */
package com.alratia.robot.ui.activitys;

import android.app.ActivityOptions;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.alratia.R;
import com.alratia.robot.base.BaseActivity;
import com.alratia.robot.model.AppUpdateInfo;
import com.alratia.robot.utils.Debug;
import com.alratia.robot.utils.FileUtil;
import com.alratia.robot.utils.LogThreadUtil;
import com.alratia.robot.utils.NetSpeedUtil;
import com.alratia.robot.utils.uiUtil.DownFileUtil;

import java.io.File;
import java.io.Serializable;

public class FirstActivity extends BaseActivity {


    private static final int INSTALL_PACKAGES_REQUESTCODE = 101;


    public static final String KEY_UPDATEINFO = "KEY_UPDATEINFO";
    RelativeLayout firstContainer;
    TextView tvNewAppVersion;
    TextView tvNewAppMsg;
    LinearLayout llUpdateRemindContain;
    ProgressBar updateProgressBar;
    TextView tvSpeed;
    TextView tvUpdateingVersion;
    LinearLayout llUpdatingContain;
    private String mFilePath;    //更新包存放路径
    private DownFileUtil downFileUtil;
    private NetSpeedUtil netSpeedUtil;
    private long mLastNetSpeedTime;
    private AppUpdateInfo mAppUpdateInfo;
    TextView tvUpdatePresent;

    @Override
    protected int setLayoutId() {
        return R.layout.activity_first;
    }


    @Override
    protected void doAfterContentView() {
        super.doAfterContentView();
        LogThreadUtil.writeRunLogOnThread("进入升级提示界面");
        //接收界面跳转带来的 app更新信息
        Serializable data = getIntent().getSerializableExtra("data");

        // Without update info the downloader and speed meter are never created. The update button
        // then starts no download, because startUpdateDownload checks mAppUpdateInfo.
        if (data == null)
            return;
        AppUpdateInfo entity = (AppUpdateInfo) data;

        mAppUpdateInfo = entity;
        showUpdateRemindView(entity);
        // Package name is the app name plus the version number, e.g. app name A and num 12 give
        // A_12; onSuccess later appends .apk.
        String fileName = getString(R.string.app_name) + "_" + entity.getData().getNum();
        Debug.e("update  filename = " + fileName);
        //初始化下载文件工具类
        initFileDownload(FileUtil.getFileSavePath(), fileName);
        //初始化网速检测工具类
        netSpeedUtil = new NetSpeedUtil();
    }

    @Override
    protected void bindViews(View rootView) {
        firstContainer = (RelativeLayout) rootView.findViewById(R.id.firstContainer);
        tvNewAppVersion = (TextView) rootView.findViewById(R.id.tvNewAppVersion);
        tvNewAppMsg = (TextView) rootView.findViewById(R.id.tvNewAppMsg);
        llUpdateRemindContain = (LinearLayout) rootView.findViewById(R.id.llUpdateRemindContain);
        updateProgressBar = (ProgressBar) rootView.findViewById(R.id.update_progressBar);
        tvUpdatePresent = (TextView) rootView.findViewById(R.id.tvUpdatePresent);
        tvSpeed = (TextView) rootView.findViewById(R.id.tvSpeed);
        tvUpdateingVersion = (TextView) rootView.findViewById(R.id.tvUpdateingVersion);
        llUpdatingContain = (LinearLayout) rootView.findViewById(R.id.llUpdatingContain);
        rootView.findViewById(R.id.tv2btnUpdateNow).setOnClickListener(this::onViewClicked);
        rootView.findViewById(R.id.tv2btnNotUpdate).setOnClickListener(this::onViewClicked);
        rootView.findViewById(R.id.tv2btnCancelUpdate).setOnClickListener(this::onViewClicked);
    }

    private void initFileDownload(String localPath, String name) {
        downFileUtil = new DownFileUtil(localPath, name, new DownFileUtil.OnFileDownListener() {
            @Override
            public void onDownloading(int progress) {
                showUpdateProgress(progress);
            }

            @Override
            public void onSuccess(String fileSavePath) {
                // The finished download is saved without an extension and renamed with a .apk
                // suffix before it is given to the installer.
                File newFile = new File(fileSavePath);
                File renameFile = new File(fileSavePath + ".apk");
                newFile.renameTo(renameFile);
                updateApk(renameFile.getAbsolutePath());
            }

            @Override
            public void onFailed() {
                //下载失败 执行界面的跳转
                enterMainView();
            }

            @Override
            public void setFileMax(long max) {
            }
        });
    }

    public void onViewClicked(View view) {
        int id = view.getId();
        if (id == R.id.tv2btnUpdateNow) {//确定进行软件更新
            LogThreadUtil.writeRunLogOnThread("已确认进行软件升级");
            // The prompt panel is swapped for the progress panel before the download begins.
            llUpdateRemindContain.setVisibility(View.GONE);
            llUpdatingContain.setVisibility(View.VISIBLE);
            //下载更新包
            startUpdateDownload();
        } else if (id == R.id.tv2btnNotUpdate) {//确定不更新软件
            LogThreadUtil.writeRunLogOnThread("确认不升级软件");
            llUpdateRemindContain.setVisibility(View.GONE);
            //进入到主界面
            enterMainView();
        } else if (id == R.id.tv2btnCancelUpdate) {//取消软件升级
            LogThreadUtil.writeRunLogOnThread("取消软件升级");
            llUpdatingContain.setVisibility(View.GONE);
            enterMainView();
        }
    }

    private void startUpdateDownload() {
        // Needs update info with a non-empty transfer URL; otherwise the call does nothing.
        if (mAppUpdateInfo != null && !TextUtils.isEmpty(mAppUpdateInfo.getData().getTransurl())) {
            String localPath = downFileUtil.getFilePath();
            // A package from an earlier finished download carries the .apk suffix added in
            // onSuccess. If that file exists, it is installed directly instead of being downloaded
            // again.
            File apkFile = new File(localPath + ".apk");
            Debug.e("update  file exists! " + apkFile.getAbsolutePath());
            if (apkFile.exists()) {
                llUpdatingContain.setVisibility(View.GONE);
                updateApk(apkFile.getAbsolutePath());
            } else {
                downFileUtil.downloadDate(mAppUpdateInfo.getData().getTransurl());
            }
        }
    }

    private void showUpdateProgress(final int progress) {
        if (updateProgressBar != null) {
            // Posting to the UI thread lets download callbacks from any thread update the views.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (updateProgressBar != null) {
                        updateProgressBar.setProgress(progress);
                        tvUpdatePresent.setText(progress + "%");
                        // The speed label changes at most once per second, while the percentage
                        // updates on every callback; e.g. with callbacks every 200 ms, about every
                        // fifth one refreshes the speed.
                        if (System.currentTimeMillis() - mLastNetSpeedTime >= 1000) {
                            tvSpeed.setText(netSpeedUtil.getSpeed() + "kbps");
                            mLastNetSpeedTime = System.currentTimeMillis();
                        }
                    }
                }
            });
        }
    }

    /**
     * 显示App更新信息界面
     *
     * @param info App更新信息
     */
    private void showUpdateRemindView(final AppUpdateInfo info) {
        // Returns without showing anything if the views have not been bound.
        if (llUpdateRemindContain == null)
            return;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                llUpdateRemindContain.setVisibility(View.VISIBLE);
                tvNewAppVersion.setText(getString(R.string.updateToVersion) + info.getData().getNum());
                tvUpdateingVersion.setText(getString(R.string.versionNew) + info.getData().getNum());
                if (!TextUtils.isEmpty(info.getData().getRemark()))
                    tvNewAppMsg.setText(getString(R.string.updateContent) + info.getData().getRemark().replaceAll("\\\\n", "\n"));
            }
        });
    }

    /**
     * 执行界面跳转并关闭本界面
     */
    private void enterMainView() {
        if (llUpdateRemindContain != null)
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //进入到主界面
                    Bundle options = ActivityOptions.makeCustomAnimation(context(), R.anim.fade_in2, R.anim.fade_out2).toBundle();
                    Intent intent = new Intent(context(), WelcomeActivity.class);
                    intent.putExtra("isNeedUpdate", false);
                    startActivity(intent, options);
                    // finish removes this screen, so Back does not return to the update prompt.
                    finish();
                }
            });
    }


    /**
     * 更新应用程序
     */
    public void updateApk(String path) {
        // The path is kept so that onActivityResult can delete the package once the installer
        // returns.
        mFilePath = path;
        Intent intent = new Intent(Intent.ACTION_VIEW);

        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);    //添加这一句表示对目标应用临时授权该Uri所代表的文件
        // The file is exposed as a content URI under this authority, which must match the app's
        // declared provider; a file outside that provider's configured paths makes getUriForFile
        // throw IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(context(), "com.alratia.robot.fileProvider", new File(path));
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // Request code 1 is the one onActivityResult checks before deleting the package.
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            //清空安装包文件
            if (mFilePath != null) {
                File file = new File(mFilePath);
                if (file.exists())
                    file.delete();
            }
        }
        // The screen closes after any result, whatever the request code.
        finish();
    }

}

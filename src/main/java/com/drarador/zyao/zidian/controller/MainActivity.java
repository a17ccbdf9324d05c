/*
 * Runs the main screen. Four fragments declared in the layout are switched by a bottom
 * ViewIndicator, and two search boxes start LoadingActivity. A profile section routes to login,
 * rating, sharing, feedback, phone validation, contact and update checks, and a button launches
 * WeChat. As a LoadCallback the activity receives showLoading and onQueryResult, and searchState
 * decides whether a result is read as a search status string or as update-check JSON. A positive
 * update check runs checkUpdate, which needs a network, then downloadUpdate, which needs the
 * storage permission before AppUtils downloads the APK. onCreate registers with AppUtils, and
 * onDestroy undoes that.
 */
package com.drarador.zyao.zidian.controller;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import com.drarador.zyao.zidian.App;
import com.drarador.zyao.zidian.R;
import com.drarador.zyao.zidian.callback.LoadCallback;
import com.drarador.zyao.zidian.model.User;
import com.drarador.zyao.zidian.util.AppUtils;
import com.drarador.zyao.zidian.util.MessageToast;
import com.drarador.zyao.zidian.util.NetworkChecker;
import com.drarador.zyao.zidian.view.ViewIndicator;
import com.umeng.socialize.shareboard.ShareBoardConfig;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.runtime.Permission;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements OnClickListener, LoadCallback {
    /**
     * 0 makes onQueryResult treat the result as a dictionary search result (a String); any other
     * value treats it as update-check JSON. onCreate ends by setting it to 1.
     */
    private int searchState;
    /**
     * Built once in onCreate with the image, the WeChat platform and shareListener. shareApp only
     * opens it, so it stays null until onCreate has run.
     */
    private ShareAction shareAction;
    /**
     * Holds this activity only weakly.
     */
    private UMShareListener shareListener;

    /**
     * Fragment数组
     **/
    public static Fragment[] fragments;


    /**
     * 判断微信客户端是否存在
     *
     * @return 存在为true, 否则为false
     */
    public static boolean isWeChatInstalled(Context context) {
        // Scans every installed package for the WeChat package name. A null list counts as not
        // installed.
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> paklist = pm.getInstalledPackages(0);
        if (paklist != null) {
            for (int i = 0; i < paklist.size(); i++) {
                PackageInfo pak = paklist.get(i);
                if (pak.packageName.equals("com.tencent.mm")) {
                    return true;
                }
            }
            return false;
        } else
            return false;
    }

    /**
     * 初始化tab(底部)
     */
    private void initTabs(int selected) {

        // The fragments are looked up by id, so all four must be declared in activity_main;
        // findFragmentById would return null for a missing one.
        fragments = new Fragment[4];
        fragments[0] = getSupportFragmentManager().findFragmentById(R.id.fragment_home);
        fragments[1] = getSupportFragmentManager().findFragmentById(R.id.fragment_product);
        fragments[2] = getSupportFragmentManager().findFragmentById(R.id.fragment_category);
        fragments[3] = getSupportFragmentManager().findFragmentById(R.id.fragment_user);

        // 显示选中的页面,其余全部隐藏
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.hide(fragments[0]);
        transaction.hide(fragments[1]);
        transaction.hide(fragments[2]);
        transaction.hide(fragments[3]);
        transaction.show(fragments[selected]);
        transaction.commit();


        final ViewIndicator indicator = (ViewIndicator) findViewById(R.id.indicator);
        // A static call that sets which tab is highlighted, made before the listener is attached.
        ViewIndicator.setIndicator(selected);
        indicator.setOnIndicateListener(new ViewIndicator.IndicateListener() {
            @Override
            public void onIndicate(View v, int which) {
                // Same hide-all, show-one pattern as above. which is the tapped tab and must be
                // 0..3, otherwise the array index throws.
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.hide(fragments[0]);
                transaction.hide(fragments[1]);
                transaction.hide(fragments[2]);
                transaction.hide(fragments[3]);
                transaction.show(fragments[which]);
                transaction.commit();
            }
        });
    }

    /**
     * Asks for WRITE_EXTERNAL_STORAGE at runtime through AndPermission before downloading, because
     * the APK download needs it. A grant starts the download with a fixed URL, title and
     * description.
     */
    public void downloadUpdate() {
        AndPermission
                .with(this)
                .runtime()
                .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .rationale(new PermissionRationale())
                .onGranted(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> permissions) {
                        String downloadUrl = "https://downloads.example/zidian-app-release.apk";
                        String title = "更新启功字汇";
                        String text = "启功字汇";
                        AppUtils.downloadApk(getApplicationContext(),downloadUrl,title,text);
                    }
                })
                .onDenied(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> permissions) {
                        // The settings dialog appears only for permissions the user has
                        // permanently refused. An ordinary denial does nothing, so the user can
                        // simply be asked again next time.
                        if (AndPermission.hasAlwaysDeniedPermission(MainActivity.this, permissions))
                            // Show dialog prompting the user to authorize it.
                            showPermissionDeniedDialog(MainActivity.this, permissions);
                    }
                })
                .start();
    }

    public void bindProfileButtons() {
        // profile_user and profile_person both go through goLoginActivity, which sends a logged-in
        // user to UserInfoActivity instead of the login screen.
        Button btnUser = (Button) findViewById(R.id.profile_user);
        btnUser.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                goLoginActivity(v);
            }
        });
        Button btnPerson = (Button) findViewById(R.id.profile_person);
        btnPerson.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                goLoginActivity(v);
            }
        });
        //好评
        Button btnRate = (Button) findViewById(R.id.profile_rate);
        btnRate.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                rateApp();
            }
        });
        //推荐
        Button btnLike = (Button) findViewById(R.id.profile_like);
        btnLike.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                shareApp();
            }
        });
        //反馈
        Button btnSuggest = (Button) findViewById(R.id.profile_suggest);
        btnSuggest.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                goSuggestActivity(v);
            }
        });
        //验证手机
        Button btnValidatePhone = (Button) findViewById(R.id.profile_phone);
        btnValidatePhone.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                goValidatePhoneActivity(v);
            }
        });
        //联系我们
        Button btnContactUs = (Button) findViewById(R.id.profile_contact_us);
        btnContactUs.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                goContactUsActivity(v);
            }
        });
        //更新版本
        Button btnUpdateVersion = (Button) findViewById(R.id.profile_update_version);
        btnUpdateVersion.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, LoadingActivity.class);
                Bundle bundle = new Bundle();
                //把要请求的数据放进Intent
                bundle.putInt("tag", 4);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

    }

    /**
     * A negative user id means logged out, and any id of 0 or more counts as logged in.
     * getCurrentUser must return a non-null User here.
     */
    public boolean isLoggedIn() {
        User user = App.getInstance().getCurrentUser();
        if (user.getUserId() < 0) return false;
        return true;
    }

    public void rateApp() {
        // The market: scheme opens this package's store listing, which needs an app on the device
        // that handles that scheme.
        String url = "market://details?id=" + getPackageName();
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
    }

    public void shareApp() {
        ShareBoardConfig shareBoard = new ShareBoardConfig();
        // Centers the share board and removes item backgrounds, then opens the ShareAction
        // configured in onCreate.
        shareBoard.setShareboardPostion(ShareBoardConfig.SHAREBOARD_POSITION_CENTER);
        shareBoard.setMenuItemBackgroundShape(ShareBoardConfig.BG_SHAPE_NONE);
        shareAction.open(shareBoard);

    }

    public void showPermissionDeniedDialog(Context context, List<String> permissions) {
        // Transform group permissions to Names.
        List<String> permissionNames = Permission.transformText(context, permissions);

        // Turns the permission ids into readable names and joins them one per line into the
        // message resource.
        String message = context.getString(R.string.message_permission_always_failed, TextUtils.join("\n", permissionNames));
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        // Not cancellable, so the user must press one of the two buttons to close it.
        dialogBuilder.setCancelable(false);
        dialogBuilder.setTitle(R.string.title_dialog);
        dialogBuilder.setMessage(message);
        dialogBuilder.setPositiveButton(R.string.setting, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        dialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        dialogBuilder.show();
    }

    @Override
    public void showLoading(Boolean isLoading) {
        // The loading toast shows only for a search that is still loading. Every other call,
        // including update checks and loading = false, dismisses MessageToast.
        if (searchState == 0 && isLoading) {
            //显示加载动画
            MessageToast.makeText(MainActivity.this, "加载中......", Toast.LENGTH_LONG).show();
        } else {
            //隐藏加载动画
            MessageToast.dismiss();
        }
    }

    @Override
    public void onQueryResult(Object response) {
        // In search mode the response must be a String. "success", compared ignoring case, means
        // the query ran. A non-String response throws ClassCastException, which the catch reports
        // with the same error toast.
        if (searchState == 0) {
            try {
                MessageToast messageToast;
                if (((String) response).equalsIgnoreCase("success")) {
                    // On success, App's result list decides the outcome: non-empty opens the
                    // results page with the home box's current text, and empty shows a "no images"
                    // toast.
                    if (App.getInstance().getSearchResults().size() > 0) {

                        //跳转到搜索结果页
                        EditText textSearchHome = (EditText) findViewById(R.id.textSearch);
                        String keyWord = textSearchHome.getText().toString();
                        openSearch(keyWord);
                        return;
                    } else {
                        messageToast = MessageToast.makeText(MainActivity.this, "没有相关的书法图片!", Toast.LENGTH_LONG);
                        messageToast.show();
                        return;
                    }
                } else {
                    messageToast = MessageToast.makeText(MainActivity.this, "查询字典出错!", Toast.LENGTH_LONG);
                    messageToast.show();
                }
                return;
            } catch (Exception e) {
                MessageToast.makeText(MainActivity.this, "查询字典出错!", Toast.LENGTH_LONG).show();
            }
        } else {
            try {
                // In update mode the response is JSON. "result" true means version data is present
                // in "version" (a decimal) and "message" (an integer build number).
                JSONObject jsObject = (JSONObject) response;
                Boolean isSuccess = jsObject.getBoolean("result");
                if (isSuccess) {
                    String strVersion = jsObject.getString("version");
                    String strBuild = jsObject.getString("message");
                    // Versions compare as decimal numbers, then builds break a tie. Server 1.2/15
                    // against app 1.2/14 gives equal versions and 15 > 14, so needUpdate is true.
                    // App 1.1 is older than 1.2 whatever the build. Because of the float parse,
                    // "1.10" counts as lower than "1.2".
                    float version = Float.parseFloat(strVersion);
                    int build = Integer.parseInt(strBuild);
                    boolean needUpdate = false;
                    PackageManager pm = getPackageManager();
                    try {
                        PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
                        int currentBuild = pi.versionCode;
                        // versionName must parse as a float. Something like "1.2.3" throws
                        // NumberFormatException, which the outer catch shows as the exception
                        // message.
                        float currentVersion = Float.parseFloat(pi.versionName);
                        if (currentVersion < version) needUpdate = true;
                        else if (currentVersion == version && (build > currentBuild))
                            needUpdate = true;
                    } catch (PackageManager.NameNotFoundException e) {
                    }

                    // An update triggers only the download flow. No update, when the result is
                    // true, shows nothing at all.
                    if (needUpdate) {
                        checkUpdate();
                    }

                    return;
                } else {
                    // result false is shown as "already the latest version".
                    MessageToast messageToast = MessageToast.makeText(MainActivity.this, "您的启功为最新版本，不需更新", Toast.LENGTH_LONG);
                    messageToast.show();
                    return;
                }
            } catch (Exception e) {
                // Any missing key, bad number or cast failure ends here, showing the raw exception
                // message.
                MessageToast messageToast = MessageToast.makeText(MainActivity.this, e.getMessage(), Toast.LENGTH_LONG);
                messageToast.show();
            }
        }
    }

    public void openSearch(String text) {
        Intent intent = new Intent(MainActivity.this, SimpleImageActivity.class);
        // Fragment index 1 opens the search-results page; MemberCenterActivity uses 4 and 5 for
        // other pages.
        intent.putExtra("com.nostra13.example.universalimageloader.FRAGMENT_INDEX", 1);
        intent.putExtra("keyWord", text);
        startActivity(intent);

    }

    public void goContactUsActivity(View view) {
        Intent intent = new Intent(this, ContactUsActivity.class);
        startActivity(intent);
    }

    public void goLoginActivity(View view) {
        // Logged-in users go to their profile, everyone else to login.
        if (isLoggedIn())
            goUserInfo(view);
        else {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
        }
    }

    public void goSuggestActivity(View view) {
        Intent intent = new Intent(this, SuggestActivity.class);
        startActivity(intent);

    }

    public void goUserInfo(View view) {
        Intent intent = new Intent(this, UserInfoActivity.class);
        startActivity(intent);
    }

    public void goValidatePhoneActivity(View view) {
        Intent intent = null;
        // Phone validation needs a logged-in user, so anyone else is sent to the login screen
        // instead.
        if (isLoggedIn())
            intent = new Intent(this, ValidatePhoneActivity.class);
        else
            intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
    }

    public void goWeiDianActivity(View view) {
        Intent intent = new Intent(this, WeiDianActivity.class);
        startActivity(intent);
    }

    /**
     * The button's tag picks the search box: "1" means the product box, any other tag the home
     * box. view.getTag() must be non-null or toString throws.
     */
    public void onButtonGridClick(View view) {
        EditText etSearch = (EditText) findViewById(R.id.textSearch);
        if (view.getTag().toString().equals("1")) {
            etSearch = (EditText) findViewById(R.id.textSearchProduct);
        }

        String text = etSearch.getText().toString();
        int length = text.length();

        if (length > 0) {
            Intent intent = new Intent(this, LoadingActivity.class);
            Bundle bundle = new Bundle();
            // The "password" extra holds a mode marker, not a user password. Tag "1" sends
            // password "-1" with tag 5, and other tags send "0" with tag 1. The box text travels
            // as "username".
            if (view.getTag().toString().equals("1")) {
                bundle.putString("password", "-1");
                bundle.putInt("tag", 5);
            } else {
                bundle.putString("password", "0");
                bundle.putInt("tag", 1);
            }
            bundle.putString("username", text);


            //把要请求的数据放进Intent
            intent.putExtras(bundle);
            startActivity(intent);
        } else {
            // With empty input no request starts; only a prompt to type a character is shown.
            MessageToast.makeText(this, "请输入汉字查询", Toast.LENGTH_LONG).show();
        }

    }

    @Override
    public void onClick(View view) {
        // Only the home fragment id is handled. Every other view id is ignored.
        switch (view.getId()) {
            case R.id.fragment_home:
                // 获取输入法管理对象
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                // toggleSoftInput flips the keyboard: it shows it if hidden and hides it if shown.
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        //初始化tab(底部)
        initTabs(0);

        // Both search buttons share onButtonGridClick, and their view tags tell it which box and
        // which request tag to use.
        Button btnSearchHome = (Button) findViewById(R.id.btnSearch);
        btnSearchHome.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onButtonGridClick(v);
            }
        });

        Button btnSearchProduct = (Button) findViewById(R.id.btnSearchProduct);
        btnSearchProduct.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onButtonGridClick(v);
            }
        });

        //微店
        Button btnWd = (Button) findViewById(R.id.btnWd);
        btnWd.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	Intent intent = new Intent(getApplicationContext(), WeiDianActivity.class);
            	startActivity(intent);
            }
        });

        //微信
        Button btnWx = (Button) findViewById(R.id.btnWx);
        btnWx.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                if (isWeChatInstalled(getApplicationContext())) {
                    // Starts WeChat's launcher activity directly by component. NEW_TASK runs it in
                    // its own task rather than on top of this one.
                    ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
                    intent.setAction(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setComponent(cmp);
                    startActivity(intent);
                } else {
                    MessageToast.makeText(getApplicationContext(), "请先安装微信", Toast.LENGTH_LONG).show();
                }
            }
        });

        //个人中心栏
        bindProfileButtons();

        //分享监听
        UMImage umImage = new UMImage(this, "");
        umImage.setThumb(umImage);

        // The listener holds this activity weakly, so the SDK keeping the callback does not keep a
        // finished activity alive.
        shareListener = new ShareResultListener(this);

        // A local instance is configured fully, then stored in the field that shareApp uses.
        ShareAction shareAction = new ShareAction(this);
        shareAction.withMedia(umImage);
        shareAction.setPlatform(SHARE_MEDIA.WEIXIN);
        shareAction.setCallback(shareListener);

        this.shareAction = shareAction;

        // Paired with AppUtils.unregister in onDestroy; the two must stay balanced.
        AppUtils.register(this);

        // From here on onQueryResult handles update-check JSON rather than search results.
        setSearchDone();
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy while the activity is still intact.
        AppUtils.unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // Runs on every return to this screen, so a nickname set after logging in appears at once.
        // A null user or nickname leaves the previous text.
        super.onResume();
        User user = App.getInstance().getCurrentUser();
        if(user != null && user.getNickName() != null) {
            TextView tv = (TextView) findViewById(R.id.profile_welcome_text_view);
            tv.setText(user.getNickName());
        }
    }

    public void setSearchDone() {
        searchState = 1;
    }

    /**
     * Without a network it shows a hint and skips the permission request and download entirely.
     */
    public void checkUpdate() {
        if (NetworkChecker.getInstance(getApplicationContext())
                .isNetworkAvailable()) {
            downloadUpdate();
        } else {
            NetworkChecker.getInstance(getApplicationContext()).showNetworkHint();
        }
    }

    /**
     * Static with a weak reference so it holds no implicit link to the activity. Each callback
     * returns early once the activity is collected.
     */
    private static class ShareResultListener implements UMShareListener {
        private WeakReference<MainActivity> activityRef;

        private ShareResultListener(MainActivity activity) {
            this.activityRef = new WeakReference(activity);
        }

        public void onStart(SHARE_MEDIA platform) {
        }

        public void onResult(SHARE_MEDIA platform) {
            if (activityRef.get() == null) return;
            // WEIXIN_FAVORITE is reported as "saved"; every other platform is reported as
            // "shared".
            if(platform.name().equals("WEIXIN_FAVORITE")) {
                Toast.makeText(activityRef.get(), platform + " 收藏成功啦", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(activityRef.get(), platform + " 分享成功啦", Toast.LENGTH_SHORT).show();
            }
        }

        public void onError(SHARE_MEDIA platform, Throwable t) {
            if (activityRef.get() == null) return;
            Toast.makeText(activityRef.get(), platform + " 分享失败啦", Toast.LENGTH_SHORT).show();
        }

        public void onCancel(SHARE_MEDIA platform) {
            if (activityRef.get() == null) return;
            Toast.makeText(activityRef.get(), platform + " 分享取消了", Toast.LENGTH_SHORT).show();
        }
    }
}

/*
 * Main screen with a navigation drawer, a search box and a share action. onCreate registers the
 * activity with the App singleton, wires the drawer toggle, the search button and the radio group,
 * and builds the share listener and ShareAction that shareApp later uses. The radio group sets
 * searchType. A search click turns the keyword and searchType into extras for LoadingActivity,
 * which runs the request. Drawer items and the header click open other activities, some choosing
 * their target by isLoggedIn, and each drawer selection closes the drawer; onDestroy undoes the
 * AppUtils registration made in onCreate.
 */
package com.drarador.zyao.zidian.controller;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import com.drarador.zyao.zidian.App;
import com.drarador.zyao.zidian.R;
import com.drarador.zyao.zidian.model.User;
import com.drarador.zyao.zidian.util.AccountStore;
import com.drarador.zyao.zidian.util.AppUtils;
import com.drarador.zyao.zidian.util.MessageToast;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;

import java.lang.ref.WeakReference;

public class DrawerActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Created in onCreate, so shareApp can only run after onCreate; the same instance is
     * reconfigured on each share.
     */
    private ShareAction shareHelper;
    /**
     * Built in onCreate before shareHelper, and attached as the callback on each share.
     */
    private UMShareListener shareListener;
    /**
     * 0 selects the HanZi hint and SearchZiku button text, 1 the ZuoPin ones; openLoading maps 1
     * to request tag 5 and any other value to tag 1.
     */
    private int searchType = 0;

    public void openContactUs() {
        Intent intent = new Intent(this, ContactUsActivity.class);
        startActivity(intent);
    }

    public void openMemberCenter() {
        Intent intent = new Intent(this, MemberCenterActivity.class);
        startActivity(intent);
    }

    public void openSuggest() {
        Intent intent = new Intent(this, SuggestActivity.class);
        startActivity(intent);
    }

    public void openUserInfo() {
        Intent intent = new Intent(this, UserInfoActivity.class);
        startActivity(intent);
    }

    /**
     * Users who are not logged in are sent to RegisterActivity instead of phone validation.
     */
    public void openValidatePhone() {
        Intent intent = null;
        if (!isLoggedIn())
            intent = new Intent(this, RegisterActivity.class);
        else
            intent = new Intent(this, ValidatePhoneActivity.class);
        startActivity(intent);
    }

    public void openWeiDian() {
        Intent intent = new Intent(this, WeiDianActivity.class);
        startActivity(intent);
    }

    /**
     * A user id of 0 or more counts as logged in, so a negative id such as -1 means no account.
     */
    public boolean isLoggedIn() {
        return App.getInstance().getCurrentUser().getUserId() >= 0;
    }

    /**
     * Limits the panel to WEIXIN and WEIXIN_FAVORITE, presets WEIXIN, attaches shareListener and
     * opens the panel; outcomes come back through ShareListener.
     */
    public void shareApp() {
        ShareAction helper = shareHelper;
        helper.setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_FAVORITE);
        helper.withText("您的好友推荐您使用启功字汇来查询书法字体和作品，欢迎使用。快来下载吧：https://www.dictionary-service.example/sites/default/files/zidian-app-release.apk");
        helper.setPlatform(SHARE_MEDIA.WEIXIN);
        helper.setCallback(shareListener);
        helper.open();
    }

    /**
     * Posts to the UI thread, so callers on any thread may use it. A user with a non-empty name
     * gets that name, plus the avatar when its URL is non-empty. Every other case ends with the
     * default head image, including a named user without a URL. A null user or an empty name also
     * gets the login prompt text.
     */
    public void showUserHeader(final User user) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ImageView imageView = (ImageView) findViewById(R.id.navImageView);
                TextView textView = (TextView) findViewById(R.id.loginTextView);
                String name;
                if (user != null && (name = user.getUsername()) != null && !name.isEmpty()) {
                    textView.setText(user.getUsername());
                    String url = user.getAvatarUrl();
                    if (url != null && url.length() > 0) {
                        AccountStore.displayImage(url, imageView);
                        // Returning here keeps the default image from overwriting the loaded
                        // avatar.
                        return;
                    }
                } else
                    textView.setText("你好，请登陆...");
                imageView.setImageResource(R.drawable.img_head_none);
            }
        });
    }

    /**
     * Packs the keyword as "username" and a style code as "password", because LoadingActivity
     * reads those keys for every request. For type 1 the tag is 5 and the style "-1"; for any
     * other type the tag is 1 and the style "0". LoadingActivity sends the style as the ziti query
     * parameter.
     */
    public void openLoading(String keyWord, int type) {
        Intent intent = new Intent(this, LoadingActivity.class);
        Bundle bundle = new Bundle();
        int tag = 1;
        if (1 == type) {
            tag = 5;
            bundle.putString("password", "-1");
        } else
            bundle.putString("password", "0");
        bundle.putString("username", keyWord);
        bundle.putInt("tag", tag);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Each known item opens its screen or the share panel. Unknown ids do nothing, but the drawer
     * is still closed and the selection is reported as handled by returning true.
     */
    @Override
        public boolean onNavigationItemSelected (MenuItem item){
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.nav_weidian) {
            openWeiDian();
        } else if (id == R.id.nav_add) {
            openAddUs();
        } else if (id == R.id.nav_member) {
            openMemberCenter();
        } else if (id == R.id.nav_validate) {
            openValidatePhone();
        } else if (id == R.id.nav_share) {
            shareApp();
        } else if (id == R.id.nav_send) {
            openSuggest();
        } else if (id == R.id.nav_contact) {
            openContactUs();
        }


        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Header click target: logged-in users see their info, others the register screen.
     */
    public void goLoginActivity(View view) {
        if(isLoggedIn())
            openUserInfo();
        else {
            Intent loginIntent = new Intent(this, RegisterActivity.class);
            startActivity(loginIntent);
        }
    }

    /**
     * Back first closes an open drawer, so the activity only finishes when the drawer is already
     * shut.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * An empty keyword does not start a search; the toast reuses the hint string that matches
     * searchType.
     */
    public void onButtonSearchClick(View view){
        EditText editText = (EditText) findViewById(R.id.textSearch);
        String keyWord = editText.getText().toString();
        if (keyWord.length() > 0)
            openLoading(keyWord, searchType);
        else
            MessageToast.makeText(this,
                    getString(0 == searchType ? R.string.hintSearchHanZi : R.string.hintSearchZuoPin),
                    Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onCreate (Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Registers this instance with App before the layout is set, so other code can reach the
        // drawer activity through the singleton.
        App.getInstance().setDrawerActivity(this);

        setContentView(R.layout.activity_drawer);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Snackbar.make(view, "Replace with your own action", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }
        });

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        // The toggle listens to the drawer, and syncState makes the toolbar icon match the current
        // drawer state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        navigationView.setNavigationItemSelectedListener(this);
        // Hides the status bar and makes its color transparent.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        getWindow().setStatusBarColor(Color.TRANSPARENT);

        // Final so the radio listener below can change the button text.
        final Button searchButton = (Button) findViewById(R.id.btnSearch);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onButtonSearchClick(v);
            }
        });
        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                EditText editText = (EditText) findViewById(R.id.textSearch);
                // Any checked id other than zuo_pin_radio_id, including -1 when the group is
                // cleared, selects searchType 0.
                if(checkedId == R.id.zi_ku_radio_id || checkedId != R.id.zuo_pin_radio_id)
                {
                    searchType = 0;
                    editText.setHint(R.string.hintSearchHanZi);
                    searchButton.setText(R.string.SearchZiku);
                }
                else
                {
                    searchType = 1;
                    editText.setHint(R.string.hintSearchZuoPin);
                    searchButton.setText(R.string.SearchZuoPin);
                }
            }
        });
        // The listener must exist before shareApp reads it; registerShareListener then hands this
        // activity to AppUtils, and onDestroy reverses that.
        shareListener = new ShareListener(this);
        shareHelper = new ShareAction(this);
        registerShareListener();
    }

    /**
     * Inflates no menu; it serves as a hook to refresh the drawer header with App's current user,
     * and returning true lets the options menu be shown.
     */
    @Override
    public boolean onCreateOptionsMenu (Menu menu){
        showUserHeader(App.getInstance().getCurrentUser());
        return true;
    }

    @Override
    protected void onDestroy () {
        // Matches the AppUtils.register call made through registerShareListener in onCreate.
        AppUtils.unregister(this);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item){
        // The settings item is consumed with no action; other items go to the default handling.
        if (item.getItemId() == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Holds the activity only weakly, so a pending share callback does not keep it alive; once it
     * is collected, each callback returns without showing anything.
     */
    private static class ShareListener implements UMShareListener {
        private WeakReference<DrawerActivity> activityRef;

        private ShareListener(DrawerActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onStart(SHARE_MEDIA platform) {

        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            if (activityRef.get() == null) return;
            // The favorite target is told apart by its enum name and gets the saved message; any
            // other platform gets the shared message.
            if (platform.name().equals("WEIXIN_FAVORITE")) {
                Toast.makeText(activityRef.get(), platform + " 收藏成功啦", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(activityRef.get(), platform + " 分享成功啦", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            if (activityRef.get() == null) return;
            Toast.makeText(activityRef.get(), platform + " 分享失败啦", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            if (activityRef.get() == null) return;
            Toast.makeText(activityRef.get(), platform + " 分享取消了", Toast.LENGTH_SHORT).show();
        }
    }

    public void registerShareListener(){
        AppUtils.register(this);
    }

    public void openAddUs() {
        Intent addIntent = new Intent(this, AddUsActivity.class);
        startActivity(addIntent);
    }
}

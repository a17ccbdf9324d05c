/*
 * Robolectric tests of the start-up and home screens. Each drives the real activity and checks the
 * intent it starts next, toasts, dialogs and view state. Time is advanced by hand on the main
 * looper: idle runs everything due within the given seconds, and the drawer also needs settle
 * because no frames are drawn. Shadow state is set per test, such as granted permissions,
 * installed packages and the latest toast. The update tests go through the shadow download
 * manager, which records requests, and the test sends the completion broadcast itself.
 */
package com.drarador.zyao.zidian;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.alibaba.fastjson.JSON;
import com.drarador.zyao.zidian.controller.*;
import com.drarador.zyao.zidian.model.User;
import com.drarador.zyao.zidian.util.AccountStore;
import com.drarador.zyao.zidian.view.ViewIndicator;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The home screens of issue 6: splash screens, drawer, tabbed home, plain pages, update download. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    /**
     * The Robolectric application as App, used to save and set users and to reach shadows of its
     * package manager, permissions and services.
     */
    private final App app = (App) RuntimeEnvironment.getApplication();

    private static <T extends Activity> T start(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    private static Intent next(Activity from) {
        return shadowOf(from).getNextStartedActivity();
    }

    /** The next screen that from started is screen; returns its intent. */
    private static Intent opens(Class<?> screen, Activity from) {
        // Consumes the next started intent, so a second call checks the one after it; if nothing
        // was started, getComponent is called on null and the test fails.
        Intent intent = next(from);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static void idle(int seconds) {
        ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
    }

    /** Robolectric draws no frames, so the drawer's slide is stepped by hand. */
    private static void settle(DrawerLayout layout) {
        // Idle, step the drawer's scroller once, then idle again so work posted after the step
        // also runs.
        idle(1);
        layout.computeScroll();
        idle(1);
    }

    private static User user(String json) {
        return new User(JSON.parseObject(json));
    }

    @Test
    public void welcomeRestoresTheSavedAccountThenOpensTheDrawerAndFinishes() {
        // WelcomeActivity restores this saved account on creation, before any delay passes.
        AccountStore.saveUser(app, user("{\"uid\":5,\"username\":\"li\"}"));
        WelcomeActivity welcome = start(WelcomeActivity.class);
        assertEquals("li", app.getCurrentUser().getUsername());
        // Two seconds of looper time passes the delayed start of the drawer.
        idle(2);
        opens(DrawerActivity.class, welcome);
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void startCountsDownThenOpensTheDrawerOnceOrAtOnceOnSkipAndNotAfterBack() {
        StartActivity timed = start(StartActivity.class);
        Button jump = timed.findViewById(R.id.btnJump);
        List<String> shown = new ArrayList<>();
        long begin = SystemClock.uptimeMillis();
        // Steps in 100 ms slices for at most 7 s, recording each distinct button text, so both the
        // countdown texts and their order are captured.
        for (int i = 0; i < 70 && !timed.isFinishing(); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            if (!shown.contains(jump.getText().toString()))
                shown.add(jump.getText().toString());
        }
        assertEquals(Arrays.asList("跳过", "3跳过", "2跳过", "1跳过", "0跳过"), shown);
        // Rounds the elapsed looper time to whole seconds; a finish after 5.1 s gives (5100 + 500)
        // / 1000 = 5.
        assertEquals(5, (SystemClock.uptimeMillis() - begin + 500) / 1000);
        opens(DrawerActivity.class, timed);
        assertTrue(timed.isFinishing());

        StartActivity skipped = start(StartActivity.class);
        skipped.findViewById(R.id.btnJump).performClick();
        opens(DrawerActivity.class, skipped);
        // After a skip, the countdown must not start the drawer a second time, even when its full
        // time has passed.
        idle(6);
        assertNull(next(skipped));

        ActivityController<StartActivity> left = Robolectric.buildActivity(StartActivity.class).setup();
        // Back, then destroy: the pending countdown must start nothing afterwards.
        left.get().onBackPressed();
        left.pause().stop().destroy();
        idle(6);
        assertNull(next(left.get()));
    }

    @Test
    public void drawerItemsOpenTheirScreensAndCloseTheDrawer() {
        DrawerActivity drawer = start(DrawerActivity.class);
        DrawerLayout layout = drawer.findViewById(R.id.drawer_layout);
        NavigationView nav = drawer.findViewById(R.id.nav_view);
        int[] items = {R.id.nav_weidian, R.id.nav_add, R.id.nav_member, R.id.nav_validate, R.id.nav_send, R.id.nav_contact};
        Class<?>[] screens = {WeiDianActivity.class, AddUsActivity.class, MemberCenterActivity.class,
                RegisterActivity.class, SuggestActivity.class, ContactUsActivity.class};
        for (int i = 0; i < items.length; i++) {
            // Opened without animation so the item action can close it; settle then completes the
            // close.
            layout.openDrawer(GravityCompat.START, false);
            // performIdentifierAction invokes the navigation listener as a tap on the item would.
            nav.getMenu().performIdentifierAction(items[i], 0);
            settle(layout);
            opens(screens[i], drawer);
            assertFalse(layout.isDrawerOpen(GravityCompat.START));
        }
        // Back closes an open drawer before it leaves the screen.
        layout.openDrawer(GravityCompat.START, false);
        // Back with an open drawer must only close the drawer; the screen keeps running.
        drawer.onBackPressed();
        settle(layout);
        assertFalse(layout.isDrawerOpen(GravityCompat.START));
        assertFalse(drawer.isFinishing());
    }

    @Test
    public void drawerHeaderShowsTheUserAndOpensProfileOrRegistration() {
        DrawerActivity drawer = start(DrawerActivity.class);
        TextView header = drawer.findViewById(R.id.loginTextView);
        assertEquals("你好，请登陆...", header.getText().toString());
        ((View) header.getParent()).performClick();
        opens(RegisterActivity.class, drawer);
        // Setting the user on App updates the header that is already shown after one idle, without
        // reopening the drawer.
        app.setUser(user("{\"uid\":3,\"username\":\"li\"}"));
        idle(1);
        assertEquals("li", header.getText().toString());
        ((View) header.getParent()).performClick();
        opens(UserInfoActivity.class, drawer);
    }

    @Test
    public void shareFromDrawerAndHomeToastsTheWeChatResult() {
        DrawerActivity drawer = start(DrawerActivity.class);
        NavigationView nav = drawer.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(R.id.nav_share, 0);
        // Without the WeChat package installed, sharing reports failure.
        assertEquals("WEIXIN 分享失败啦", ShadowToast.getTextOfLatestToast());

        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(app.getPackageManager()).installPackage(weChat);
        nav.getMenu().performIdentifierAction(R.id.nav_share, 0);
        Intent sent = next(drawer);
        assertEquals("com.tencent.mm", sent.getPackage());
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).startsWith("您的好友推荐您使用启功字汇"));
        assertEquals("WEIXIN 分享成功啦", ShadowToast.getTextOfLatestToast());

        // Reset so the next assertion sees only the toast from the home screen's share button.
        ShadowToast.reset();
        start(MainActivity.class).findViewById(R.id.profile_like).performClick();
        assertEquals("WEIXIN 分享成功啦", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void radioGroupSwitchesBetweenCharacterAndWorksSearch() {
        DrawerActivity drawer = start(DrawerActivity.class);
        EditText text = drawer.findViewById(R.id.textSearch);
        Button search = drawer.findViewById(R.id.btnSearch);
        // Each row is a radio button, the hint it puts on the search field and the label it puts
        // on the search button.
        int[][] choices = {{R.id.zuo_pin_radio_id, R.string.hintSearchZuoPin, R.string.SearchZuoPin},
                {R.id.zi_ku_radio_id, R.string.hintSearchHanZi, R.string.SearchZiku}};
        for (int[] choice : choices) {
            drawer.findViewById(choice[0]).performClick();
            assertEquals(drawer.getString(choice[1]), text.getHint().toString());
            assertEquals(drawer.getString(choice[2]), search.getText().toString());
        }
    }

    @Test
    public void tabsShowOneFragmentAndHighlightTheChosenTab() {
        MainActivity main = start(MainActivity.class);
        ViewIndicator indicator = main.findViewById(R.id.indicator);
        indicator.getChildAt(2).performClick();
        idle(1);
        for (int i = 0; i < 4; i++)
            assertEquals(i != 2, MainActivity.fragments[i].isHidden());
        assertEquals(Color.WHITE, ((TextView) indicator.findViewWithTag("text_tag_1")).getCurrentTextColor());
        assertEquals(Color.argb(100, 255, 255, 255),
                ((TextView) indicator.findViewWithTag("text_tag_0")).getCurrentTextColor());
    }

    @Test
    public void homeAndProductSearchOpenLoadingAndEmptyFieldAsksForText() {
        MainActivity main = start(MainActivity.class);
        ((EditText) main.findViewById(R.id.textSearch)).setText("永");
        main.findViewById(R.id.btnSearch).performClick();
        Intent home = opens(LoadingActivity.class, main);
        // Character search passes the text as username, "0" as password and tag 1; product search
        // below uses tag 5 and "-1".
        assertEquals(1, home.getIntExtra("tag", 0));
        assertEquals("永", home.getStringExtra("username"));
        assertEquals("0", home.getStringExtra("password"));

        ((EditText) main.findViewById(R.id.textSearchProduct)).setText("兰亭序");
        main.findViewById(R.id.btnSearchProduct).performClick();
        Intent product = next(main);
        assertEquals(5, product.getIntExtra("tag", 0));
        assertEquals("兰亭序", product.getStringExtra("username"));
        assertEquals("-1", product.getStringExtra("password"));

        ((EditText) main.findViewById(R.id.textSearch)).setText("");
        main.findViewById(R.id.btnSearch).performClick();
        // An empty field starts nothing and only shows a prompt.
        assertNull(next(main));
        assertEquals("请输入汉字查询", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void grantedUpdateIsDownloadedAndItsCompletionReachesTheInstaller() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = start(MainActivity.class);
        // Called directly; with the permission granted, it queues the download request.
        main.downloadUpdate();
        DownloadManager.Request request = downloads().getRequest(0);
        assertEquals("更新启功字汇", shadowOf(request).getTitle().toString());

        // Marking request 0 successful and broadcasting its id stands in for the system's
        // completion; the app must then start the package installer's VIEW intent.
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
        idle(1);
        Intent install = next(main);
        assertEquals(Intent.ACTION_VIEW + " application/vnd.android.package-archive",
                install.getAction() + " " + install.getType());
    }

    @Test
    public void refusedUpdateExplainsThenShowsThePermissionDialog() {
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = start(MainActivity.class);
        main.downloadUpdate();
        AlertDialog rationale = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("需要权限", title(rationale));
        // Pressing the rationale's negative button must lead on to the dialog titled title_dialog,
        // and no download is queued.
        rationale.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(1);
        assertEquals(main.getString(R.string.title_dialog), title((AlertDialog) ShadowDialog.getLatestDialog()));
        assertEquals(0, downloads().getRequestCount());
    }

    private ShadowDownloadManager downloads() {
        return shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
    }

    private static String title(AlertDialog dialog) {
        // AppCompat dialogs put their title in alertTitle, so it is read from there.
        return ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString();
    }

    @Test
    public void plainScreensOpenAndClose() {
        for (Class<? extends Activity> screen : Arrays.asList(ContactUsActivity.class, AddUsActivity.class)) {
            Activity page = start(screen);
            TextView title = page.findViewById(R.id.title_text_view);
            assertEquals(page.getTitle().toString(), title.getText().toString());
            ((ViewGroup) title.getParent()).getChildAt(0).performClick();
            assertTrue(page.isFinishing());
        }
        WeiDianActivity shop = start(WeiDianActivity.class);
        WebView web = shop.findViewById(R.id.webView);
        assertEquals("https://shop.example/s/100000000?wfr=c", shadowOf(web).getLastLoadedUrl());
        // A link with a non-web scheme is handed out as a VIEW intent instead of being loaded in
        // the page.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "weidianbuyer://item/1");
        Intent view = next(shop);
        assertEquals(Intent.ACTION_VIEW + " weidianbuyer://item/1", view.getAction() + " " + view.getDataString());
        // These two screens are only checked to start without throwing.
        start(ModifiedPasswordActivity.class);
        start(UMengActivity.class);
    }
}

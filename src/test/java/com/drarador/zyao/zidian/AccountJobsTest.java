/*
 * Robolectric tests that drive registration, phone validation, WeChat sign-in, the profile, the
 * member center and payment through their screens. They check toasts, view texts, started intents
 * and the stored account. Every activity built by open is kept in started and torn down after the
 * test, and the share API's signed-in account is cleared, so one test's sign-in stays out of the
 * next. The static helpers click by view or by button text, type into fields, and idle the main
 * looper after each click so posted work runs before the assertions.
 */
package com.drarador.zyao.zidian;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.drarador.zyao.zidian.controller.*;
import com.drarador.zyao.zidian.model.User;
import com.drarador.zyao.zidian.util.AccountStore;
import com.drarador.zyao.zidian.wxapi.WXPayActivity;
import com.drarador.zyao.zidian.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.umeng.socialize.UMShareAPI;
import example.service.PayService;
import example.service.StubServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Accounts and membership (issue 5), each job from its screen. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    private final List<ActivityController<?>> started = new ArrayList<>();

    @After
    public void tearDown() {
        // Cleared so an account set in one test cannot let the next test's WeChat sign-in succeed.
        UMShareAPI.setSignedInAccount(null);
        // Each screen is taken through pause, stop and destroy so its lifecycle ends before the
        // next test starts.
        for (ActivityController<?> c : started)
            c.pause().stop().destroy();
    }

    private <T extends Activity> T open(Class<T> type) {
        // setup runs create, start and resume and makes the activity visible, so its views can be
        // clicked at once.
        ActivityController<T> c = Robolectric.buildActivity(type).setup();
        started.add(c);
        return c.get();
    }

    static void click(View v) {
        v.performClick();
        // Runs any work the click posted to the main thread before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The layouts' android:onClick buttons have no id: find them by their text. */
    static void click(Activity a, int stringId) {
        ArrayList<View> found = new ArrayList<>();
        a.getWindow().getDecorView().findViewsWithText(found, a.getString(stringId), View.FIND_VIEWS_WITH_TEXT);
        // Takes the first match, so a screen showing the same text twice gets whichever view
        // findViewsWithText lists first.
        click(found.get(0));
    }

    /** Types the text into the field, then clicks the button. */
    static void enter(Activity a, int field, String text, int button) {
        ((TextView) a.findViewById(field)).setText(text);
        click(a.findViewById(button));
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static String next(Activity a) {
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    static int resId(Drawable drawable) {
        return shadowOf(drawable).getCreatedFromResId();
    }

    static String smsCode() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("SMSSDK");
        // The greedy regex drops everything up to the last space, so the last SMSSDK log line's
        // final word is the code; "code sent 1234" gives "1234".
        return logs.get(logs.size() - 1).msg.replaceAll(".* ", "");
    }

    static User user(int uid, int vipLevel) {
        // Built with fastjson's lenient syntax (unquoted keys, single quotes); the member center
        // tests show vipLevel -1 as a common member and 0 as VIP.
        return new User(JSON.parseObject("{uid:" + uid + ",username:'13800000000',nickname:'小王',wechat:'wx_wang',"
                + "phone:'13900000000',vipLevel:" + vipLevel + ",vipMessage:'VIP到2030年'}"));
    }

    static void signIn(User user) {
        App.getInstance().getUserManager().updateUser(user);
    }

    static void installWeChat() {
        // Registering the WeChat package in the shadow package manager is what lets the sign-in
        // and share paths succeed; without it they report WeChat missing.
        PackageInfo info = new PackageInfo();
        info.packageName = "com.tencent.mm";
        shadowOf(App.getInstance().getPackageManager()).installPackage(info);
    }

    @Test
    public void registrationAsksForACodeChecksItAndGoesOnToLoading() {
        RegisterActivity a = open(RegisterActivity.class);
        enter(a, R.id.account, "13800000000", R.id.nextStepBtn);
        // The first next-step press with a phone number sends a code and reveals the code field;
        // later presses check the code.
        assertEquals("验证码已发送", toast());
        assertEquals(View.VISIBLE, a.findViewById(R.id.validateLayout).getVisibility());

        // A two-digit code is rejected for its form, a wrong four-digit one for its value; neither
        // starts another screen.
        enter(a, R.id.verifiedCode, "12", R.id.nextStepBtn);
        assertEquals("请输入正确的验证码", toast());
        enter(a, R.id.verifiedCode, "0000", R.id.nextStepBtn);
        assertEquals("验证码错误", toast());
        assertNull(shadowOf(a).getNextStartedActivity());

        String code = smsCode();
        enter(a, R.id.verifiedCode, code, R.id.nextStepBtn);
        Intent loading = shadowOf(a).getNextStartedActivity();
        // LoadingActivity gets the phone as username, the code as password and tag 3; one joined
        // string shows every mismatch at once.
        assertEquals(LoadingActivity.class.getName() + " 13800000000 " + code + " 3", loading.getComponent().getClassName()
                + " " + loading.getStringExtra("username") + " " + loading.getStringExtra("password") + " " + loading.getIntExtra("tag", 0));
    }

    @Test
    public void phoneValidationChecksTheSentCode() {
        ValidatePhoneActivity a = open(ValidatePhoneActivity.class);
        enter(a, R.id.account, "13800000000", R.id.btnGetVerifiedCode);
        enter(a, R.id.verifiedCode, "0000", R.id.register);
        assertEquals("验证码错误", toast());
        enter(a, R.id.verifiedCode, smsCode(), R.id.register);
        assertEquals("手机号码验证完成！", toast());
    }

    @Test
    public void weChatSignInNeedsWeChatThenSignsInStoresAndShowsTheUser() {
        DrawerActivity drawer = open(DrawerActivity.class);
        Map<String, String> account = new HashMap<>();
        account.put("uid", "7");
        account.put("name", "微信用户");
        UMShareAPI.setSignedInAccount(account);
        // Both screens offer WeChat sign-in; each is tried first without WeChat installed and then
        // with it.
        Class<?>[] screens = {LoginActivity.class, RegisterActivity.class};
        for (Class<?> screen : screens) {
            click(open(screen.asSubclass(Activity.class)), R.string.login_wechat);
            assertEquals("用户未安装微信", toast());
            assertEquals(-1, App.getInstance().getCurrentUser().getUserId());
        }
        installWeChat();
        for (Class<?> screen : screens) {
            // Signed out again so the second screen's sign-in is really exercised rather than left
            // over from the first.
            App.getInstance().setUser(null);
            Activity a = open(screen.asSubclass(Activity.class));
            click(a, R.string.login_wechat);
            assertEquals(7, App.getInstance().getCurrentUser().getUserId());
            assertEquals("微信用户", AccountStore.load(a).getWechat());
            // The drawer opened earlier updates its header from the new user without being
            // reopened.
            assertEquals("微信用户", text(drawer, R.id.loginTextView));
            assertTrue(a.isFinishing());
        }
    }

    @Test
    public void profileShowsTheUserAndSignOutReturnsToTheLoginPrompt() {
        signIn(user(5, -1));
        DrawerActivity drawer = open(DrawerActivity.class);
        MainActivity main = open(MainActivity.class);
        // The header row is the login text's parent; clicking it opens the profile while signed in
        // and registration after sign-out.
        View header = (View) drawer.findViewById(R.id.loginTextView).getParent();
        assertEquals("13800000000", text(drawer, R.id.loginTextView));
        click(header);
        assertEquals(UserInfoActivity.class.getName(), next(drawer));
        click(main.findViewById(R.id.profile_user));
        assertEquals(UserInfoActivity.class.getName(), next(main));

        UserInfoActivity info = open(UserInfoActivity.class);
        assertEquals("13800000000", text(info, R.id.btn_username));
        assertEquals("wx_wang", text(info, R.id.profile_update_wechat));
        assertEquals("13900000000", text(info, R.id.profile_update_phone));
        // With no avatar the profile picture uses the img_head_none background.
        assertEquals(R.drawable.img_head_none, resId(info.findViewById(R.id.profile_user).getBackground()));
        click(info.findViewById(R.id.sign_out));
        assertTrue(info.isFinishing());
        // Sign-out resets both the in-memory user and the stored account to uid -1.
        assertEquals(-1, App.getInstance().getCurrentUser().getUserId());
        assertEquals(-1, AccountStore.load(info).getUserId());
        assertEquals("你好，请登陆...", text(drawer, R.id.loginTextView));
        click(header);
        assertEquals(RegisterActivity.class.getName(), next(drawer));
        click(main.findViewById(R.id.profile_person));
        assertEquals(LoginActivity.class.getName(), next(main));
    }

    /**
     * Opens a fresh member center and compares its four texts joined together, plus the resource
     * the open-or-renew button was drawn from.
     */
    private void assertMember(String welcome, String message, String title, String memberMessage, int icon) {
        Activity a = open(MemberCenterActivity.class);
        assertEquals(welcome + message + title + memberMessage, text(a, R.id.profile_welcome_text_view)
                + text(a, R.id.profile_welcome_text_view_message) + text(a, R.id.profile_huiyuan_text_view)
                + text(a, R.id.profile_huiyuan_text_view_message));
        assertEquals(icon, resId(((ImageView) a.findViewById(R.id.profile_huiyuan_kaitong_xufei)).getDrawable()));
    }

    @Test
    public void memberCenterShowsGuestCommonAndVipStates() {
        assertMember("您好，请登录", "登录后可享受更多服务", "会员", "开通会员，下载高清书法图片", R.mipmap.btn_kaitong);
        signIn(user(5, -1));
        assertMember("小王", "您当前是普通会员", "会员", "开通会员，下载高清书法图片", R.mipmap.btn_kaitong);
        signIn(user(5, 0));
        // vipLevel 0 switches to the VIP texts and the renew icon, and the member message is the
        // user's vipMessage.
        assertMember("小王", "您当前是VIP会员", "VIP会员", "VIP到2030年", R.mipmap.btn_xufei);
    }

    @Test
    public void memberCenterSharesAndOpensItsEntries() {
        installWeChat();
        MemberCenterActivity a = open(MemberCenterActivity.class);
        click(a, R.string.profile_like);
        // Sharing starts an intent addressed to the WeChat package.
        assertEquals("com.tencent.mm", shadowOf(a).getNextStartedActivity().getPackage());
        assertEquals("WEIXIN 分享成功啦", toast());

        int[] entries = {R.string.member_download, R.string.member_upload, R.string.profile_suggest, R.string.profile_contact_us};
        Class<?>[] screens = {SimpleImageActivity.class, SimpleImageActivity.class, SuggestActivity.class, ContactUsActivity.class};
        for (int i = 0; i < entries.length; i++) {
            click(a, entries[i]);
            Intent opened = shadowOf(a).getNextStartedActivity();
            assertEquals(screens[i].getName(), opened.getComponent().getClassName());
            // The download and upload entries open SimpleImageActivity with fragment index 4 and
            // 5; the other two carry no index, so the default 0 is read.
            assertEquals(i < 2 ? 4 + i : 0, opened.getIntExtra("com.nostra13.example.universalimageloader.FRAGMENT_INDEX", 0));
        }
    }

    @Test
    public void confirmingAPlanPostsTheOrderToThePayServiceOrSaysItFailed() throws Exception {
        signIn(user(9, -1));
        WXPayActivity a = open(WXPayActivity.class);
        // The chosen plan gets the selected background, and the other plan keeps the circle shape.
        click(a.findViewById(R.id.bannian));
        assertEquals(R.mipmap.xuanzhong, resId(a.findViewById(R.id.bannian).getBackground()));
        assertEquals(R.drawable.circle_shape, resId(a.findViewById(R.id.yinian).getBackground()));

        // The stub server answers the order request; it is stopped before the second confirm, so
        // that request fails.
        StubServer server = StubServer.start();
        try {
            click(a, R.string.confirm_pay);
            // The order result arrives asynchronously, so the test idles until its toast appears.
            TestSupport.idleUntil(() -> "正常调起支付".equals(toast()));
            PayService.Order order = server.pay().orders().get(0);
            // The order fields joined: type 1 for this plan, the signed-in uid and username, and
            // pay type 1.
            assertEquals("1 9 13800000000 1", order.type + " " + order.uid + " " + order.username + " " + order.payType);
            // The reply sent back must carry the signature computed from the reply with the
            // server's key.
            assertEquals(PayService.sign(order.reply, server.pay().key()), order.reply.get("sign"));
        } finally {
            server.stop();
        }
        click(a, R.string.confirm_pay);
        TestSupport.idleUntil(() -> "请求订单失败，请重试！".equals(toast()));
        // After the failure the latest dialog is no longer showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void eachPayResultReachesTheMemberCenter() {
        // Pay result codes and the text each must produce: 0 success, -1 failure, -2 cancelled.
        int[] codes = {0, -1, -2};
        String[] results = {"支付成功", "支付失败，请重试", "您取消了支付"};
        for (int i = 0; i < codes.length; i++) {
            // Each round starts signed out, with the member and pay screens already open when the
            // payment reply arrives.
            signIn(new User());
            MemberCenterActivity member = open(MemberCenterActivity.class);
            WXPayActivity pay = open(WXPayActivity.class);
            // The in-memory user becomes the VIP user, so the return step has a user to save; the
            // checks below show when it is stored and shown.
            App.getInstance().setUser(user(9, 0));
            WXPayEntryActivity entry = open(WXPayEntryActivity.class);
            PayResp resp = new PayResp();
            resp.errCode = codes[i];
            entry.onResp(resp);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(results[i], text(entry, R.id.tv_result));

            click(entry, R.string.back_to_member);
            assertEquals("支付后更新用户信息", toast());
            // Only code 0 stores the user, refreshes the member center and finishes the pay
            // screen; after failure or cancel they keep the signed-out state.
            boolean paid = codes[i] == 0;
            assertEquals(paid ? 9 : -1, AccountStore.load(member).getUserId());
            assertEquals(paid ? "小王" : "您好，请登录", text(member, R.id.profile_welcome_text_view));
            assertEquals(paid, pay.isFinishing());
        }
    }
}

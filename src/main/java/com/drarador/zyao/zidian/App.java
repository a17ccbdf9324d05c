package com.drarador.zyao.zidian;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSON;
import com.drarador.zyao.zidian.controller.DrawerActivity;
import com.drarador.zyao.zidian.controller.LoginActivity;
import com.drarador.zyao.zidian.controller.MemberCenterActivity;
import com.drarador.zyao.zidian.controller.RegisterActivity;
import com.drarador.zyao.zidian.controller.SuggestActivity;
import com.drarador.zyao.zidian.model.User;
import com.drarador.zyao.zidian.util.UserManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The application. It holds what the screens share: the signed-in user, the screens that other
 * screens finish or call back, the last search results and the order being paid. Every user
 * change is shown in the drawer header when the drawer screen is open.
 */
public class App extends Application {

    private static App instance;

    private User user;
    private UserManager userManager;

    /**
     * Screens added with addActivity, oldest first. Destroyed ones are dropped.
     */
    private final List<Activity> activities = new ArrayList<Activity>();
    private DrawerActivity drawerActivity;
    /**
     * The screen between onResume and onPause, or null.
     */
    private Activity resumedActivity;

    /**
     * The last search: display image URLs and the descriptions split from the reply's message.
     */
    private final ArrayList<String> imageUrls = new ArrayList<String>();
    private final ArrayList<String> messages = new ArrayList<String>();

    private Activity payActivity;
    private String payType = "0";

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        // WelcomeActivity replaces this with the stored account.
        user = new User();
        userManager = new UserManager(this);
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                resumedActivity = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {
                if (resumedActivity == activity)
                    resumedActivity = null;
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                activities.remove(activity);
                if (drawerActivity == activity)
                    drawerActivity = null;
                if (payActivity == activity)
                    payActivity = null;
            }
        });
    }

    /**
     * The screen the user sees, so a toast outlives a screen that finishes; the application
     * when no screen is resumed.
     */
    public Context getCurrentContext() {
        return resumedActivity != null ? resumedActivity : this;
    }

    /**
     * Never null: nobody signed in is a User with id -1, and a null is taken as that. Also shown
     * in the drawer header.
     */
    public void setUser(User user) {
        this.user = user != null ? user : new User();
        showUserHeader(this.user);
    }

    /**
     * The user that setUser set. Not named getUser, which Context already declares (returning
     * a UserHandle) in the android-all classes the app compiles against.
     */
    public User getCurrentUser() {
        return user;
    }

    /**
     * Signs in the user that a login or register reply describes: the reply's top level holds
     * the user's fields beside result and message. The user is kept and stored.
     */
    public void saveUserInfo(String reply) {
        userManager.updateUser(new User(JSON.parseObject(reply)));
    }

    /**
     * Signs in a WeChat user, stores it and closes the screen that signed in.
     */
    public void loginWithWechat(Activity activity, User user) {
        userManager.updateUser(user);
        activity.finish();
    }

    public UserManager getUserManager() {
        return userManager;
    }

    /**
     * The default head image.
     */
    public Drawable getAvatar() {
        return ContextCompat.getDrawable(this, R.drawable.img_head_none);
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public Activity getLoginActivity() {
        return latest(LoginActivity.class);
    }

    public Activity getRegisterActivity() {
        return latest(RegisterActivity.class);
    }

    public Activity getSuggestActivity() {
        return latest(SuggestActivity.class);
    }

    /**
     * The latest added screen of the type that is not finishing, or null.
     */
    private Activity latest(Class<? extends Activity> type) {
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity activity = activities.get(i);
            if (type.isInstance(activity) && !activity.isFinishing())
                return activity;
        }
        return null;
    }

    public void setDrawerActivity(DrawerActivity drawerActivity) {
        this.drawerActivity = drawerActivity;
    }

    private void showUserHeader(User user) {
        if (drawerActivity != null)
            drawerActivity.showUserHeader(user);
    }

    public ArrayList<String> getImageUrls() {
        return imageUrls;
    }

    public ArrayList<String> getMessages() {
        return messages;
    }

    /**
     * The search keeps one URL per image, so the original images are the listed ones.
     */
    public ArrayList<String> getOriginalImageUrls() {
        return imageUrls;
    }

    public ArrayList<String> getSearchResults() {
        return imageUrls;
    }

    /**
     * Every fragment of SimpleImageActivity shows the same search result list.
     */
    public ArrayList<String> getImageList(int fragmentIndex) {
        return imageUrls;
    }

    public void setPayActivity(Activity payActivity) {
        this.payActivity = payActivity;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    /**
     * The order sent to the pay service: who pays and for which plan.
     */
    public Object getOrderParams() {
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("uid", user.getUserId());
        params.put("username", user.getUsername());
        params.put("payType", payType);
        return params;
    }

    /**
     * The pay result page goes back to the member center. A paid order also closes the pay
     * screen, which an unpaid one keeps for another try.
     */
    public void setPaySuccess(Boolean success) {
        Activity memberCenter = latest(MemberCenterActivity.class);
        if (memberCenter != null)
            ((MemberCenterActivity) memberCenter).onPayResult(success);
        if (Boolean.TRUE.equals(success) && payActivity != null) {
            payActivity.finish();
            payActivity = null;
        }
    }
}

package com.drarador.zyao.zidian.util;

import com.drarador.zyao.zidian.App;
import com.drarador.zyao.zidian.model.User;

/**
 * Makes a user the signed-in one everywhere: in App (which shows it in the drawer header) and in
 * the stored account.
 */
public class UserManager {

    private final App app;

    public UserManager(App app) {
        this.app = app;
    }

    public void updateUser(User user) {
        app.setUser(user);
        AccountStore.saveUser(app, user);
    }
}

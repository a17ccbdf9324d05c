/*
 * Checks through StartApp.launch that the launcher ends on DrawerActivity. The screen must have
 * its toolbar, drawer layout, navigation view and a search box whose hint is the search hint
 * string.
 */
package com.drarador.zyao.zidian;

import android.app.Activity;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.drarador.zyao.zidian.controller.DrawerActivity;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherOpensTheDrawerScreenWithToolbarDrawerAndSearchBox() throws Exception {
        Activity screen = StartApp.launch();

        assertEquals(DrawerActivity.class, screen.getClass());
        // instanceof is false for null, so each check also proves that the view exists.
        assertTrue(screen.findViewById(R.id.toolbar) instanceof Toolbar);
        assertTrue(screen.findViewById(R.id.drawer_layout) instanceof DrawerLayout);
        assertTrue(screen.findViewById(R.id.nav_view) instanceof NavigationView);
        assertEquals(screen.getString(R.string.hintSearchHanZi),
                ((EditText) screen.findViewById(R.id.textSearch)).getHint().toString());
    }
}

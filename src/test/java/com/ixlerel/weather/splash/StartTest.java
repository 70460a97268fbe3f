package com.ixlerel.weather.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import app.util.Prefs;

import com.floodgate.prognosticate.variant.R;
import com.ixlerel.weather.splash.activity.SplashActivity;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import testsupport.AppTestBase;

public class StartTest extends AppTestBase {

    @Test
    public void launcherShowsVersionThenPrivacyDialogThenAsksPermissions() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TextView version = splash.findViewById(R.id.ver_tv);
        assertTrue(version.getText().toString().startsWith("v"));

        Dialog privacy = ShadowDialog.getLatestDialog();
        assertNotNull(privacy);
        assertTrue(privacy.isShowing());
        privacy.findViewById(R.id.btn_submit).performClick();

        assertTrue(Prefs.getInstance().getBoolean("agree_privacy_service", false));
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        assertNotNull(request);
        assertEquals(42, request.requestCode);
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.ACCESS_COARSE_LOCATION));
        assertEquals(View.VISIBLE, splash.findViewById(R.id.tips_ly).getVisibility());
    }
}

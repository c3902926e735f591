/*
 * Builds a PackageInfo with only a package name and requested permissions, scores it with
 * AppScoreCalculator, and checks the FlagHolder: the count is the score, enabled marks a
 * permission that lets data leave the device, and visible marks a signature-or-system permission.
 * A permission's weight comes from its level and from the presence of INTERNET, and a
 * signature-or-system permission registered with the shadow package manager weighs five. The last
 * test also checks the icon chosen for scores on both sides of each band edge.
 */
package it.ixdevex.timcheckapp.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PermissionInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import it.ixdevex.timcheckapp.R;
import it.ixdevex.timcheckapp.bean.FlagHolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The score the app scan stores: permission weights, internet access, signature-level permissions. */
@RunWith(RobolectricTestRunner.class)
public class AppScoreCalculatorTest {

    @Test
    public void internetRaisesTheWeightOfTheSensitivePermissionsAndSetsTheFlag() {
        // CAMERA (level 10) alone: weight 1, 1 point, 1 * 100 / 60 = 1.
        FlagHolder camera = score("android.permission.CAMERA");
        assertEquals(1, camera.getCount());
        // CAMERA alone does not give a way out, so the flag stays off.
        assertFalse(camera.isEnabled());
        // With INTERNET (level 5) the weight is 2: 2 * log10(5) = 1 (narrowed), + 2 * 1 = 3 → 5.
        FlagHolder online = score("android.permission.INTERNET", "android.permission.CAMERA");
        assertEquals(5, online.getCount());
        assertTrue(online.isEnabled());
        // No signature-or-system permission is requested, so the app is not marked.
        assertFalse(online.isVisible());
        // Bluetooth counts as a way out too.
        assertTrue(score("android.permission.BLUETOOTH").isEnabled());
    }

    @Test
    public void aSignatureOrSystemPermissionWeighsFiveAndMarksTheApp() {
        PermissionInfo system = new PermissionInfo();
        system.name = "android.permission.MANAGE_USERS";
        // The permission has to be registered with the package manager before calculate can look
        // up its protection level.
        system.protectionLevel = PermissionInfo.PROTECTION_SIGNATURE | PermissionInfo.PROTECTION_FLAG_SYSTEM;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addPermissionInfo(system);

        // 5 * log10(100) = 10 → 10 * 100 / 60 = 16; a CAMERA in either place keeps weight 1: 11 → 18.
        FlagHolder alone = score("android.permission.MANAGE_USERS");
        assertEquals(16, alone.getCount());
        assertTrue(alone.isVisible());
        assertEquals(18, score("android.permission.MANAGE_USERS", "android.permission.CAMERA").getCount());
        // Either order gives the same score, so the permission order does not change the result.
        assertEquals(18, score("android.permission.CAMERA", "android.permission.MANAGE_USERS").getCount());
    }

    @Test
    public void noPermissionsScoreZeroAndTheLevelIconsCoverEveryScore() {
        FlagHolder none = score();
        assertEquals(0, none.getCount());
        // With no permissions nothing is set: score 0, not enabled, not marked.
        assertFalse(none.isEnabled() || none.isVisible());

        Context context = RuntimeEnvironment.getApplication();
        String pkg = context.getPackageName();
        // The scores sit on each side of the band edges. Both -1 and 0 give lev_0, and 150 still
        // gives lev_5.
        int[] scores = {-1, 0, 1, 20, 21, 60, 61, 80, 81, 150};
        int[] icons = {R.drawable.lev_0, R.drawable.lev_0, R.drawable.lev_1, R.drawable.lev_1, R.drawable.lev_2,
                R.drawable.lev_3, R.drawable.lev_4, R.drawable.lev_4, R.drawable.lev_5, R.drawable.lev_5};
        for (int i = 0; i < scores.length; i++) {
            assertEquals("score " + scores[i], icons[i], AppUtils.getAppLevResourceId(context, pkg, scores[i]));
        }
    }

    private static FlagHolder score(String... permissions) {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.scored";
        info.requestedPermissions = permissions;
        Context context = RuntimeEnvironment.getApplication();
        // The third argument is the app's own package name.
        return AppScoreCalculator.calculate(context, info, context.getPackageName());
    }
}

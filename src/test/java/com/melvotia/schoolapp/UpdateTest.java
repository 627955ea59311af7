/*
 * Exercises the update screen against the stub school server. Checking stores in preferences
 * whether a newer version exists and where its file is. Downloading resets both and hands the
 * saved file to the package installer, and the installed file is compared byte for byte with the
 * copy in the stub server's files folder.
 */
package com.melvotia.schoolapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class UpdateTest extends AppTest {

    /**
     * The file path the stub server's data is expected to answer with; the app keeps it under
     * "updatePath".
     */
    static final String UPDATE_FILE = "http://www.portal.example/uploads/app/schoolapp-11.apk";

    @Test
    public void newerVersionIsOfferedDownloadedAndOpenedWithTheInstaller() throws Exception {
        MainActivity main = startMain();
        click(main, R.id.update_button);
        assertEquals(View.VISIBLE, main.findViewById(R.id.View1).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.View2).getVisibility());
        assertTrue(prefs().getBoolean("updateExist", false));
        assertEquals(UPDATE_FILE, prefs().getString("updatePath", ""));

        click(main, R.id.download_button);
        assertEquals("hit: {category=Update, action=دبیرستان نمونه فردوسی, label=علی رضایی, value=101}",
                ShadowLog.getLogsForTag("GAv4").get(0).msg);
        assertFalse(prefs().getBoolean("updateExist", true));
        // After a download both keys are kept but reset, updateExist to false and updatePath to an
        // empty string, rather than removed.
        assertEquals("", prefs().getString("updatePath", null));
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The relative path resolves against the working directory the tests run in.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/files/uploads/app/schoolapp-11.apk")),
                Files.readAllBytes(new File(install.getData().getPath()).toPath()));
    }

    @Test
    public void upToDateAppSaysSoAndReturnsHome() throws Exception {
        httpsOnly();
        // Setting the served latest version to the app's own makes checkUpdate report no update,
        // since it only counts strictly greater codes.
        server.data().optJSONObject("latestVersion").put("versionCode", Constants.VersionCode);
        MainActivity main = startMain();
        click(main, R.id.update_button);
        assertEquals(View.VISIBLE, main.findViewById(R.id.View2).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.View1).getVisibility());
        // Unlike the newer-version case, the check writes nothing when there is no update, so the
        // key stays absent.
        assertFalse(prefs().contains("updateExist"));
        click(main, R.id.return_button);
        assertTrue(screen(main) instanceof HomeFragment);
        assertEquals(main.getString(R.string.app_name), title(main));
    }
}

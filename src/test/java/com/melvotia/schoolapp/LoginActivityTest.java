/*
 * Drives LoginActivity by typing a username and password and clicking login, then checks what a
 * success or a failure leaves behind: the saved preferences, the started activity, the toast and
 * the analytics event. trackedHit reads the first message logged under the GAv4 tag, where
 * Robolectric's log records the hit the tracker sent.
 */
package com.melvotia.schoolapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

public class LoginActivityTest extends AppTest {

    static LoginActivity logIn(String username, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.username_editText)).setText(username);
        ((EditText) login.findViewById(R.id.password_editText)).setText(password);
        click(login, R.id.login_button);
        return login;
    }

    static String trackedHit() {
        return ShadowLog.getLogsForTag("GAv4").get(0).msg;
    }

    @Test
    public void validLoginSavesTheStudentAndOpensHome() throws Exception {
        httpsOnly();
        // student3 belongs to school 2, so each saved field differs from saveLogin's values and
        // can only have come from the server's answer.
        LoginActivity login = logIn("student3", "pass3");
        assertEquals(103, prefs().getInt("UserId", -1));
        assertTrue(prefs().getBoolean("IsStudent", false));
        assertEquals(2, prefs().getInt("SchoolId", -1));
        assertEquals("رضا کاظمی", prefs().getString("UserTitle", ""));
        assertEquals("دبیرستان سعدی", prefs().getString("SchoolTitle", ""));
        assertEquals("0034567890", prefs().getString("UserMeliCode", ""));
        assertEquals("hit: {category=Successful login, action=دبیرستان سعدی, label=رضا کاظمی, value=103}", trackedHit());
        Activity main = follow(login);
        assertEquals("رضا کاظمی", text(main, R.id.studentTitle_txtView));
    }

    @Test
    public void passwordIsSentEncoded() {
        // The space and plus reach the server intact only if encoded, since a raw plus in a query
        // reads as a space.
        logIn("student2", "pass 2+");
        assertEquals(102, prefs().getInt("UserId", -1));
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndStays() {
        LoginActivity login = logIn("student1", "wrong");
        // A failed login shows the server's own message, saves nothing and starts no activity, and
        // its event carries "-" and -1 in place of school, name and id.
        assertEquals("نام کاربری یا رمز عبور اشتباه است", toast());
        assertFalse(prefs().contains("UserId"));
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals("hit: {category=Failed login, action=-, label=-, value=-1}", trackedHit());
    }

    @Test
    public void noAnswerFromTheServerIsShown() throws Exception {
        withoutServer(() -> {
            logIn("student1", "pass1");
            assertEquals("پاسخی از سرور دریافت نشد", toast());
        });
    }
}

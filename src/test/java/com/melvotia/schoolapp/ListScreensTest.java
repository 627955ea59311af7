/*
 * Checks the list and web-content screens reached from the home menu against the stub server data.
 * It covers row counts, bound texts, optional rows on recycled views, paging through the more
 * buttons, the toasts for empty data or no answer, and the return buttons. open starts from a
 * saved login and clicks one menu button. html reads the last HTML handed to a WebView through
 * Robolectric's shadow, as the WebView renders nothing in these tests.
 */
package com.melvotia.schoolapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import org.json.JSONArray;
import org.junit.Test;

public class ListScreensTest extends AppTest {

    static MainActivity open(int button) {
        MainActivity main = startMain();
        click(main, button);
        return main;
    }

    static String html(View view, int webViewId) {
        return shadowOf((WebView) view.findViewById(webViewId)).getLastLoadDataWithBaseURL().data;
    }

    /**
     * Returning must show HomeFragment and put the app name back as the action bar title,
     * replacing the screen's own title.
     */
    static void assertReturnsHome(MainActivity main, int returnButton) {
        click(main, returnButton);
        assertTrue(screen(main) instanceof HomeFragment);
        assertEquals(main.getString(R.string.app_name), title(main));
    }

    @Test
    public void weeklyScheduleGroupsPeriodsIntoOneRowPerDayInFirstSeenOrder() {
        MainActivity main = open(R.id.schedule_button);
        ListView days = list(main, R.id.ProgListView);
        // The stub periods fall on three days, one row per day, in the order each day first
        // appears in the data rather than in weekday order.
        assertEquals(3, days.getAdapter().getCount());
        assertEquals("یکشنبه", rowText(days, 0, R.id.dayValue_textView));
        assertEquals("شنبه", rowText(days, 1, R.id.dayValue_textView));
        assertEquals("دوشنبه", rowText(days, 2, R.id.dayValue_textView));
        View sunday = row(days, 0);
        assertEquals("مطالعات اجتماعی", rowText(days, 0, R.id.lesson3Value_textView));
        assertEquals("خانم نیکو", rowText(days, 0, R.id.teacher3Value_textView));
        // Sunday has a third period but no fourth, so time3Row is shown and time4Row hidden.
        assertEquals(View.VISIBLE, sunday.findViewById(R.id.time3Row).getVisibility());
        assertEquals(View.GONE, sunday.findViewById(R.id.time4Row).getVisibility());
        // Binding Monday's row into Sunday's view checks that the adapter hides time3Row again
        // when a recycled view had it visible.
        View mondayInSundaysView = days.getAdapter().getView(2, sunday, days);
        assertEquals(View.GONE, mondayInSundaysView.findViewById(R.id.time3Row).getVisibility());
        assertReturnsHome(main, R.id.return_Button);
    }

    @Test
    public void emptyScheduleIsToldInAToast() throws Exception {
        // The server data is changed in place before the screen asks for it; resetData reloads the
        // file before the next test.
        server.data().put("periods", new JSONArray());
        open(R.id.schedule_button);
        assertEquals("داده ای برای نمایش یافت نشد.", toast());
    }

    @Test
    public void newsArePagedByFiveAndOpenTheirDetail() throws Exception {
        httpsOnly();
        MainActivity main = open(R.id.news_button);
        ListView news = list(main, R.id.newsListView);
        // Seven news items come five to a page: the first press of more adds the last two, and the
        // second finds nothing, shows a toast and leaves the count at seven.
        assertEquals(5, news.getAdapter().getCount());
        assertEquals("جشن روز دانش آموز", rowText(news, 0, R.id.titleValue_textView));
        assertEquals("4 بازدید", rowText(news, 0, R.id.visitValue_textView));
        click(main, R.id.moreNewsButton);
        assertEquals(7, news.getAdapter().getCount());
        assertEquals("آغاز سال تحصیلی جدید", rowText(news, 6, R.id.titleValue_textView));
        click(main, R.id.moreNewsButton);
        assertEquals("خبر بیشتری وجود ندارد.", toast());
        assertEquals(7, news.getAdapter().getCount());

        news.performItemClick(row(news, 0), 0, 0);
        waitForRequests();
        assertTrue(screen(main) instanceof NewsDetailFragment);
        assertEquals("جشن روز دانش آموز", text(main, R.id.titleValue_textView));
        // The list row showed 4 visits for the same item; the detail is expected to show 5 once
        // opened.
        assertEquals("5 بازدید", text(main, R.id.visitValue_textView));
        assertEquals("1403/08/13 10:00", text(main, R.id.dateTimeValue_textView));
        // The description's images must be referenced by absolute addresses under the news uploads
        // path.
        assertTrue(html(main.getWindow().getDecorView(), R.id.descValue_webView)
                .contains("src=\"http://www.school-portal.example/uploads/news/"));
        click(main, R.id.return_button);
        assertTrue(screen(main) instanceof NewsFragment);
    }

    @Test
    public void emptyNewsAndNoAnswerAreToldInToasts() throws Exception {
        server.data().put("news", new JSONArray());
        open(R.id.news_button);
        assertEquals("خبری برای نمایش یافت نشد.", toast());
        // With the server stopped, the same screen must show the no-answer toast instead of the
        // empty-data one.
        withoutServer(() -> {
            open(R.id.news_button);
            assertEquals("پاسخی از سرور دریافت نشد", toast());
        });
    }

    @Test
    public void pointsArePaged() throws Exception {
        httpsOnly();
        MainActivity main = open(R.id.score_button);
        ListView points = list(main, R.id.PointsListView);
        // Seven points come five to a page, so one press of more adds the remaining two.
        assertEquals(5, points.getAdapter().getCount());
        assertEquals("1403/08/17", rowText(points, 0, R.id.DateValue_textView));
        assertEquals("قرآن", rowText(points, 0, R.id.lessonValue_textView));
        assertEquals("کوئیز", rowText(points, 0, R.id.PointTypeValue_textView));
        assertEquals("12.25", rowText(points, 0, R.id.PointValue_textView));
        click(main, R.id.morePointButton);
        assertEquals(7, points.getAdapter().getCount());
    }

    @Test
    public void assignmentsArePagedWithTheirDescriptionInAWebView() throws Exception {
        httpsOnly();
        MainActivity main = open(R.id.assignment_button);
        ListView assignments = list(main, R.id.assignmentsListView);
        assertEquals(5, assignments.getAdapter().getCount());
        assertEquals("1403/08/16 14:16", rowText(assignments, 0, R.id.insertDTrValue_textView));
        assertEquals("1403/08/23", rowText(assignments, 0, R.id.datetimeValue_textView));
        // Each row loads its description into a WebView inside the row, and that HTML must carry
        // the image's absolute address.
        assertTrue(html(row(assignments, 0), R.id.descValue_textView)
                .contains("src=\"http://www.portal.example/uploads/assignments/page-707.png\""));
        click(main, R.id.moreAssButton);
        assertEquals(7, assignments.getAdapter().getCount());
    }

    @Test
    public void attendanceShowsDelayedArrivalAndDashesForMissingTimes() throws Exception {
        httpsOnly();
        MainActivity main = open(R.id.presents_button);
        ListView days = list(main, R.id.TrafficsListView);
        assertEquals(5, days.getAdapter().getCount());
        // Row 0 arrived on time, so its delayed-arrival row is hidden; row 1 was late, so the
        // normal arrival row is hidden and the delayed time shown; missing times read "---", and
        // row 4 has no arrival and no delayed row.
        View onTime = row(days, 0);
        assertEquals("07:15", rowText(days, 0, R.id.arrivalTimeValue_textView));
        assertEquals(View.GONE, onTime.findViewById(R.id.DATTableRow).getVisibility());
        View late = row(days, 1);
        assertEquals(View.GONE, late.findViewById(R.id.ATTableRow).getVisibility());
        assertEquals("07:55", rowText(days, 1, R.id.DelayedArrivalTimeValue_textView));
        assertEquals("---", rowText(days, 3, R.id.exitValue_textView));
        View absent = row(days, 4);
        assertEquals("1403/08/03", rowText(days, 4, R.id.dateValue_textView));
        assertEquals("---", rowText(days, 4, R.id.arrivalTimeValue_textView));
        assertEquals(View.GONE, absent.findViewById(R.id.DATTableRow).getVisibility());
        click(main, R.id.moreTrafficButton);
        assertEquals(7, days.getAdapter().getCount());
    }

    @Test
    public void contactPageShowsTheSchoolsHtml() throws Exception {
        httpsOnly();
        MainActivity main = open(R.id.connection_button);
        assertTrue(html(main.getWindow().getDecorView(), R.id.content_webView)
                .contains("src=\"http://www.portal.example/uploads/contact/map.png\""));
        assertReturnsHome(main, R.id.return_Button);
    }

    @Test
    public void emptyContactPageSaysSo() throws Exception {
        // An empty Contact for the first school must put the empty-data message inside the WebView
        // rather than a toast.
        server.data().optJSONArray("schools").optJSONObject(0).put("Contact", "");
        MainActivity main = open(R.id.connection_button);
        assertTrue(html(main.getWindow().getDecorView(), R.id.content_webView).contains("داده ای برای نمایش یافت نشد."));
    }

    @Test
    public void selectedStudentsAreListedOnce() throws Exception {
        httpsOnly();
        MainActivity main = open(R.id.selectedstudents_button);
        ListView students = list(main, R.id.SSListView);
        assertEquals(3, students.getAdapter().getCount());
        assertEquals("رتبه اول المپیاد ریاضی", rowText(students, 0, R.id.title_textView));
        assertEquals("سارا احمدی", rowText(students, 0, R.id.name_textView));
        assertTrue(html(row(students, 0), R.id.image_webView).contains("http://www.portal.example/uploads/selected/top-1.png"));
        // Binding the third student, who has no photo, into the first student's view checks that
        // the recycled WebView drops the earlier image.
        View withoutPhotoInAPhotosView = students.getAdapter().getView(2, row(students, 0), students);
        assertFalse(html(withoutPhotoInAPhotosView, R.id.image_webView).contains("top-1.png"));
        assertReturnsHome(main, R.id.return_Button);
    }

    @Test
    public void leavingAScreenBeforeItsAnswerComesIsNoCrash() {
        MainActivity main = startMain();
        // Each screen's requests are held until the home screen is back, so its answer handling
        // runs while its fragment is no longer shown.
        for (int button : new int[]{R.id.schedule_button, R.id.news_button, R.id.score_button, R.id.assignment_button,
                R.id.presents_button, R.id.selectedstudents_button, R.id.warning_button, R.id.update_button})
            leaveBeforeTheAnswer(main, () -> main.findViewById(button).performClick());
    }

    @Test
    public void noSelectedStudentsIsToldInAToast() throws Exception {
        // An empty selectedStudents array must end in the empty-data toast.
        server.data().put("selectedStudents", new JSONArray());
        open(R.id.selectedstudents_button);
        assertEquals("داده ای برای نمایش یافت نشد.", toast());
    }
}

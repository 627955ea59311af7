/*
 * Checks the message screens against the stub server: a category's paged list and its category
 * spinner, a thread with attachments, the attachment download, replies, new messages and
 * cancelling. It also covers what the server's refusal or silence leaves on screen. openCategory
 * reaches a category through the info submenu, and openThread opens the first message of the fees
 * list. lastMessage reads the newest entry of the server's messages array, where a sent message is
 * expected.
 */
package com.melvotia.schoolapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

public class MessagesTest extends AppTest {

    /**
     * The category buttons sit in the info submenu, so it is opened first.
     */
    static MainActivity openCategory(int button) {
        MainActivity main = startMain();
        click(main, R.id.info_button);
        click(main, button);
        return main;
    }

    /** Opens the fees ("مالی") list and taps its first message, the thread 1005 with a reply and attachments. */
    static MainActivity openThread() {
        MainActivity main = openCategory(R.id.money_button);
        ListView messages = list(main, R.id.messagesListView);
        messages.performItemClick(row(messages, 0), 0, 0);
        waitForRequests();
        return main;
    }

    static JSONObject lastMessage() {
        JSONArray messages = server.data().optJSONArray("messages");
        // On an empty array the index is -1 and optJSONObject gives null.
        return messages.optJSONObject(messages.length() - 1);
    }

    static void type(MainActivity main, int id, String text) {
        ((EditText) main.findViewById(id)).setText(text);
    }

    @Test
    public void categoryListIsPagedAndFillsTheCategories() throws Exception {
        httpsOnly();
        MainActivity main = openCategory(R.id.session_button);
        assertEquals("پیام های جلسات", title(main));
        ListView messages = list(main, R.id.messagesListView);
        // The sessions category holds six messages: five on the first page, one more after a
        // press, then the no-more toast.
        assertEquals(5, messages.getAdapter().getCount());
        assertEquals("جلسه شورای دانش آموزی", rowText(messages, 0, R.id.titleValue_textView));
        assertEquals("آقای احمدی (مدیر)", rowText(messages, 0, R.id.senderValue_textView));
        assertEquals("1403/08/15 09:40", rowText(messages, 0, R.id.datetimeValue_textView));
        assertEquals("جلسات", rowText(messages, 0, R.id.categoryValue_textView));
        Spinner categories = (Spinner) main.findViewById(R.id.categoriesSpinner);
        // The spinner starts with an all-items entry followed by the categories, five entries in
        // all.
        assertEquals(5, categories.getAdapter().getCount());
        assertEquals("همه موارد", categories.getAdapter().getItem(0));
        click(main, R.id.moreMessageButton);
        assertEquals(6, messages.getAdapter().getCount());
        click(main, R.id.moreMessageButton);
        assertEquals("پیام های بیشتری وجود ندارد.", toast());
    }

    @Test
    public void threadShowsEachMessageOnceWithItsAttachmentsAndReturnsToItsCategory() {
        MainActivity main = openThread();
        assertTrue(screen(main) instanceof MessageDetailFragment);
        ListView thread = list(main, R.id.detailsListView);
        // The thread lists the opening message and its replies once each; rows 0 and 2 have
        // attachments and row 1 has none, so the attachment row follows each message.
        assertEquals(3, thread.getAdapter().getCount());
        assertEquals("رسید پرداخت قسط دوم شهریه پیوست شده است.", rowText(thread, 0, R.id.descValue_textView));
        assertEquals("خانم محمدی (امور مالی)", rowText(thread, 0, R.id.senderValue_textView));
        assertEquals("علی رضایی", rowText(thread, 0, R.id.receiverValue_textView));
        assertEquals(View.VISIBLE, row(thread, 0).findViewById(R.id.attachmentRow).getVisibility());
        assertEquals(View.GONE, row(thread, 1).findViewById(R.id.attachmentRow).getVisibility());
        assertEquals(View.VISIBLE, row(thread, 2).findViewById(R.id.attachmentRow).getVisibility());
        click(main, R.id.returnButton);
        assertTrue(screen(main) instanceof MessagesListFragment);
        // Return shows the fees list with its two messages, and its send button presets the
        // category field to that list's category.
        assertEquals(2, list(main, R.id.messagesListView).getAdapter().getCount());
        click(main, R.id.sendMessageButton);
        assertEquals("مالی", text(main, R.id.category_editText));
    }

    @Test
    public void attachmentIsHandedToTheDownloadManager() {
        MainActivity main = openThread();
        ListView thread = list(main, R.id.detailsListView);
        // Robolectric's DownloadManager takes only standard folders from Android 10 on, while the platform lets an
        // app of this target SDK (legacy shared storage) through: it is asked as on Android 9.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.P);
        try {
            row(thread, 0).findViewById(R.id.downloadAttach_button).performClick();
        } finally {
            // The finally restores SDK_INT even if the click throws, so later tests do not run as
            // Android 9.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.VANILLA_ICE_CREAM);
        }
        DownloadManager downloads = (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);
        // One request only, carrying the attachment's absolute address.
        assertEquals(1, shadowOf(downloads).getRequestCount());
        assertEquals("http://www.portal.example/uploads/attachments/receipt-1005.png",
                shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());
    }

    @Test
    public void replyNeedsTextThenGoesToTheSenderUnderTheThread() {
        MainActivity main = openThread();
        click(main, R.id.replyButton);
        assertTrue(screen(main) instanceof MessageSendFragment);
        assertEquals(View.GONE, main.findViewById(R.id.title_editText).getVisibility());
        // An empty reply only shows a toast; View2 becoming visible after the real send marks
        // success.
        click(main, R.id.send_button);
        assertEquals("لطفا متن پاسخ را مشخص کنید", toast());
        type(main, R.id.text_editText, "پرداخت شد، سپاس & خدا نگهدار");
        click(main, R.id.send_button);
        assertEquals(View.VISIBLE, main.findViewById(R.id.View2).getVisibility());
        JSONObject reply = lastMessage();
        // The reply keeps the thread's id 1005 as ParentId and goes to 204, the thread's sender;
        // the comma and ampersand must arrive unchanged, which needs encoding in the request.
        assertEquals(1005, reply.optInt("ParentId"));
        assertEquals(204, reply.optInt("ReceiverId"));
        assertEquals("پرداخت شد، سپاس & خدا نگهدار", reply.optString("Text"));
        click(main, R.id.return_button);
        // Back in the thread, the new reply makes four entries.
        assertEquals(4, list(main, R.id.detailsListView).getAdapter().getCount());
    }

    @Test
    public void replyCancelReturnsToTheThread() {
        MainActivity main = openThread();
        click(main, R.id.replyButton);
        click(main, R.id.cancel_button);
        assertTrue(screen(main) instanceof MessageDetailFragment);
    }

    @Test
    public void newMessageNeedsATitleThenGoesToTheChosenReceiver() throws Exception {
        httpsOnly();
        MainActivity main = openCategory(R.id.money_button);
        click(main, R.id.sendMessageButton);
        assertEquals("مالی", text(main, R.id.category_editText));
        Spinner receivers = (Spinner) main.findViewById(R.id.receiversSpinner);
        // With the title empty, send stops at the title check; choosing entry 1 then sends to
        // receiver 202 under category 3, the fees category.
        assertEquals(4, receivers.getAdapter().getCount());
        click(main, R.id.send_button);
        assertEquals("لطفا موضوع پیام را مشخص کنید", toast());
        receivers.setSelection(1);
        type(main, R.id.title_editText, "سوال درباره قسط سوم");
        type(main, R.id.text_editText, "مهلت پرداخت قسط سوم چه روزی است؟");
        click(main, R.id.send_button);
        assertEquals(View.VISIBLE, main.findViewById(R.id.View2).getVisibility());
        JSONObject sent = lastMessage();
        assertEquals(202, sent.optInt("ReceiverId"));
        assertEquals(3, sent.optInt("CategoryId"));
        assertEquals("سوال درباره قسط سوم", sent.optString("Title"));
        click(main, R.id.return_button);
        assertTrue(screen(main) instanceof MessagesListFragment);
    }

    @Test
    public void newMessageWithoutTheReceiversListIsNotSent() throws Exception {
        MainActivity main = openCategory(R.id.money_button);
        // The category list loaded before the server stopped, so only the receivers request fails,
        // and with a title typed the toast names the missing receiver.
        withoutServer(() -> {
            click(main, R.id.sendMessageButton);
            type(main, R.id.title_editText, "سوال درباره قسط سوم");
            click(main, R.id.send_button);
            assertEquals("لطفا گیرنده پیام را مشخص کنید", toast());
        });
    }

    @Test
    public void leavingTheThreadOrANewMessageBeforeTheAnswerIsNoCrash() {
        MainActivity main = openCategory(R.id.money_button);
        ListView messages = list(main, R.id.messagesListView);
        leaveBeforeTheAnswer(main, () -> messages.performItemClick(row(messages, 0), 0, 0));
        // Leaving returned to the home screen, so the fees list is reopened before the second
        // screen is tried.
        click(main, R.id.info_button);
        click(main, R.id.money_button);
        leaveBeforeTheAnswer(main, () -> main.findViewById(R.id.sendMessageButton).performClick());
    }

    @Test
    public void newMessageCancelReturnsToTheList() {
        MainActivity main = openCategory(R.id.money_button);
        click(main, R.id.sendMessageButton);
        click(main, R.id.cancel_button);
        assertTrue(screen(main) instanceof MessagesListFragment);
    }

    @Test
    public void serversRefusalIsShown() throws Exception {
        MainActivity main = openThread();
        click(main, R.id.replyButton);
        // The messages are emptied after the reply form opens, so the server refuses the reply;
        // its message is shown as the toast and View2 stays hidden.
        server.data().put("messages", new JSONArray());
        type(main, R.id.text_editText, "سلام");
        click(main, R.id.send_button);
        assertEquals("پیام اصلی یافت نشد", toast());
        assertEquals(View.GONE, main.findViewById(R.id.View2).getVisibility());
    }
}

/*
 * Checks the feedback screen end to end. The local checks run on each submit, the draft of text
 * and phone is kept from one screen instance to the next, and a full submit with a picture is
 * stored by the cloud and clears the draft. A user must be in the user cache first, which user()
 * writes; only the full submit needs that user registered with the cloud. Pictures come in through
 * pickPicture(), which plays the gallery round trip by hand.
 */
package com.zenlavex.anxinyongdian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.zenlavex.anxinyongdian.mvp.activity.user.FeedbackActivity;
import com.zenlavex.anxinyongdian.mvp.bean.YYUserInfo;
import com.zenlavex.anxinyongdian.mvp.utils.UserUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import standin.cloud.CloudStandIn;

/** J14: the feedback screen against the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest extends AppTestBase {

    /**
     * Writes a cached user with the given id and a fixed name; the id does not have to exist in
     * the cloud.
     */
    private static void user(long id) {
        YYUserInfo user = new YYUserInfo();
        user.setUserId(id);
        user.setUserName("tester");
        UserUtils.saveUserCache(RuntimeEnvironment.getApplication(), user);
    }

    /**
     * Returns the latest toast as soon as the click returns, so it sees only a message shown
     * during the click; a full submit is waited on separately.
     */
    private static String submit(FeedbackActivity activity, String text, String phone) {
        ((EditText) activity.findViewById(R.id.feedback_content)).setText(text);
        ((EditText) activity.findViewById(R.id.feedback_phone)).setText(phone);
        activity.findViewById(R.id.subit).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    /** A picture picked through the popup's gallery button comes back as the activity's result 188. */
    static void pickPicture(Activity activity, int viewId) throws Exception {
        // A small file named .jpg in the cache directory serves as the picked picture.
        File picture = new File(activity.getCacheDir(), "picked.jpg");
        Files.write(picture.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3});
        activity.findViewById(viewId).performClick();
        // The popup is the latest one the app has shown; its pick-photo button starts the gallery
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_pick_photo).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The recorded request is answered with RESULT_OK and the file's Uri, as a gallery would
        // answer it.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
    }

    /** J14: text, phone and a picture are sent; the cloud keeps them and the draft is cleared. */
    @Test
    public void feedbackIsSentAndTheDraftCleared() throws Exception {
        // The user is registered and not only cached, so the cloud takes the upload.
        user(register(PHONE, PSD));
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        pickPicture(activity, R.id.feedback_picture);
        submit(activity, "总是跳闸怎么办", "13800000000");
        // The screen finishes on success, so this wait covers the upload.
        waitUntil(activity::isFinishing);
        assertEquals("反馈已提交", ShadowToast.getTextOfLatestToast());
        @SuppressWarnings("unchecked")
        Map<String, Object> sent = (Map<String, Object>) CloudStandIn.feedback().get(0).get("feedback");
        assertEquals("总是跳闸怎么办", sent.get("content"));
        assertEquals("13800000000", sent.get("phone"));
        assertTrue(sent.get("picture").toString().endsWith(".jpg"));
        // A fresh screen shows an empty text field, so the draft was cleared.
        FeedbackActivity again = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        assertEquals("", ((EditText) again.findViewById(R.id.feedback_content)).getText().toString());
    }

    /** The checks in order (text under 5 characters, no phone, no picture), and the draft kept between visits. */
    @Test
    public void checksAndDraft() {
        user(7);
        ActivityController<FeedbackActivity> first = Robolectric.buildActivity(FeedbackActivity.class).setup();
        // 断电了 has 3 characters, under the 5 needed, so the length check fires before the phone is
        // looked at.
        assertEquals("反馈内容不能少于5个字", submit(first.get(), "断电了", "13800000000"));
        assertEquals("请填写联系电话", submit(first.get(), "总是跳闸怎么办", ""));
        // With the text and phone both valid, only the missing picture is left to report.
        assertEquals("请添加图片", submit(first.get(), "总是跳闸怎么办", "13800000000"));
        // Destroying the screen and building a new one shows that the draft outlives the instance;
        // it holds the values of the last submit.
        first.pause().stop().destroy();
        FeedbackActivity second = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        assertEquals("总是跳闸怎么办", ((EditText) second.findViewById(R.id.feedback_content)).getText().toString());
        assertEquals("13800000000", ((EditText) second.findViewById(R.id.feedback_phone)).getText().toString());
    }
}

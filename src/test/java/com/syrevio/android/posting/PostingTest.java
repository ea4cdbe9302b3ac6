/*
 * Drives the image, voice and video posting screens end to end against the server rule from
 * PostingTestBase. Each test builds a post in an activity and uploads it from the options menu. It
 * then waits for the activity to finish with its screen's result code and reads the single event
 * back to compare the stored file. Gallery and BusyMicrophone replace the system gallery and the
 * media recorder, so that a pick and a failed start happen on demand. The draft tests check that
 * drafts are written to SQLite from the menu, listed by DraftBoxActivity, and removed when resent,
 * deleted or refused after a failed upload.
 */
package com.syrevio.android.posting;

import static com.syrevio.android.ServerTestSupport.idle;
import static com.syrevio.android.ServerTestSupport.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.syrevio.android.greenDao.DraftBox;
import com.syrevio.android.ui.R;
import com.syrevio.android.ui.activity.DraftBoxActivity;
import com.syrevio.android.ui.activity.ImageActivity;
import com.syrevio.android.ui.activity.RecorderActivity;
import com.syrevio.android.ui.activity.VideoActivity;
import com.syrevio.android.util.SqliteUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PostingTest extends PostingTestBase {

    /** The gallery: answers the picked Uri with the photo's path in its DATA column. */
    public static class Gallery extends ContentProvider {
        /**
         * Static so a test can change what the next query returns between two picks without
         * holding the provider instance.
         */
        static String path;
        @Override public boolean onCreate() { return true; }
        /**
         * Ignores the Uri and every argument and returns a single row, so each query yields the
         * path set most recently.
         */
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
            cursor.addRow(new Object[] { path });
            return cursor;
        }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Clicks the select button and checks that the activity asked for a pick. It then delivers a
     * Uri under the authority Gallery is registered with, so the activity resolves the picked path
     * through Gallery.query.
     */
    private static void pick(Activity activity) {
        activity.findViewById(R.id.image_selete).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://posting.gallery/images/1")));
    }

    /**
     * The upload does not complete within the click, so until waits for the activity to finish
     * before its result code and "result" extra are read.
     */
    private void uploadAndWait(Activity activity, int menuId, int resultCode) throws Exception {
        shadowOf(activity).clickMenuItem(menuId);
        until(activity::isFinishing);
        assertEquals(resultCode, shadowOf(activity).getResultCode());
        assertEquals("ok", shadowOf(activity).getResultIntent().getStringExtra("result"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void photoFromTheGalleryIsCompressedAndUploaded() throws Exception {
        // A real 1440 by 960 JPEG; native graphics mode lets Bitmap.compress write actual image
        // bytes.
        File photo = server.newFile("photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(1440, 960, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Robolectric.setupContentProvider(Gallery.class, "posting.gallery");
        ImageActivity activity = Robolectric.buildActivity(ImageActivity.class).setup().get();
        shadowOf(activity).clickMenuItem(R.id.image_upload); // nothing to post: refused
        assertNull(ShadowDialog.getLatestDialog());

        // a file that is no image can't be compressed: it is used as it is, and the next pick leaves it
        File broken = server.newFile("broken.jpg");
        // The first pick is a file that cannot be decoded. The assertion after the second pick
        // checks that replacing it leaves it on disk.
        Gallery.path = broken.getPath();
        pick(activity);
        Gallery.path = photo.getPath();
        pick(activity);
        assertTrue(broken.exists());
        // The preview layout is visible because a picture is held.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.image_picLayout).getVisibility());
        // the camera opened and cancelled keeps the picture
        activity.findViewById(R.id.image_take).performClick();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_CANCELED, null);
        ((EditText) activity.findViewById(R.id.image_content)).setText("路口积水");
        // 1213 is the result code ImageActivity reports after a successful upload.
        uploadAndWait(activity, R.id.image_upload, 1213);

        JSONObject event = onlyEvent();
        assertEquals("路口积水", event.getString("content"));
        // The stored image is 720 wide, half the 1440 source, which shows that the compressed copy
        // was sent rather than the original file.
        assertEquals(720, javax.imageio.ImageIO.read(served(event, "imgPath")).getWidth());
        // the draft saved for the upload is gone once it succeeded
        assertTrue(drafts().isEmpty());
    }

    @Test
    public void aVoiceNoteIsUploaded() throws Exception {
        RecorderActivity activity = Robolectric.buildActivity(RecorderActivity.class).setup().get();
        // Starting and then stopping a recording must enable the audition button.
        activity.findViewById(R.id.btnStart).performClick();
        activity.findViewById(R.id.btnStop).performClick();
        assertTrue(activity.findViewById(R.id.audition).isEnabled());
        // the recorder wrote this clip into the voice folder
        File[] clips = new File(Environment.getExternalStorageDirectory(), "YSER/Voice").listFiles();
        // Known bytes go into the clip so the served copy can be compared with it byte for byte.
        byte[] voice = { 35, 33, 65, 77, 82, 10, 1, 2, 3 };
        Files.write(clips[0].toPath(), voice);
        // listening again releases the earlier player
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clips[0].getPath()), new ShadowMediaPlayer.MediaInfo());
        activity.findViewById(R.id.audition).performClick();
        // mPlayer is private, so reflection captures the player from the first click to check its
        // state after the second.
        Field player = RecorderActivity.class.getDeclaredField("mPlayer");
        player.setAccessible(true);
        MediaPlayer first = (MediaPlayer) player.get(activity);
        activity.findViewById(R.id.audition).performClick();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        // 1214 is RecorderActivity's success result code.
        uploadAndWait(activity, R.id.recorder_upload, 1214);

        JSONObject event = onlyEvent();
        assertTrue(event.getString("voicePath").endsWith(".amr"));
        assertArrayEquals(voice, Files.readAllBytes(served(event, "voicePath").toPath()));
    }

    /** A microphone that another app holds: the recorder fails to start, as it does on a device. */
    @Implements(MediaRecorder.class)
    public static class BusyMicrophone extends ShadowMediaRecorder {
        /**
         * Only start() is replaced; the other recorder calls keep ShadowMediaRecorder's behaviour.
         */
        @Implementation
        @Override
        protected void start() {
            throw new RuntimeException("start failed.");
        }
    }

    @Test
    @Config(shadows = BusyMicrophone.class)
    public void aRecordingThatCannotStartSaysSo() throws Exception {
        RecorderActivity activity = Robolectric.buildActivity(RecorderActivity.class).setup().get();
        // no voice folder (a file stands in its place), then a busy microphone
        File folder = new File(Environment.getExternalStorageDirectory(), "YSER/Voice");
        // The voice folder exists after setup, since delete must succeed. A plain file put in its
        // place makes the first start fail, and the stop button stays disabled.
        assertTrue(folder.delete() && folder.createNewFile());
        activity.findViewById(R.id.btnStart).performClick();
        assertFalse(activity.findViewById(R.id.btnStop).isEnabled());
        // With a real folder back, the second start reaches MediaRecorder.start, which
        // BusyMicrophone makes throw. Both buttons must return to idle: start enabled and stop
        // disabled.
        assertTrue(folder.delete() && folder.mkdirs());
        activity.findViewById(R.id.btnStart).performClick();
        assertTrue(activity.findViewById(R.id.btnStart).isEnabled());
        assertFalse(activity.findViewById(R.id.btnStop).isEnabled());
    }

    @Test
    public void aVideoFromTheCameraIsUploaded() throws Exception {
        VideoActivity activity = Robolectric.buildActivity(VideoActivity.class).setup().get();
        // The capture Intent names its output through EXTRA_OUTPUT. The test plays the camera by
        // writing bytes to that path before answering RESULT_OK.
        activity.findViewById(R.id.video_take).performClick();
        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.intent.getAction());
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        byte[] video = { 0, 0, 0, 24, 102, 116, 121, 112 };
        Files.write(new File(output.getPath()).toPath(), video);
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, new Intent());
        // 1215 is VideoActivity's success result code.
        uploadAndWait(activity, R.id.video_upload, 1215);

        JSONObject event = onlyEvent();
        assertTrue(event.getString("videoPath").endsWith(".mp4"));
        assertArrayEquals(video, Files.readAllBytes(served(event, "videoPath").toPath()));
    }

    /**
     * Reads the drafts stored for the registered account straight from SQLite, independent of any
     * activity.
     */
    private List<DraftBox> drafts() {
        return new SqliteUtils(RuntimeEnvironment.getApplication())
                .onekeyGetDraftBoxList(c.getDRAFTBOX_DB(), shared.getAid());
    }

    /**
     * Clicks one button of the latest alert dialog, then calls idle() before the caller's
     * assertions run.
     */
    private static void answer(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        idle();
    }

    @Test
    public void aDraftIsSavedListedSentAgainAndGoneAndAnotherDeleted() throws Exception {
        // Two drafts come from two different screens, each saved from its draft-box menu item
        // without uploading.
        ImageActivity image = Robolectric.buildActivity(ImageActivity.class).setup().get();
        ((EditText) image.findViewById(R.id.image_content)).setText("桥下有人钓鱼");
        shadowOf(image).clickMenuItem(R.id.image_draftbox);
        RecorderActivity voice = Robolectric.buildActivity(RecorderActivity.class).setup().get();
        ((EditText) voice.findViewById(R.id.voice_content)).setText("广场舞");
        shadowOf(voice).clickMenuItem(R.id.recorder_draftbox);
        assertEquals(2, drafts().size());

        DraftBoxActivity box = Robolectric.buildActivity(DraftBoxActivity.class).setup().get();
        ListView list = (ListView) box.findViewById(R.id.draftbox_listview);
        assertEquals(2, list.getAdapter().getCount());
        // The first row's text must match the first draft that drafts() returns.
        String first = drafts().get(0).getContent();
        assertEquals(first, ((TextView) list.getAdapter().getView(0, null, list)
                .findViewById(R.id.draftbox_list_text)).getText().toString());
        // Resending the first draft uploads it. The list shrinking to one row shows the draft was
        // removed after the upload.
        shadowOf(list).performItemClick(0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // 重新发送
        until(() -> list.getAdapter().getCount() == 1);
        assertEquals(first, onlyEvent().getString("content"));

        // Deleting the remaining draft empties the list and the database without any wait. The
        // server still holds only the one resent event.
        shadowOf(list).performItemClick(0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // 删除
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(0, drafts().size());
        assertEquals(1, events().length());
    }

    @Test
    public void aFailedUploadKeepsTheDraftOrDropsIt() throws Exception {
        // With the server stopped, every upload fails.
        server.get().stop();
        ImageActivity image = Robolectric.buildActivity(ImageActivity.class).setup().get();
        ((EditText) image.findViewById(R.id.image_content)).setText("停电了");
        shadowOf(image).clickMenuItem(R.id.image_upload);
        // until waits for the progress dialog to give way to the save prompt. The draft is already
        // stored by then, so BUTTON_NEGATIVE must remove it.
        until(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog)); // the save prompt
        assertEquals(1, drafts().size());
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(0, drafts().size());

        RecorderActivity voice = Robolectric.buildActivity(RecorderActivity.class).setup().get();
        ((EditText) voice.findViewById(R.id.voice_content)).setText("停水了");
        shadowOf(voice).clickMenuItem(R.id.recorder_upload);
        until(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog)); // the save prompt
        // BUTTON_POSITIVE keeps the draft along with its text.
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("停水了", drafts().get(0).getContent());
    }
}

/*
 * Covers viewing posts. An event with a voice file and one comment is created through direct
 * server calls and opened in DetailActivity, which lists the comments and opens the voice file.
 * The detail reloads after a new comment is written in EventCommentsActivity. ShowActivity is then
 * checked to show a still image in its PhotoView and a GIF in its GIF view. Both images are served
 * from the server rule's root, addressed as c.getIP() plus the stored path.
 */
package com.syrevio.android.posting;

import static com.syrevio.android.ServerTestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.syrevio.android.ServerTestSupport;
import com.syrevio.android.po.CommentExchange;
import com.syrevio.android.po.EventObj;
import com.syrevio.android.po.StringFileExchange;
import com.syrevio.android.ui.R;
import com.syrevio.android.ui.activity.DetailActivity;
import com.syrevio.android.ui.activity.EventCommentsActivity;
import com.syrevio.android.ui.activity.ShowActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import uk.co.senab.photoview.PhotoView;

@RunWith(RobolectricTestRunner.class)
public class ViewingTest extends PostingTestBase {

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void theDetailShowsTheCommentsAndOneWrittenThroughEventComments() throws Exception {
        // Uploads a voice event straight through the file-transfer service instead of driving
        // RecorderActivity. The "amr" suffix later sets the type the detail opens the media with.
        StringFileExchange f = new StringFileExchange();
        f.setAid(1L);
        f.setContent("十字路口堵车");
        f.setType("环境");
        f.setLatlng("30.5,114.3");
        f.setFlag("voice");
        f.setStringFile("AAEC");
        f.setFileSuffix("amr");
        ServerTestSupport.call(c.getFILETRANSFER_SERVICEURL(), c.getFILETRANSFER_UPLOADSTRINGFILE(), "stringFileExchange", f);
        JSONObject e = onlyEvent();
        // This comment exists before the detail opens, so the list starts with one row.
        CommentExchange comment = new CommentExchange();
        comment.setAid(1L);
        comment.setEid(e.getLong("eid"));
        comment.setContent("绕行吧");
        ServerTestSupport.call(c.getFILTERDATA_SERVICEURL(), c.getFILTERDATA_WRITECOMMENT(), "commentExchange", comment);

        // The detail receives an EventObj built from the server's JSON. Its voice path is prefixed
        // with c.getIP() to form a full address.
        EventObj event = new EventObj();
        event.setEid(e.getString("eid"));
        event.setNick(e.getString("nick"));
        event.setType(e.getString("type"));
        event.setMediaIdentity("voice");
        event.setVoicePath(c.getIP() + e.getString("voicePath"));
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class,
                new Intent().putExtra(c.getKEY_EVENTOBJ(), event)).setup().get();
        assertEquals("小李", text(detail.getWindow().getDecorView(), R.id.detail_nick));
        ListView comments = (ListView) detail.findViewById(R.id.detail_commentList);
        // Comments load after the activity starts, so until polls for the row.
        until(() -> comments.getAdapter().getCount() == 1);
        // Clicking the media view starts an Intent typed audio/amr for the .amr voice file.
        detail.findViewById(R.id.detail_media).performClick();
        assertEquals("audio/amr", shadowOf(detail).getNextStartedActivity().getType());

        shadowOf(detail).clickMenuItem(R.id.detail_comment);
        // Robolectric only records the started activity, so the comment screen is built from the
        // same Intent.
        ShadowActivity.IntentForResult write = shadowOf(detail).getNextStartedActivityForResult();
        EventCommentsActivity writing = Robolectric.buildActivity(EventCommentsActivity.class,
                write.intent).setup().get();
        EditText content = (EditText) writing.findViewById(R.id.comments_content);
        // Both empty text and 141 characters are refused: no dialog opens and the screen stays
        // open.
        shadowOf(writing).clickMenuItem(R.id.comments_upload); // empty
        content.setText("长".repeat(141));
        shadowOf(writing).clickMenuItem(R.id.comments_upload); // too long
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(writing.isFinishing());
        content.setText("我也看到了");
        shadowOf(writing).clickMenuItem(R.id.comments_upload);
        until(writing::isFinishing);
        // Result code 1 is what the comment screen finishes with after a successful upload.
        assertEquals(1, shadowOf(writing).getResultCode());

        // Handing that result back makes the detail reload. The new comment becomes the second
        // row, carrying the account's nick.
        shadowOf(detail).receiveResult(write.intent, 1, shadowOf(writing).getResultIntent());
        until(() -> comments.getAdapter().getCount() == 2);
        View row = comments.getAdapter().getView(1, null, comments);
        assertEquals("我也看到了", text(row, R.id.comment_text));
        assertEquals("小李", text(row, R.id.comment_userinfo_username));
    }

    /**
     * Writes a 60 by 40 image into the server's image folder in the format named by the extension.
     * For example, name.substring(2) turns "1.png" into "png", so names need a one-character stem.
     * ShowActivity is then opened on its URL.
     */
    private ShowActivity show(String name) throws Exception {
        File image = new File(server.getRoot(), "image/" + name);
        image.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB), name.substring(2), image);
        return Robolectric.buildActivity(ShowActivity.class, new Intent()
                .putExtra(c.getKEY_IMGPATH(), c.getIP() + "files/image/" + name)).setup().get();
    }

    @Test
    public void aStillShowsInThePhotoViewAndAGifInTheGifView() throws Exception {
        ShowActivity still = show("1.png");
        assertEquals(View.GONE, still.findViewById(R.id.show_gifView).getVisibility());
        PhotoView photo = (PhotoView) still.findViewById(R.id.show_photo);
        // the loaded image goes through the options' displayer; the stub and failure images do not
        until(() -> photo.getDrawable() instanceof RoundedBitmapDisplayer.RoundedDrawable);

        ShowActivity gif = show("2.gif");
        // The GIF view turns visible only some time after creation, so until polls for it; the
        // PhotoView is hidden instead.
        until(() -> gif.findViewById(R.id.show_gifView).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, gif.findViewById(R.id.show_photo).getVisibility());
    }
}

/*
 * Robolectric tests of the feedback form and its replies screen, of the video player's failure
 * path and of freeing a full-screen ad image. send fills both fields, clicks submit and waits for
 * the toast that reports the outcome, since sending finishes off the main thread.
 */
package com.solretix.offers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FeedBackTest extends DeviceTest {
	private void send(FeedBack form, String feedback) throws Exception {
		// Resetting first means waitFor stops on this submission's toast, not on one left from the
		// last.
		ShadowToast.reset();
		form.feedbackEdit.setText(feedback);
		form.emailEdit.setText("reader@mail.example");
		// IDs are looked up by name through OffersActivity.resId.
		form.findViewById(OffersActivity.resId(form, "feedback_submit_Button", "id")).performClick();
		Wall.waitFor(() -> ShadowToast.getLatestToast() != null);
	}

	@Test
	public void feedbackIsSentAndItsRepliesShown() throws Exception {
		FeedBack form = Robolectric.buildActivity(FeedBack.class).setup().get();
		// Whitespace-only feedback is refused; real feedback succeeds and both fields are cleared.
		send(form, "   ");
		assertEquals("意见反馈失败，请再次提交！", ShadowToast.getTextOfLatestToast());
		send(form, "字再大一点");
		assertEquals("意见反馈成功，感谢您的宝贵意见！", ShadowToast.getTextOfLatestToast());
		assertEquals("", form.feedbackEdit.getText().toString());
		assertEquals("", form.emailEdit.getText().toString());

		form.findViewById(OffersActivity.resId(form, "feedback_replies_Button", "id")).performClick();
		Intent replies = shadowOf(form).getNextStartedActivity();
		// The replies screen shows a ProgressDialog while loading, then fills its text with each
		// feedback and its reply and dismisses the dialog.
		final FeedBackInfo info = Robolectric.buildActivity(FeedBackInfo.class, replies).setup().get();
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		Wall.waitFor(() -> info.contentView.getText().length() > 0);
		assertEquals("您的反馈：字再大一点\n回复：已收到，谢谢！\n", info.contentView.getText().toString());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		info.findViewById(OffersActivity.resId(info, "feedback_close_Button", "id")).performClick();
		assertTrue(info.isFinishing());
	}

	@Test
	public void aVideoThatFailsSaysSoAndCloses() {
		Intent intent = new Intent(app, VideoPlayerActivity.class).setData(Uri.parse("http://offers.example/video/1001.mp4"));
		VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
		assertTrue(player.loadingDialog.isShowing());
		VideoSurfaceView surface = (VideoSurfaceView) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
		// No media is set up for this address, so the playback started by surfaceChanged fails;
		// idling delivers message 4, which shows "play failed", dismisses the loading dialog and
		// finishes the activity.
		surface.surfaceChanged(surface.getHolder(), 0, 320, 240);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("play failed", ShadowToast.getTextOfLatestToast());
		assertFalse(player.loadingDialog.isShowing());
		assertTrue(player.isFinishing());
	}

	@Test
	public void closingTheFullScreenAdFreesItsImage() {
		Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		ImageView view = ViewFactory.createImageView(app, bitmap);
		DialogState.adView = view;
		DialogState.adBitmap = bitmap;
		// The ad's view and bitmap are read from DialogState's static fields; the dismiss listener
		// needs no dialog and recycles the bitmap.
		new GifDismissListener("http://offers.example/full/1001.png").onDismiss(null);
		assertTrue(bitmap.isRecycled());
	}
}

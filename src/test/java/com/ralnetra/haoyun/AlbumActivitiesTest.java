package com.ralnetra.haoyun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.ralnetra.haoyun.bean.Mom;
import com.ralnetra.haoyun.db.JournalDBHelper;
import com.ralnetra.haoyun.util.DateUtils;
import com.ralnetra.haoyun.util.FileUtils;
import com.ralnetra.haoyun.util.FirstRunUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class AlbumActivitiesTest {

	@Before
	public void setUp() throws Exception {
		TestState.reset();
	}

	@After
	public void tearDown() throws Exception {
		TestState.reset();
	}

	/**
	 * Marks the my-album screen as already run, so its first-run help dialog does not come up and
	 * become the latest dialog that the later ShadowDialog lookups read.
	 */
	private static void skipHelp() {
		FirstRunUtils.alreadyRun(RuntimeEnvironment.getApplication(), FirstRunUtils.ACTIVITY_MY_ALBUM);
	}

	/**
	 * A small real JPEG, as the device album would hand it over.
	 */
	private static File jpeg(File file) throws Exception {
		// 40 by 30 pixels, left half one colour and right half another, so the file holds real
		// image data that ImageIO can encode.
		BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 40; x++) {
			for (int y = 0; y < 30; y++) {
				image.setRGB(x, y, x < 20 ? 0xE07090 : 0x70A0E0);
			}
		}
		ImageIO.write(image, "jpg", file);
		return file;
	}

	/**
	 * Works for MyAlbumActivity and TodayAlbumActivity alike, as both keep their photos in a
	 * GridView with id listview.
	 */
	private static int photoCount(Activity album) {
		return ((GridView) album.findViewById(R.id.listview)).getAdapter().getCount();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Adds a photo through btn_add, the chooser's device album button and the album's result.
	 */
	private static void addPhotoFromDeviceAlbum(PhotoAlbumActivity album) throws Exception {
		album.findViewById(R.id.btn_add).performClick();
		AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
		// Opened from these screens, the chooser must keep its in-app album button hidden.
		assertEquals(View.GONE, chooser.findViewById(R.id.btn_haoyun_album).getVisibility());
		chooser.findViewById(R.id.btn_album).performClick();
		// The pick is started for a result; its intent, wrapped in ACTION_CHOOSER, is the key
		// receiveResult later uses to route the answer back.
		ShadowActivity.IntentForResult pick = shadowOf(album).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_CHOOSER, pick.intent.getAction());
		File picked = jpeg(File.createTempFile("picked", ".jpg"));
		// A RESULT_OK answer whose data is the picked file's Uri, as a device album would return
		// it.
		shadowOf(album).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		// Deleted once the result is handled, so what the album later lists is the file it wrote
		// under the photo path, which the first test checks by name.
		picked.delete();
	}

	@Test
	public void myAlbumAddsPickedPhotoSeenInBothAlbums() throws Exception {
		skipHelp();
		// setup() takes the activity through create, start and resume, so its views are filled
		// before the first assertion.
		MyAlbumActivity album = Robolectric.buildActivity(MyAlbumActivity.class).setup().get();
		assertEquals(View.VISIBLE, album.findViewById(R.id.empty).getVisibility());

		// Leaving the device album without a pick adds nothing.
		album.findViewById(R.id.btn_add).performClick();
		// The device-album button of the chooser dialog just opened by btn_add.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_album).performClick();
		// A cancelled pick with null data must leave the grid empty.
		shadowOf(album).receiveResult(shadowOf(album).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertEquals(0, photoCount(album));
		// Nor does a camera that hands back no picture.
		album.findViewById(R.id.btn_add).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_camera).performClick();
		// RESULT_OK with only an output extra and no picture file must add nothing either.
		shadowOf(album).receiveResult(shadowOf(album).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().putExtra("output", 1));
		assertEquals(0, photoCount(album));

		addPhotoFromDeviceAlbum(album);
		assertEquals(1, photoCount(album));
		assertEquals(View.GONE, album.findViewById(R.id.empty).getVisibility());
		// Today's date in the dotted form the album puts in file names and passes as
		// photo_album_date.
		String today = DateUtils.transform(System.currentTimeMillis(), "yyyy.MM.dd");
		List<String> files = FileUtils.listFiles(FileUtils.getPhotoPath());
		// The dots are escaped for the regex; the empty field before .jpg is the title, which a
		// new photo lacks, and the name itself is the failure message.
		assertTrue(files.get(0), files.get(0).matches("\\d+@" + today.replace(".", "\\.") + "@\\.jpg"));

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TodayAlbumActivity.class).putExtra("photo_album_date", today);
		// With today's date as its extra, this album shows the today title and the photo just
		// added.
		TodayAlbumActivity todayAlbum = Robolectric.buildActivity(TodayAlbumActivity.class, intent).setup().get();
		assertEquals(todayAlbum.getString(R.string.photo_album_today), text(todayAlbum, R.id.text_title));
		assertEquals(1, photoCount(todayAlbum));
		intent.putExtra("photo_album_date", "2024.01.05");
		// The same intent with another date lists nothing, since the photo is filed under today's
		// date only.
		assertEquals(0, photoCount(Robolectric.buildActivity(TodayAlbumActivity.class, intent).setup().get()));
	}

	@Test
	public void photoScreenRenamesSetsAvatarAndDeletes() throws Exception {
		skipHelp();
		// Two photos with creation parts 1000 and 2000 on consecutive dates; the grid lists them
		// in this order, as position 1 opens the second one.
		jpeg(new File(FileUtils.getPhotoPath(), "1000@2024.01.05@.jpg"));
		jpeg(new File(FileUtils.getPhotoPath(), "2000@2024.01.06@.jpg"));
		MyAlbumActivity album = Robolectric.buildActivity(MyAlbumActivity.class).setup().get();
		GridView grid = (GridView) album.findViewById(R.id.listview);
		// The row view comes straight from the adapter, since the grid has had no layout pass to
		// create one.
		grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, grid.getAdapter().getItemId(1));
		ShadowActivity.IntentForResult open = shadowOf(album).getNextStartedActivityForResult();
		assertEquals(PhotoSettingActivity.class.getName(), open.intent.getComponent().getClassName());

		PhotoSettingActivity photo = Robolectric.buildActivity(PhotoSettingActivity.class, open.intent).setup().get();
		// Position 1 of two shows as 2/2 with that photo's date, and forward is disabled on the
		// last photo.
		assertEquals("2/2", text(photo, R.id.text_photo_number));
		assertEquals("2024.01.06", text(photo, R.id.text_photo_date));
		assertFalse(photo.findViewById(R.id.btnForward).isEnabled());
		assertEquals(View.VISIBLE, photo.findViewById(R.id.bar_my_photo_setting).getVisibility());
		assertEquals(View.GONE, photo.findViewById(R.id.bar_today_photo_setting).getVisibility());
		photo.findViewById(R.id.btnPrevious).performClick();
		assertEquals("1/2", text(photo, R.id.text_photo_number));

		photo.findViewById(R.id.btn_set_title).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// editText walks the dialog's decor view to find its input box.
		editText(dialog.getWindow().getDecorView()).setText("第一次B超");
		// This dialog takes the new title on its negative button.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Runs the work the click posted to the main looper before the title is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("第一次B超", text(photo, R.id.text_photo_title));
		// The renamed file keeps its creation part and date and carries the title, encoded, in its
		// third field.
		assertTrue(new File(FileUtils.getPhotoPath(), "1000@2024.01.05@%E7%AC%AC%E4%B8%80%E6%AC%A1B%E8%B6%85.jpg").exists());

		photo.findViewById(R.id.btn_set_as_avatar).performClick();
		assertEquals(photo.getString(R.string.str_config_head_success), ShadowToast.getTextOfLatestToast());
		// The avatar path now names a non-empty file.
		assertTrue(new File(Mom.getAvatar()).length() > 0);

		photo.findViewById(R.id.btn_delete).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Deletion is confirmed by the dialog's negative button and finished by the posted work
		// run here.
		shadowOf(Looper.getMainLooper()).idle();
		// The remaining photo becomes 1/1 and shows its own date.
		assertEquals("1/1", text(photo, R.id.text_photo_number));
		assertEquals("2024.01.06", text(photo, R.id.text_photo_date));
		// Feeding the album the photo screen's OK result makes it list the photos again, now one.
		shadowOf(album).receiveResult(open.intent, Activity.RESULT_OK, null);
		assertEquals(1, photoCount(album));

		// Deleting the last photo closes the screen.
		photo.findViewById(R.id.btn_delete).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Deleting the only photo leaves the photo directory empty and finishes the screen.
		assertTrue(photo.isFinishing());
		assertTrue(FileUtils.listFiles(FileUtils.getPhotoPath()).isEmpty());
	}

	/**
	 * Depth-first search that returns the first EditText under view, or null if there is none.
	 */
	private static EditText editText(View view) {
		if (view instanceof EditText) {
			return (EditText) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			EditText found = editText(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void todayAlbumMakesPhotoThumbnailOfItsOwnDate() throws Exception {
		// An album bound to a fixed past date, not today's, so the test can tell the two journal
		// entries apart.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TodayAlbumActivity.class).putExtra("photo_album_date", "2024.01.05");
		TodayAlbumActivity album = Robolectric.buildActivity(TodayAlbumActivity.class, intent).setup().get();
		addPhotoFromDeviceAlbum(album);
		GridView grid = (GridView) album.findViewById(R.id.listview);
		assertEquals(1, grid.getAdapter().getCount());
		// The grid's item id is the photo's creation time, later checked as the journal's photo
		// timestamp.
		long createdAt = grid.getAdapter().getItemId(0);

		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, createdAt);
		ShadowActivity.IntentForResult open = shadowOf(album).getNextStartedActivityForResult();
		// Photo screens opened from this album use request code 2.
		assertEquals(2, open.requestCode);
		TodayPhotoSettingActivity photo = Robolectric.buildActivity(TodayPhotoSettingActivity.class, open.intent).setup().get();
		assertEquals("2024.01.05", text(photo, R.id.text_photo_date));
		assertEquals(View.VISIBLE, photo.findViewById(R.id.bar_today_photo_setting).getVisibility());
		assertEquals(View.GONE, photo.findViewById(R.id.bar_my_photo_setting).getVisibility());

		photo.findViewById(R.id.btn_add_to_journal).performClick();
		assertEquals(photo.getString(R.string.text_photo_setting_add_to_journal_success),
				shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle());
		JournalDBHelper db = new JournalDBHelper(photo);
		// The journal entry is keyed by the album's date in yyyyMMdd form and holds that photo.
		assertEquals(createdAt, db.getJournal("20240105").getPhotoTimestamp());
		// Not today's entry.
		assertNull(db.getJournal(DateUtils.transform(System.currentTimeMillis(), "yyyyMMdd")));
	}

	@Test
	public void myAlbumShowsHelpOnFirstRunOnlyAndPicksInChooserMode() throws Exception {
		MyAlbumActivity album = Robolectric.buildActivity(MyAlbumActivity.class).setup().get();
		// The help dialog is posted with a delay, so the clock is moved 600 ms before looking for
		// it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		AlertDialog help = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(help.isShowing());
		assertEquals(album.getString(R.string.my_album), shadowOf(help).getTitle());
		help.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Its positive button records the first run, so the help is not shown again.
		assertFalse(FirstRunUtils.isFirstRun(album, FirstRunUtils.ACTIVITY_MY_ALBUM));

		// Picking for the avatar: a tap hands back the file rather than opening the photo screen.
		jpeg(new File(FileUtils.getPhotoPath(), "1000@2024.01.05@.jpg"));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyAlbumActivity.class).putExtra(MyAlbumActivity.CHOOSER_MODE, true);
		// Clears the dialogs seen so far, so the null check below sees only what the second
		// activity shows.
		ShadowDialog.reset();
		album = Robolectric.buildActivity(MyAlbumActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertNull(ShadowDialog.getLatestDialog());
		GridView grid = (GridView) album.findViewById(R.id.listview);
		// In chooser mode a tap sets the result instead of opening the photo screen.
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, grid.getAdapter().getItemId(0));
		assertNull(shadowOf(album).getNextStartedActivity());
		assertEquals(Activity.RESULT_OK, shadowOf(album).getResultCode());
		// The result's Uri ends with the photo's file name.
		assertEquals("1000@2024.01.05@.jpg", shadowOf(album).getResultIntent().getData().getLastPathSegment());
	}
}

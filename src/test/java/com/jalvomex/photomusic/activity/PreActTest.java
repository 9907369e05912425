/*
 * Tests the preview screen against a real render. setUp puts three solid photos (red, green, blue)
 * into the application's imageItems before building PreAct, so the activity opens on them. render
 * replays the service start that the activity asked for and can wait for every frame path in
 * app.selectedPaths. The seek bar maps steps to those paths: each photo spans 30 steps, 9 on the
 * photo and 21 through its transition, and the last photo has no transition. This gives 2 × 30 + 9
 * = 69 steps and 2 × 22 + 1 = 45 paths. The other helpers read text, the seek bar, the centre
 * colour of the shown frame and the latest dialog.
 */
package com.jalvomex.photomusic.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.Pro.MahaPro.videos01.videomaker.R;
import com.jalvomex.photomusic.Device;
import com.jalvomex.photomusic.MyApplication;
import com.jalvomex.photomusic.model.ImageData;
import com.jalvomex.photomusic.model.MusicTrack;
import com.jalvomex.photomusic.service.SerCreatorIma;
import com.jalvomex.photomusic.util.StateStore;
import com.videolib.libffmpeg.FfmpegUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PreActTest {
    private MyApplication app;
    private PreAct act;

    @Before
    public void setUp() throws Exception {
        Device.prepare();
        app = MyApplication.getInstance();
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE};
        for (int i = 0; i < 3; i++) {
            ImageData image = new ImageData();
            image.path = Device.photo("pre" + i, colors[i]).getPath();
            app.imageItems.add(image);
        }
        act = Robolectric.buildActivity(PreAct.class).setup().get();
    }

    // Runs the render the preview asked for; with all, waits for its 45 frames.
    private void render(boolean all) throws Exception {
        // getNextStartedService takes the intent the activity passed to startService, so the
        // service runs with the activity's own extras; startCommand(0, 1) passes flags 0 and start
        // id 1.
        Robolectric.buildService(SerCreatorIma.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // With all false the condition holds at once and nothing is waited for; with all true it
        // waits for 45 paths, 22 for each of the first two photos plus one for the last.
        Device.idleUntil(() -> !all || app.selectedPaths.size() == 45, 20000);
    }

    private String text(int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    private SeekBar seek() {
        return act.findViewById(R.id.sbPlayTime);
    }

    private static int pixel(Bitmap b, int x, int y) {
        // A missing bitmap reads as 0, which no colour check will match.
        return b == null ? 0 : b.getPixel(x, y);
    }

    private static Bitmap bitmap(View view) {
        // Returns null when the view shows no drawable or a drawable that is not a BitmapDrawable.
        return ((ImageView) view).getDrawable() instanceof BitmapDrawable b ? b.getBitmap() : null;
    }

    // The middle of the frame the preview shows (null until a rendered frame shows).
    private boolean shows(int color) {
        Bitmap b = bitmap(act.previewImage);
        // The sum of channel differences under 40 absorbs JPEG error: a green pixel read back as
        // (3, 250, 5) scores 3 + 5 + 5 = 13 and matches.
        int c = b == null ? 0 : pixel(b, b.getWidth() / 2, b.getHeight() / 2);
        return b != null && Math.abs(Color.red(c) - Color.red(color)) + Math.abs(Color.green(c) - Color.green(color))
                + Math.abs(Color.blue(c) - Color.blue(color)) < 40;
    }

    // Puts the seek bar's thumb at the fraction of its track by a touch there.
    private void drag(float fraction) {
        SeekBar bar = seek();
        // SeekBar maps touches only within its padded track, so x is placed between the paddings;
        // fraction 0 lands on the left padding edge, which gives progress 0.
        float y = bar.getHeight() / 2f, x = bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    private void press(AlertDialog dialog, int button) {
        // The click's dismissal and handlers are posted, so the looper is idled before the caller
        // checks the result.
        dialog.getButton(button).performClick();
        Device.idle(100);
    }

    private AlertDialog dialog() {
        // The dialog is shown by posted work, so the looper runs first or getLatestDialog would
        // return the previous dialog.
        Device.idle(100);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void opensOnThePhotosPlaysAndPausesOnTap() throws Exception {
        // The count label shows the three photos from setUp.
        assertEquals("( 3 )", text(R.id.txt_image));
        assertEquals("00:04", text(R.id.tvEndTime)); // 3 * 2 s less 21 steps of 2/30 s
        View gift = act.findViewById(R.id.img_ads);
        assertEquals(View.GONE, gift.getVisibility());
        // Clicking a GONE view still runs its listener; the test later checks that no activity was
        // started.
        gift.performClick();
        render(false);
        Device.idleUntil(() -> shows(Color.GREEN), 20000); // photo 2 after photo 1 and the transition
        assertEquals(View.GONE, act.loaderView.getVisibility());
        assertNotEquals("00:00", text(R.id.tvTime));
        assertTrue(act.mediaPlayer.isPlaying());
        assertNull(shadowOf(app).getNextStartedActivity());

        View preview = act.findViewById(R.id.video_clicker);
        // A tap on the preview pauses it: the progress stays put for a second of looper time and
        // the play button appears.
        preview.performClick();
        int at = seek().getProgress();
        Device.idle(1000);
        assertEquals(at, seek().getProgress());
        assertEquals(View.VISIBLE, act.playPauseButton.getVisibility());
        assertFalse(act.mediaPlayer.isPlaying());
        preview.performClick();
        // 500 ms at 2/30 s a step is about 7 steps, so the progress must have grown once playback
        // resumes.
        Device.idle(500);
        assertTrue(seek().getProgress() > at);
        assertEquals(View.GONE, act.playPauseButton.getVisibility());
        assertTrue(act.mediaPlayer.isPlaying());
    }

    // With no song chosen, the shipped tune is written to temp.mp3, which becomes the music played.
    @Test
    public void noSongPlaysTheShippedDefaultMusic() throws Exception {
        File temp = new File(FfmpegUtils.tempDir, "temp.mp3");
        // The default music is written in the background, so the test waits for both the music and
        // the player.
        Device.idleUntil(() -> app.getMusic() != null && act.mediaPlayer != null, 20000);
        assertEquals(temp.getPath(), app.getMusic().path);
        // Over 1000 ms means a real tune was written, not an empty file.
        assertTrue(FfmpegUtils.getDuration(temp.getPath()) > 1000);
        assertEquals(DataSource.toDataSource(act, Uri.fromFile(temp)), shadowOf(act.mediaPlayer).getDataSource());
    }

    // 2 of 3 photos rendered: 23 paths reach step 23 % 22 + 30 + 9 = 40; a drag to the end stops there
    // and the music goes to 40 steps of secondsPerFrame.
    @Test
    public void dragMovesPreviewAndMusicButNotPastTheRendered() throws Exception {
        // Only 2 photos are rendered, so 23 paths are ready and the secondary progress stops at
        // 40.
        app.imageLimit = 2;
        render(false);
        Device.idleUntil(() -> seek().getSecondaryProgress() == 40, 20000);
        act.findViewById(R.id.video_clicker).performClick();
        drag(0);
        Device.idleUntil(() -> shows(Color.RED), 5000);
        // Half of 69 steps is about step 34, which lies in the second photo's first 9 steps (30 to
        // 38), so green shows.
        drag(0.5f);
        Device.idleUntil(() -> shows(Color.GREEN), 5000);
        drag(1);
        assertEquals(40, seek().getProgress());
        Device.idle(100);
        // 40 × 1000 × 2/30 = 2666.67, cast to 2666 ms.
        assertEquals((int) (40 * 1000 * MyApplication.secondsPerFrame), act.mediaPlayer.getCurrentPosition());
    }

    // Step to path: an image's first sliceCount steps stay on it (path b * 22), the rest walk its transition.
    @Test
    public void seekStepsMapToFramePaths() {
        // Traced: 8 is inside photo 0's 9 steps, giving path 0, sub 8; 9 is its first transition
        // step, path 1; 35 is 5 steps into photo 1 (which starts at 30), path 22; 50 is transition
        // step 20 − 9 = 11 of photo 1, path 22 + 11 + 1 = 34.
        int[][] cases = {{8, 0, 8}, {9, 1, 0}, {35, 22, 5}, {50, 34, 0}};
        for (int[] c : cases) {
            // Calls the listener directly with fromUser false, so no touch or rendered frame is
            // needed.
            act.onProgressChanged(seek(), c[0], false);
            assertEquals(c[1], act.pathIndex);
            assertEquals(c[2], act.subIndex);
        }
    }

    @Test
    public void tabsSwitchPanelsIconsAndLines() {
        int[] icons = {R.id.imgEditAddImage, R.id.imgEditImage, R.id.imgEditSetTime, R.id.imgSetFrame};
        int[] panels = {R.id.cardEffect, R.id.li_image_music, R.id.li_set_time, R.id.cardViewFrame};
        int[] labels = {R.id.li_texteffect, R.id.li_textedit, R.id.li_texttime, R.id.li_textframe};
        int[] lines = {R.id.vi_line1, R.id.vi_line2, R.id.vi_line3, R.id.vi_line4};
        // The tabs are visited out of order, so each switch has to hide a tab that is not its
        // neighbour.
        for (int tab : new int[]{3, 1, 2, 0}) {
            act.findViewById(icons[tab]).performClick();
            for (int i = 0; i < 4; i++) {
                int shown = i == tab ? View.VISIBLE : View.GONE;
                assertEquals(shown, act.findViewById(panels[i]).getVisibility());
                assertEquals(shown, act.findViewById(labels[i]).getVisibility());
                assertEquals(shown, act.findViewById(lines[i]).getVisibility());
                // The pixel at (4, 14) of each icon bitmap is tinted 0xFFFF9800 on the chosen tab
                // and 0xFF9E9E9E on the others.
                assertEquals(i == tab ? 0xFFFF9800 : 0xFF9E9E9E, pixel(bitmap(act.findViewById(icons[i])), 4, 14));
            }
        }
    }

    @Test
    public void themeTapRerendersWithItsTransition() throws Exception {
        render(true);
        // Path 11 lies inside photo 0's transition (paths 1 to 21), so it depends on the theme;
        // path 0 would show only the photo.
        Bitmap fade = BitmapFactory.decodeFile(app.selectedPaths.get(11));
        ((RecyclerView) act.findViewById(R.id.rvThemes)).getChildAt(1).performClick();
        assertEquals("Slide", app.getSelectedTheme());
        assertEquals(0, seek().getProgress());
        assertEquals("Slide", shadowOf(app).peekNextStartedService().getStringExtra("selected_theme"));
        render(true);
        Bitmap slide = BitmapFactory.decodeFile(app.selectedPaths.get(11));
        // The quarter-width point is sampled because the two transitions are checked to draw that
        // point differently.
        int x = fade.getWidth() / 4, y = fade.getHeight() / 2;
        assertNotEquals(pixel(fade, x, y), pixel(slide, x, y));
    }

    @Test
    public void frameTapShowsOverThePreviewAndNoneClears() {
        act.findViewById(R.id.imgSetFrame).performClick();
        // Opening the frame tab makes the frame list show and lay out its children.
        Device.idle(100);
        RecyclerView frames = act.findViewById(R.id.rvFrame);
        ImageView overlay = act.findViewById(R.id.ivFrame);
        frames.getChildAt(1).performClick();
        Bitmap frame = bitmap(overlay);
        // The overlay is scaled to the screen width; its corner takes the frame's colour
        // 0xFFE53935 and its centre stays transparent.
        assertEquals(MyApplication.screenWidth, frame.getWidth());
        assertEquals(0xFFE53935, frame.getPixel(0, 0));
        assertEquals(Color.TRANSPARENT, frame.getPixel(frame.getWidth() / 2, frame.getHeight() / 2));
        // Child 0 is the no-frame entry and removes the overlay drawable.
        frames.getChildAt(0).performClick();
        assertNull(overlay.getDrawable());
    }

    @Test
    public void durationTapChangesEndTimeAndPace() throws Exception {
        act.findViewById(R.id.imgEditSetTime).performClick();
        render(true);
        Device.idle(100);
        RecyclerView durations = act.findViewById(R.id.rvDuration);
        // Item 4 may be off screen, and findViewHolderForAdapterPosition returns null for an item
        // that is not laid out.
        durations.scrollToPosition(4);
        Device.idle(100);
        durations.findViewHolderForAdapterPosition(4).itemView.performClick();
        assertEquals("00:11", text(R.id.tvEndTime)); // 3 * 5 s less 21 steps of 5/30 s
        // Dragging to 0 restarts from the start, so the next second measures the new pace alone.
        drag(0);
        Device.idle(1000);
        int steps = seek().getProgress(); // 6 steps a second at 5/30 s a step (15 at 2 s)
        // The range 5 to 8 allows for the timing of looper steps around the expected 6.
        assertTrue(String.valueOf(steps), steps >= 5 && steps <= 8);
    }

    @Test
    public void musicDialogPicksCancelsAndCuts() throws Exception {
        // Two songs are added to the media store before the dialog lists them.
        MusicTrack tune = Device.song("Evening tune", 3, "mp3");
        Device.song("Morning tune", 3, "wav");
        render(false);
        act.findViewById(R.id.img_edit_music).performClick();
        Dialog dialog = dialog();
        RecyclerView list = dialog.findViewById(R.id.rcv_music_default);
        assertEquals(2, list.getAdapter().getItemCount());
        list.getChildAt(0).performClick();
        // OK sets both selectedMusic and the application's music, closes the dialog and restarts
        // the player on the new file.
        dialog.findViewById(R.id.btn_ok).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(tune.path, app.selectedMusic.path);
        assertEquals(tune.path, app.getMusic().path);
        assertEquals("Evening tune", text(R.id.txt_music));
        Device.idleUntil(() -> act.mediaPlayer.isPlaying(), 20000);
        assertEquals(DataSource.toDataSource(act, Uri.parse(tune.path)), shadowOf(act.mediaPlayer).getDataSource());

        act.findViewById(R.id.img_edit_music).performClick();
        dialog = dialog();
        ((RecyclerView) dialog.findViewById(R.id.rcv_music_default)).getChildAt(1).performClick();
        // Cancel drops the pick of the second song and keeps the earlier choice.
        dialog.findViewById(R.id.btn_cancel).performClick();
        assertEquals(tune.path, app.selectedMusic.path);

        act.findViewById(R.id.img_edit_music).performClick();
        dialog().findViewById(R.id.ca_cut_music).performClick();
        // Cutting opens SongActEdit for a result instead of changing the music here.
        Intent cut = shadowOf(act).getNextStartedActivityForResult().intent;
        assertEquals(SongActEdit.class.getName(), cut.getComponent().getClassName());
    }

    @Test
    public void editImagesGoesBackToPickAgain() {
        act.findViewById(R.id.img_edit_image).performClick();
        // Leaving sets a static flag on the application as well as finishing the preview.
        assertTrue(act.isFinishing() && MyApplication.isImageEditRequested);
    }

    // At most 100 free megabytes is low: 100 MB is, 101 MB is not.
    @Test
    public void nextWarnsOfLowStorageElseAsksTheName() {
        // 100L << 20 is 104,857,600 bytes, exactly 25,600 blocks, so the free space reads back as
        // exactly 100 MB.
        Device.freeSpace(100L << 20);
        shadowOf(act).clickMenuItem(R.id.item_save);
        AlertDialog alert = dialog();
        assertEquals(act.getString(R.string.low_storage_alert_disc), ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        press(alert, DialogInterface.BUTTON_POSITIVE);
        // The alert's positive button opens the system storage settings.
        assertEquals(Settings.ACTION_INTERNAL_STORAGE_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());

        Device.freeSpace(101L << 20);
        shadowOf(act).clickMenuItem(R.id.item_save);
        AlertDialog name = dialog();
        assertNotSame(alert, name);
        // Playback is paused while the name dialog is open and resumes when it is dismissed with
        // the negative button.
        assertFalse(act.playbackTask.playing);
        press(name, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(act.playbackTask.playing);

        shadowOf(act).clickMenuItem(R.id.item_save);
        name = dialog();
        ((EditText) name.getCurrentFocus()).setText("Trip ");
        press(name, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Trip.mp4", PreAct.videoName);
        assertEquals(ProAct.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(act.isFinishing());
    }

    @Test
    public void backAsksAndConfirmLeaves() {
        // Home asks for confirmation first; only the positive button finishes and stores STOP as
        // true in StateStore.
        shadowOf(act).clickMenuItem(android.R.id.home);
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(act.isFinishing() && StateStore.getInstance().getBoolean("STOP"));
    }
}

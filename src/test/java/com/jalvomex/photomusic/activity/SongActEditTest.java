/*
 * Tests the song cutting screen with real audio files that Device.song makes and registers before
 * the activity opens. open builds SongActEdit and waits until its song list is loaded. click and
 * touch idle the main looper briefly after each input so the player's posted events land before
 * the asserts. The tests cover listing and searching, previewing and playing a selected range,
 * writing the cut to FfmpegUtils.audioDir and returning it, the waveform and marker input, and the
 * rules for refusing or failing a cut and for formatting positions.
 */
package com.jalvomex.photomusic.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.Pro.MahaPro.videos01.videomaker.R;
import com.audio.soundfile.SoundFile;
import com.jalvomex.photomusic.Device;
import com.jalvomex.photomusic.MyApplication;
import com.jalvomex.photomusic.model.MusicTrack;
import com.videolib.libffmpeg.FfmpegUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SongActEditTest {
    private SongActEdit edit;

    @Before
    public void setUp() {
        Device.prepare();
        // mainFinished is static, so each test starts it at false; the add-music test checks that
        // it becomes true.
        SongActEdit.mainFinished = false;
    }

    private void open() throws Exception {
        edit = Robolectric.buildActivity(SongActEdit.class).setup().get();
        // The songs are loaded asynchronously; the extra 100 ms lets the list bind its rows after
        // the field is set.
        Device.idleUntil(() -> edit.songs != null, 10000);
        Device.idle(100);
    }

    private RecyclerView list() {
        return edit.findViewById(R.id.rvMusicList);
    }

    private String shownName() {
        return ((TextView) edit.findViewById(R.id.tv_name_song)).getText().toString();
    }

    // A click, then the player's posted events
    private void click(View view) {
        view.performClick();
        Device.idle(10);
    }

    private void click(int id) {
        click(edit.findViewById(id));
    }

    private void touch(View view, int action, float x) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, view.getHeight() / 2f, 0));
        Device.idle(10);
    }

    @Test
    public void listsSongsWithTheFirstOnesWholeRange() throws Exception {
        MusicTrack alpha = Device.song("Alpha", 3, "mp3");
        Device.song("Beta", 2, "wav");
        open();
        assertEquals(2, list().getChildCount());
        assertEquals("Beta", ((TextView) list().getChildAt(1)).getText().toString());
        // The first song is selected on open, with a range covering its whole measured duration.
        assertEquals("Alpha", shownName());
        assertEquals(0, (int) edit.rangeSeekBar.getSelectedMinValue());
        assertEquals(alpha.duration, (long) edit.rangeSeekBar.getSelectedMaxValue());
    }

    @Test
    public void searchNarrowsTheListByTitle() throws Exception {
        Device.song("Alpha", 1, "mp3");
        Device.song("Beta", 1, "mp3");
        Device.song("Big Alphabet", 1, "wav");
        open();
        Toolbar toolbar = edit.findViewById(R.id.toolbar);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
        // Parts of titles, ignoring case
        search.setQuery("ALPH", false);
        // "ALPH" matches "Alpha" and "Big Alphabet" but not "Beta", and an empty query brings back
        // all 3.
        assertEquals(2, list().getAdapter().getItemCount());
        search.setQuery("", false);
        assertEquals(3, list().getAdapter().getItemCount());
    }

    @Test
    public void tapNextAndPreviousSelectAndPlay() throws Exception {
        Device.song("Alpha", 2, "mp3");
        Device.song("Beta", 2, "mp3");
        open();
        click(list().getChildAt(1));
        assertEquals("Beta", shownName());
        assertTrue(edit.previewPlayer.isPlaying());
        // Next on the last song and previous on the first leave the selection where it is.
        click(R.id.iv_next);
        assertEquals("Beta", shownName());
        click(R.id.iv_previous);
        assertEquals("Alpha", shownName());
        click(R.id.iv_previous);
        assertEquals("Alpha", shownName());
        assertTrue(edit.previewPlayer.isPlaying());
    }

    // Reached with next, then tapped: neither shows playing nor keeps a player that a later tap would use.
    @Test
    public void anUnreadableSongIsNotPlayed() throws Exception {
        Device.song("Alpha", 2, "mp3");
        MusicTrack beta = Device.song("Beta", 2, "mp3");
        open();
        // From here on, setting Beta's path as a data source throws the IOException.
        ShadowMediaPlayer.addException(DataSource.toDataSource(beta.path), new IOException("unreadable"));
        // Next from Alpha reaches Beta and fails; play on Beta then fails again the same way.
        for (int id : new int[]{R.id.iv_next, R.id.iv_play}) {
            click(id);
            assertFalse(edit.previewPlaying);
            assertNull(edit.previewPlayer);
            assertEquals(edit.getString(R.string.play_error), ShadowToast.getTextOfLatestToast());
        }
        // Going back to a readable song still plays, so the failure left no broken player behind.
        click(R.id.iv_previous);
        assertTrue(edit.previewPlayer.isPlaying());
    }

    @Test
    public void playPreviewsTheRange() throws Exception {
        Device.song("Alpha", 5, "wav");
        open();
        // The range is cut to 0–2000 of the 5000 ms song, so playback stops near 2000 ms within
        // the 3000 ms idle.
        edit.rangeSeekBar.setSelectedMaxValue(2000);
        click(R.id.iv_play);
        assertTrue(edit.previewPlayer.isPlaying());
        Device.idle(3000);
        assertFalse(edit.previewPlayer.isPlaying());
        // A second tap starts the range again, and a third pauses it.
        click(R.id.iv_play);
        assertTrue(edit.previewPlayer.isPlaying());
        click(R.id.iv_play);
        assertFalse(edit.previewPlayer.isPlaying());

        click(list().getChildAt(0));
        View bar = edit.rangeSeekBar;
        touch(bar, MotionEvent.ACTION_DOWN, 0);
        // Dragging the low thumb to half width puts the start near half of 5000 ms; the paddings
        // move it, hence the 2000–3000 window.
        touch(bar, MotionEvent.ACTION_MOVE, bar.getWidth() / 2f);
        touch(bar, MotionEvent.ACTION_UP, bar.getWidth() / 2f);
        int start = edit.rangeSeekBar.getSelectedMinValue();
        assertTrue(start > 2000 && start < 3000);
        // The player seeks to the new start, within 50 ms.
        assertEquals(start, edit.previewPlayer.getCurrentPosition(), 50);
    }

    @Test
    public void addMusicCutsTheRangeAndReturnsIt() throws Exception {
        Device.song("Alpha", 3, "mp3");
        open();
        click(R.id.tv_add_music);
        Device.idleUntil(edit::isFinishing, 20000);
        // The cut covers the song's whole 0–3000 ms range, so its length is 3000 ms within 100 ms.
        File cut = new File(FfmpegUtils.audioDir, "temp1.mp3");
        assertEquals(3000, FfmpegUtils.getDuration(cut.getPath()), 100);
        MusicTrack music = MyApplication.getInstance().selectedMusic;
        assertEquals(cut.getPath(), music.path);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        assertTrue(SongActEdit.mainFinished);
        // The cut is also registered in the media store under the returned track's title.
        Cursor row = edit.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{"title"}, "_data = ?", new String[]{cut.getPath()}, null);
        assertTrue(row.moveToFirst());
        assertEquals(music.title, row.getString(0));
    }

    @Test
    public void waveformAndMarkersAnswerWithoutASoundFile() throws Exception {
        open();
        // maxPos must be raised above 0 for the waveform to scroll.
        edit.maxPos = 1000;
        touch(edit.waveform, MotionEvent.ACTION_DOWN, 200);
        touch(edit.waveform, MotionEvent.ACTION_MOVE, 100);
        touch(edit.waveform, MotionEvent.ACTION_UP, 100);
        // A 100-pixel drag to the left, starting from 0, ends with scrollPos 100.
        assertEquals(100, edit.scrollPos);
        touch(edit.endMarker, MotionEvent.ACTION_DOWN, 0);
        touch(edit.endMarker, MotionEvent.ACTION_MOVE, 40);
        touch(edit.endMarker, MotionEvent.ACTION_UP, 40);
        assertTrue(edit.endMarker.hasFocus());
        assertEquals(40, edit.endPos);
        // One left key press moves the focused end marker one pixel, from 40 to 39.
        edit.endMarker.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        edit.endMarker.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_LEFT));
        assertEquals(39, edit.endPos);
        // This lets posted work run while no sound file is loaded.
        Device.idle(1000);
    }

    // Rules

    @Test
    public void mp3IsStreamCopiedOthersReencodedInWholeSeconds() throws Exception {
        MusicTrack wav = Device.song("Wave", 5, "wav");
        File pcmAsMp3 = new File(wav.path.replace(".wav", ".mp3"));
        // The WAV's PCM bytes are copied under an .mp3 name and registered as "Disguised".
        Files.copy(new File(wav.path).toPath(), pcmAsMp3.toPath());
        SongActEdit.addToMediaStore(RuntimeEnvironment.getApplication(), pcmAsMp3.getPath(), "Disguised");
        open();
        // Stream copy can't put PCM in an MP3 file.
        cut(1500, 4700);
        // The failed cut leaves the screen open and shows the cut-failed toast.
        assertFalse(edit.isFinishing());
        assertEquals(edit.getString(R.string.song_cut_failed), ShadowToast.getTextOfLatestToast());

        click(list().getChildAt(1));
        cut(1500, 4700);
        assertTrue(edit.isFinishing());
        // 1500 to 4700 ms is 3200 ms, yet the re-encoded output is 3000 ms, a whole number of
        // seconds.
        assertEquals(3000, FfmpegUtils.getDuration(edit.outputPath), 50);
    }

    private void cut(int from, int to) throws Exception {
        edit.rangeSeekBar.setSelectedMinValue(from);
        edit.rangeSeekBar.setSelectedMaxValue(to);
        click(R.id.tv_add_music);
        // The helper returns once the progress dialog closes, whether the cut succeeded or failed.
        Device.idleUntil(() -> !edit.progressDialog.isShowing(), 20000);
    }

    @Test
    public void refusesUnderOneSecondAndFlac() throws Exception {
        Device.song("Alpha", 3, "mp3");
        Device.song("Beta", 3, "flac");
        open();
        // 1100 to 2050 ms is 950 ms, under one second, so the cut is refused with "failed".
        edit.rangeSeekBar.setSelectedMinValue(1100);
        edit.rangeSeekBar.setSelectedMaxValue(2050);
        click(R.id.tv_add_music);
        assertEquals("failed", ShadowToast.getTextOfLatestToast());
        click(R.id.iv_next);
        click(R.id.tv_add_music);
        // The FLAC song is refused before any progress dialog is created and the screen stays
        // open.
        assertEquals("not_support_this_file", ShadowToast.getTextOfLatestToast());
        assertEquals(null, edit.progressDialog);
        assertFalse(edit.isFinishing());
    }

    @Test
    public void formatTimeRoundsToHundredths() throws Exception {
        open();
        // With no sound file set, positions format as an empty string.
        assertEquals("", SongActEdit.formatPosition(edit, 2050));
        // 1000 frames a second: a pixel is a millisecond
        edit.waveform.setSoundFile(new SoundFile(1000, 1, new int[5000], new int[5000]));
        assertEquals("2.05", SongActEdit.formatPosition(edit, 2050));
        // 3996 ms is 3.996 s, which rounds to "4.00"; 500 ms gives "0.50".
        assertEquals("4.00", SongActEdit.formatPosition(edit, 3996));
        assertEquals("0.50", SongActEdit.formatPosition(edit, 500));
    }
}

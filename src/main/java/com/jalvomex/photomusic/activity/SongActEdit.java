/*
 * Lets the user pick a song from the device's music library, preview a chosen time range, and cut
 * that range into a new MP3 with ffmpeg. onCreate wires the views and starts LoadSongsTask; taps
 * on next, previous and play go through selectSong, which resets the range seek bar and builds a
 * preview MediaPlayer. A second group of callbacks drives a waveform editor: touches, flings and
 * marker keys change the pixel positions startPos, endPos, scrollPos, scrollTarget and
 * flingVelocity. refreshLayout turns those positions into scrolling and marker placement. Static
 * helpers let the separate listener and runnable classes reach private members, and trimAudio
 * starts the cut behind a blocking spinner.
 */
package com.jalvomex.photomusic.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.Pro.MahaPro.videos01.videomaker.R;
import com.audio.soundfile.SoundFile;
import com.google.android.gms.ads.AdView;
import com.videolib.libffmpeg.FfmpegExecutor;
import com.videolib.libffmpeg.FfmpegUtils;
import com.jalvomex.photomusic.MyApplication;
import com.jalvomex.photomusic.model.MusicTrack;
import com.jalvomex.photomusic.util.AdsUtils;
import com.jalvomex.photomusic.util.AudioMetadata;
import com.jalvomex.photomusic.util.MediaUtils;
import com.jalvomex.photomusic.util.PlaybackListener;
import com.jalvomex.photomusic.view.MarkerListener;
import com.jalvomex.photomusic.view.MarkerView;
import com.jalvomex.photomusic.view.RangeSeekBar;
import com.jalvomex.photomusic.view.WaveformScrollListener;
import com.jalvomex.photomusic.view.WaveformView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;

public class SongActEdit extends AppCompatActivity implements SearchView.OnQueryTextListener,
        View.OnClickListener, PlaybackListener, MarkerListener,
        WaveformScrollListener {
    public static boolean mainFinished;
    long loadStartTime;
    private int endMarkerBottom;
    /**
     * Marker offsets in pixels, scaled from density-independent values in onCreate so markers line
     * up on any screen.
     */
    private int startMarkerLeft;
    private int endMarkerLeft;
    private int startMarkerTop;
    /**
     * Largest waveform position in pixels; clampPos and setTargetOffset keep every position within
     * 0..maxPos.
     */
    int maxPos;
    ArrayList songs;
    RecyclerView musicList;
    /**
     * scrollPos is the left edge of the visible waveform in pixels; scrollTarget is where
     * refreshLayout eases it toward a step at a time.
     */
    int scrollPos;
    int scrollTarget;
    private ImageButton playButton;
    /**
     * Playback window in song milliseconds; playOffsetMs is the song time that the player's own
     * position 0 stands for, so song time = player position + playOffsetMs.
     */
    int playEndMs;
    int playStartMs;
    int playOffsetMs;
    MediaPlayer player;
    private String tempPath;
    private Uri tempUri;
    private ImageButton rewindButton;
    private SoundFile sourceFile;
    MarkerView startMarker;
    /**
     * Start marker position in waveform pixels, paired with endPos; the editor tries to keep
     * startPos <= endPos.
     */
    int startPos;
    TextView startText;
    ProgressDialog progressDialog;
    private FfmpegExecutor ffmpegRunner;
    boolean taskCompleted;
    private SearchView searchView;
    boolean startMarkerVisible;
    private TextView addMusicText;
    ImageView playImage;
    TextView songNameText;
    private ImageView nextImage;
    private ImageView previousImage;
    private AdsUtils adsUtils;
    private AdView adView;
    /**
     * Anchors captured when a touch starts, so moves are measured from the touch origin rather
     * than accumulated step by step.
     */
    private boolean dragging;
    private int dragEndStart;
    private int dragScrollStart;
    private int dragStartStart;
    private float dragX;
    private long dragTime;
    WaveformView waveform;
    private int viewWidth;
    ImageButton zoomInButton;
    ImageButton zoomOutButton;
    MusicTrack currentSong;
    private Toolbar toolbar;
    RangeSeekBar rangeSeekBar;
    /**
     * Index into songs of the selected track; selectSong clamps it to the last entry.
     */
    int currentIndex;
    /**
     * Whole seconds of the last requested cut, as computed in trimAudio.
     */
    int durationSec;
    SongListAdapter songAdapter;
    private boolean subsetSupported;
    private float density;
    MarkerView endMarker;
    int endPos;
    TextView endText;
    boolean endMarkerVisible;
    private ImageButton forwardButton;
    File songFile;
    /**
     * Pixels-per-refresh speed of a fling; refreshLayout decays it toward zero, and zero means no
     * fling in progress.
     */
    private int flingVelocity;
    Handler handler;
    boolean playing;
    /**
     * True while markers are moved by key repeats; it stops waveformDraw from easing the scroll
     * during that motion.
     */
    private boolean markerMoving;
    int lastEndPos;
    int lastStartPos;
    boolean songLoaded;
    String outputPath = null;
    private boolean started = false;
    boolean releaseOnBack = false;
    private View.OnClickListener forwardClick = new ForwardClickListener(this);
    String songPath = "record";
    private View.OnClickListener pauseClick = new PauseClickListener(this);
    private View.OnClickListener stopClick = new StopClickListener(this);
    private View.OnClickListener playButtonClick = new PlayClickListener(this);
    private View.OnClickListener rewindClick = new RewindClickListener(this);
    MediaPlayer previewPlayer = null;
    private TextWatcher textWatcher = new TimeTextWatcher(this);
    Runnable updateRunnable = new RefreshRunnable(this);
    private View.OnClickListener nextClick = new NextClickListener(this);
    private View.OnClickListener prevClick = new PrevClickListener(this);
    String searchQuery = "";
    /**
     * When true, trimAudio re-encodes even MP3 input instead of copying the audio stream.
     */
    boolean forceTranscode = false;
    /**
     * previewPlaying tracks whether the preview player is sounding; previewPaused records that
     * onPause interrupted it, so the next play tap reloads the song.
     */
    boolean previewPlaying = false;
    private boolean previewPaused = false;

    // Reads all music entries from the media store
    public static ArrayList loadSongs(Context context) {
        // Filled only with tracks that have a file path; an unavailable media store gives an empty
        // list rather than null.
        ArrayList list = new ArrayList();
        // Only rows the media store flags as music are read, sorted by title, with just the five
        // columns copied into MusicTrack.
        Cursor cursor = context.getContentResolver()
                .query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        new String[]{"_id", "title", "_data", "_display_name", "duration"}, "is_music != 0", null, "title ASC");
        if (cursor == null) {
            return list;
        }
        int idColumn = cursor.getColumnIndex("_id");
        int titleColumn = cursor.getColumnIndex("title");
        int displayNameColumn = cursor.getColumnIndex("_display_name");
        int dataColumn = cursor.getColumnIndex("_data");
        int durationColumn = cursor.getColumnIndex("duration");
        while (cursor.moveToNext()) {
            String path = cursor.getString(dataColumn);
            // Rows without a data path are skipped, so every returned track has a non-empty path.
            if (!TextUtils.isEmpty(path)) {
                MusicTrack track = new MusicTrack();
                track.id = cursor.getLong(idColumn);
                track.title = cursor.getString(titleColumn);
                track.path = path;
                track.duration = cursor.getLong(durationColumn);
                track.displayName = cursor.getString(displayNameColumn);
                list.add(track);
            }
        }
        cursor.close();
        return list;
    }

    /**
     * Builds the list adapter over edit.songs and attaches it with a vertical LinearLayoutManager;
     * songs must be loaded before this runs, or the adapter gets whatever the field holds at that
     * moment.
     */
    static void setupSongList(SongActEdit edit) {
        edit.songAdapter = new SongListAdapter(edit, edit, edit.songs, edit);
        edit.musicList.setLayoutManager(new LinearLayoutManager(edit.getApplicationContext(), LinearLayoutManager.VERTICAL, false));
        edit.musicList.setItemAnimator(new DefaultItemAnimator());
        edit.musicList.setAdapter(edit.songAdapter);
    }

    /**
     * Points the editor at songPath: the range seek bar spans the whole duration with the full
     * range selected, and the title comes from the file's metadata.
     * Integer.parseInt(String.valueOf(...)) turns the duration into an int through text, so any
     * text that isn't an int, such as a value past int range, throws NumberFormatException.
     */
    static void loadSelectedSong(SongActEdit edit) {
        edit.songFile = new File(edit.songPath);
        AudioMetadata metadata = new AudioMetadata(edit, edit.songPath);
        edit.rangeSeekBar.setRangeValues(0, Integer.parseInt(String.valueOf(MediaUtils.getDuration(edit.songPath))));
        edit.rangeSeekBar.setSelectedMinValue(0);
        edit.rangeSeekBar.setSelectedMaxValue(Integer.parseInt(String.valueOf(MediaUtils.getDuration(edit.songPath))));
        edit.loadStartTime = System.currentTimeMillis();
        edit.songLoaded = true;
        edit.songNameText.setText(metadata.title);
    }

    /**
     * Records that the start marker is shown again, so refreshLayout stops posting show requests
     * for it; it returns true in every case.
     */
    static boolean setStartMarkerVisible(SongActEdit edit) {
        edit.startMarkerVisible = true;
        return true;
    }

    static boolean setEndMarkerVisible(SongActEdit edit) {
        edit.endMarkerVisible = true;
        return true;
    }

    /**
     * Only drops the reference; it does not release the player, so a caller must release it first
     * or the native player leaks.
     */
    static MediaPlayer clearPreviewPlayer(SongActEdit edit) {
        edit.previewPlayer = null;
        return null;
    }

    /**
     * Bridge to the private trimAudio for the listener classes.
     */
    static void startTrim(SongActEdit edit, String filename) {
        edit.trimAudio(filename);
    }

    // Registers the file in the media store, or updates the existing entry
    static boolean addToMediaStore(Context context, String path, String title) {
        if (!new File(path).exists()) {
            return false;
        }
        ContentValues values = new ContentValues();
        // Artist and album are fixed strings, and the duration is measured from the file itself
        // through FfmpegUtils.
        values.put("mime_type", "audio/*");
        values.put("title", title);
        values.put("artist", "Artist");
        values.put("album", "Album");
        values.put("is_music", true);
        values.put("_data", path);
        values.put("duration", FfmpegUtils.getDuration(path));
        ContentResolver contentResolver = context.getContentResolver();
        // Looks up the row by its file path to decide between update and insert, so registering
        // the same file twice updates one row instead of adding a duplicate.
        Cursor cursor = contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, "_data = ?",
                new String[]{path}, null);
        if (cursor != null && cursor.getCount() > 0) {
            contentResolver.update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values, "_data = ?",
                    new String[]{path});
            cursor.close();
        } else {
            if (cursor != null)
                cursor.close();
            // For a new row, the Uri returned by insert becomes the data of a media scanner
            // broadcast for that entry.
            context.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE",
                    contentResolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values)));
        }
        return true;
    }

    /**
     * Succeeds only when the parent directory and the file both exist and renameTo works; the &&
     * chain stops at the first check that fails.
     */
    static boolean renameFile(File from, File to) {
        return from.getParentFile().exists() && from.exists() && from.renameTo(to);
    }

    /**
     * Static access to the private formatTime, for example 2.46 for a position that maps to 2.456
     * seconds.
     */
    static String formatPosition(SongActEdit edit, int pos) {
        return edit.formatTime(pos);
    }

    static boolean markTaskCompleted(SongActEdit edit) {
        edit.taskCompleted = true;
        return true;
    }

    /**
     * Enables each zoom button only while the waveform reports it can zoom further in that
     * direction.
     */
    static void updateZoomButtons(SongActEdit edit) {
        edit.zoomInButton.setEnabled(edit.waveform.canZoomIn());
        edit.zoomOutButton.setEnabled(edit.waveform.canZoomOut());
    }

    static RangeSeekBar getRangeSeekBar(SongActEdit edit) {
        return edit.rangeSeekBar;
    }

    static MediaPlayer getPreviewPlayer(SongActEdit edit) {
        return edit.previewPlayer;
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // The SearchView from the menu feeds onQueryTextChange, which filters the song list as the
        // user types.
        getMenuInflater().inflate(R.menu.seach_view, menu);
        searchView = (SearchView) menu
                .findItem(R.id.action_search).getActionView();
        searchView.setOnQueryTextListener(this);

        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        // Returning false leaves submit handling to SearchView's default behaviour; filtering
        // already happens on each change.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        // Before the song list has loaded there is no adapter, and typed text is ignored.
        if (songAdapter != null) {
            SongListAdapter.filterSongs(songAdapter, s);
        }
        return false;
    }

    @Override
    public View onCreateView(View parent, String name, Context context,
                             AttributeSet attrs) {
        return super.onCreateView(parent, name, context, attrs);
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Playback and editing state start cleared; handler serves both the periodic refresh and
        // the delayed marker runnables.
        tempPath = null;
        tempUri = null;
        player = null;
        playing = false;
        sourceFile = null;
        markerMoving = false;
        handler = new Handler();

        setContentView(R.layout.act_mus_add);

        adView = findViewById(R.id.adView);
        adsUtils = new AdsUtils(this);
        adsUtils.loadBanner(adView);
        musicList = findViewById(R.id.rvMusicList);
        toolbar = findViewById(R.id.toolbar);

        // Converts dp to pixels: at density 2.0, startMarkerLeft is 92, endMarkerLeft 96, and the
        // top and bottom margins are 20 each.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        density = metrics.density;
        startMarkerLeft = (int) (46 * density);
        endMarkerLeft = (int) (48 * density);
        startMarkerTop = (int) (10 * density);
        endMarkerBottom = (int) (10 * density);

        startText = findViewById(R.id.starttext);
        startText.addTextChangedListener(textWatcher);
        endText = findViewById(R.id.endtext);
        endText.addTextChangedListener(textWatcher);
        playButton = findViewById(R.id.play);
        playButton.setOnClickListener(playButtonClick);
        addMusicText = findViewById(R.id.tv_add_music);
        addMusicText.setOnClickListener(this);
        rangeSeekBar = findViewById(R.id.rangeSeekbar);
        // One shared ffmpeg executor, taken from the application context so it doesn't hold this
        // activity.
        ffmpegRunner = FfmpegExecutor.getInstance(getApplicationContext());

        playImage = findViewById(R.id.iv_play);
        playImage.setOnClickListener(this);
        songNameText = findViewById(R.id.tv_name_song);
        nextImage = findViewById(R.id.iv_next);
        nextImage.setOnClickListener(this);
        previousImage = findViewById(R.id.iv_previous);
        previousImage.setOnClickListener(this);
        rewindButton = findViewById(R.id.rew);
        rewindButton.setOnClickListener(rewindClick);
        forwardButton = findViewById(R.id.ffwd);
        forwardButton.setOnClickListener(forwardClick);
        // playing is false here, so the button starts with the play icon and its play description.
        updatePlayButton();
        waveform = findViewById(R.id.waveform);
        waveform.setListener(this);

        // With maxPos 0, clampPos pins every marker and scroll position to 0 until a sound file
        // sets a real length; -1 in lastStartPos and lastEndPos means no previous value.
        maxPos = 0;
        lastStartPos = -1;
        lastEndPos = -1;

        if (sourceFile != null) {
            waveform.setSoundFile(sourceFile);
            // Recompute the waveform for the screen density
            waveform.cachedLevels = null;
            waveform.density = density;
            waveform.textPaint.setTextSize((int) (density * 12));
            waveform.invalidate();
            maxPos = waveform.maxPos();
        }

        startMarker = findViewById(R.id.startmarker);
        startMarker.setListener(this);
        // Alpha 255 makes the markers fully opaque, matching the visible flags set to true beside
        // them; refreshLayout hides a marker with alpha 0.
        startMarker.setAlpha(255);
        startMarker.setFocusable(true);
        startMarker.setFocusableInTouchMode(true);
        startMarkerVisible = true;

        endMarker = findViewById(R.id.endmarker);
        endMarker.setListener(this);
        endMarker.setAlpha(255);
        endMarker.setFocusable(true);
        endMarker.setFocusableInTouchMode(true);
        endMarkerVisible = true;
        // Places both markers once from the initial positions, before any drawing callback
        // arrives.
        refreshLayout();

        setSupportActionBar(toolbar);
        // Song loading runs in LoadSongsTask; the list and adapter are only usable once it has
        // filled songs.
        new LoadSongsTask(this).execute();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // First run of the refresh runnable comes 100 ms after creation.
        handler.postDelayed(updateRunnable, 100);
        MyApplication.currentScreen = 6;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar's up arrow behaves like the back key, which also sets
                // RESULT_CANCELED.
                onBackPressed();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        if (adView != null)
            adView.destroy();
        // Removes every pending runnable first, so no delayed refresh or marker task touches views
        // or players after destruction.
        handler.removeCallbacksAndMessages(null);
        // Both players are released here; the waveform player is stopped first when still playing,
        // and both references are nulled.
        if (previewPlayer != null) {
            previewPlayer.release();
            previewPlayer = null;
        }
        if (player != null && player.isPlaying()) {
            player.stop();
        }
        if (player != null)
            player.release();
        player = null;
        // A temporary file, when set, is removed from disk and from the content provider; any
        // failure is reported through the error dialog.
        if (tempPath != null) {
            try {
                File file = new File(tempPath);
                if (!file.delete()) {
                    showError(new Exception(), R.string.delete_tmp_error);
                }
                getContentResolver().delete(tempUri, null, null);
            } catch (Exception ex) {
                showError(ex, R.string.delete_tmp_error);
            }
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent msg) {
        // Space toggles waveform playback from the start marker, because onPlay stops playback
        // when it is already running.
        if (keyCode == KeyEvent.KEYCODE_SPACE) {
            onPlay(startPos);
            return true;
        } else {
            return super.onKeyDown(keyCode, msg);
        }
    }

    @Override
    public final void waveformDraw() {
        viewWidth = waveform.getMeasuredWidth();
        if (scrollTarget != scrollPos && !markerMoving) {
            refreshLayout();
        } else if (playing) {
            refreshLayout();
        } else if (flingVelocity != 0) {
            refreshLayout();
        }
    }

    @Override
    public final void waveformTouchStart(float x) {
        // Stores the touch origin and the scroll offset at that moment, and cancels any fling
        // still running.
        dragging = true;
        dragX = x;
        dragScrollStart = scrollPos;
        flingVelocity = 0;
        dragTime = System.currentTimeMillis();
    }

    @Override
    public final void waveformTouchMove(float x) {
        // Dragging left scrolls forward: from scroll 500 with touch-down at x=200, moving to x=150
        // gives 500 + 50 = 550, then clamped to 0..maxPos.
        scrollPos = clampPos((int) (dragScrollStart + (dragX - x)));
        refreshLayout();
    }

    @Override
    public final void waveformTouchEnd() {
        dragging = false;
        // The target is set to where the drag left off, so easing doesn't pull the view back.
        scrollTarget = scrollPos;

        // A touch shorter than 300 ms counts as a tap at the touch-down point rather than a drag.
        if (System.currentTimeMillis() - dragTime < 300) {
            if (playing) {
                // The tapped pixel becomes song time; the seek subtracts playOffsetMs because a
                // player given a subset starts at playStartMs. Example: subset from 10000 ms, tap
                // at 12000 ms gives seekTo(2000).
                int seekMs = waveform
                        .pixelsToMillisecs((int) (dragX + scrollPos));
                if (seekMs >= playStartMs && seekMs < playEndMs) {
                    player.seekTo(seekMs - playOffsetMs);
                } else {
                    // A tap outside the current playback window stops playback instead of seeking.
                    stopPlayback();
                }
            } else {
                // Not playing: the tap position in pixels starts playback from there.
                onPlay((int) (dragX + scrollPos));
            }
        }
    }

    @Override
    public final void waveformFling(float vx) {
        dragging = false;
        scrollTarget = scrollPos;
        // Negated because a rightward swipe scrolls back toward the start; refreshLayout spends
        // and decays this velocity.
        flingVelocity = (int) (-vx);
        refreshLayout();
    }

    @Override
    public final void markerTouchStart(float x) {
        dragging = true;
        dragX = x;
        // Both marker positions are saved because dragging the start marker moves the whole
        // selection.
        dragStartStart = startPos;
        dragEndStart = endPos;
    }

    @Override
    public final void markerTouchMove(MarkerView marker, float x) {
        float delta = x - dragX;

        // Dragging the start marker shifts start and end by the same delta, each clamped
        // separately, so the width shrinks when the end hits maxPos.
        if (marker == startMarker) {
            startPos = clampPos((int) (dragStartStart + delta));
            endPos = clampPos((int) (dragEndStart + delta));
        } else {
            // The end marker moves alone and can't pass below the start marker.
            endPos = clampPos((int) (dragEndStart + delta));
            if (endPos < startPos)
                endPos = startPos;
        }

        refreshLayout();
    }

    @Override
    public final void markerTouchEnd(MarkerView marker) {
        dragging = false;
        // After the drag, the view eases to center on the released marker.
        if (marker == startMarker) {
            scrollToStart();
        } else {
            scrollToEnd();
        }
    }

    @Override
    public final void markerLeft(MarkerView marker, int velocity) {
        markerMoving = true;
        if (marker == startMarker) {
            // The end shifts by how far the start actually moved, not by velocity, so a start
            // clamped at 0 doesn't drag the end further: startPos 5 with velocity 10 gives start 0
            // and end moved back by 5.
            int saveStart = startPos;
            startPos = clampPos(startPos - velocity);
            endPos = clampPos(endPos - (saveStart - startPos));
            scrollToStart();
        }

        if (marker == endMarker) {
            // With a zero-width selection, moving the end left pushes the start along, keeping
            // them equal.
            if (endPos == startPos) {
                startPos = clampPos(startPos - velocity);
                endPos = startPos;
            } else {
                endPos = clampPos(endPos - velocity);
            }

            scrollToEnd();
        }
        refreshLayout();
    }

    @Override
    public final void markerRight(MarkerView marker, int velocity) {
        markerMoving = true;
        if (marker == startMarker) {
            int saveStart = startPos;
            // The start moves right up to maxPos, and the end follows by the same actual shift,
            // also capped at maxPos, which keeps the selection's width unless the end hits the
            // cap.
            startPos += velocity;
            if (startPos > maxPos)
                startPos = maxPos;
            endPos += (startPos - saveStart);
            if (endPos > maxPos)
                endPos = maxPos;

            scrollToStart();
        }

        if (marker == endMarker) {
            endPos += velocity;
            if (endPos > maxPos)
                endPos = maxPos;
            scrollToEnd();
        }
        refreshLayout();
    }

    @Override
    public final void markerKeyUp() {
        // Key repeats are over, so waveformDraw may resume easing the scroll toward its target.
        markerMoving = false;
        refreshLayout();
    }

    @Override
    public final void markerFocus(MarkerView marker) {
        markerMoving = false;
        if (marker == startMarker) {
            // Aims the scroll so the focused marker sits in the middle of the view.
            setTargetOffset(startPos - (viewWidth / 2));
        } else {
            setTargetOffset(endPos - (viewWidth / 2));
        }
        handler.postDelayed(new MarkerFocusRunnable(this), 100);
    }

    /**
     * Runs on every refresh tick and draw callback: follows playback, advances any fling or eases
     * toward the target, pushes positions to the waveform, and places both markers. Synchronized
     * with onPlay and stopPlayback so player state isn't read while it changes.
     */
    final synchronized void refreshLayout() {
        if (playing) {
            // Song time is player position plus playOffsetMs; it is drawn as the playback cursor
            // and kept centered, and playback stops once it reaches playEndMs.
            int now = player.getCurrentPosition() + playOffsetMs;
            int frames = waveform.millisecsToPixels(now);
            waveform.setPlayback(frames);
            setTargetOffset(frames - (viewWidth / 2));
            if (now >= playEndMs) {
                stopPlayback();
            }
        }

        // While a finger is down the touch handlers own scrollPos, so neither fling nor easing
        // runs.
        if (!dragging) {
            if (flingVelocity != 0) {
                // Each refresh moves velocity/30 pixels and takes 80 off the speed. From 400:
                // moves 13, 10, 8, 5, 2 while speed goes 320, 240, 160, 80, then 0, a total of 38
                // pixels.
                int offset = flingVelocity / 30;
                if (flingVelocity > 80) {
                    flingVelocity -= 80;
                } else if (flingVelocity < -80) {
                    flingVelocity += 80;
                } else {
                    flingVelocity = 0;
                }

                scrollPos += offset;
                // Hitting either edge ends the fling; the right limit keeps the view's center no
                // further than maxPos.
                if (scrollPos + (viewWidth / 2) > maxPos) {
                    scrollPos = maxPos - (viewWidth / 2);
                    flingVelocity = 0;
                }
                if (scrollPos < 0) {
                    scrollPos = 0;
                    flingVelocity = 0;
                }
                scrollTarget = scrollPos;
            } else {
                // Move a tenth of the way to the target, at least one pixel
                int delta = scrollTarget - scrollPos;
                int step;
                if (delta > 10)
                    step = delta / 10;
                else if (delta > 0)
                    step = 1;
                else if (delta < -10)
                    step = delta / 10;
                else if (delta < 0)
                    step = -1;
                else
                    step = 0;

                // Easing examples: a delta of 55 moves 5 this tick, 7 moves 1, and -25 moves -2,
                // so large gaps close fast and the final pixels one at a time.
                scrollPos += step;
            }
        }

        // invalidate redraws the waveform, which calls waveformDraw and so possibly another
        // refresh.
        waveform.setParameters(startPos, endPos, scrollPos);
        waveform.invalidate();

        // Content descriptions carry each marker's time, so accessibility services read the
        // current position.
        startMarker.setContentDescription(getResources().getText(
                R.string.start_marker)
                + " " + formatTime(startPos));
        endMarker.setContentDescription(getResources().getText(
                R.string.end_marker)
                + " " + formatTime(endPos));

        // Screen x of the start marker is its position minus the scroll, shifted left by
        // startMarkerLeft. Once it lies entirely left of the view, it becomes transparent and is
        // parked at x 0; when it comes back, a runnable is posted to show it.
        int startX = startPos - scrollPos - startMarkerLeft;
        if (startX + startMarker.getWidth() >= 0) {
            if (!startMarkerVisible) {
                handler.postDelayed(new ShowStartMarkerRunnable(this), 0);
            }
        } else {
            if (startMarkerVisible) {
                startMarker.setAlpha(0);
                startMarkerVisible = false;
            }
            startX = 0;
        }

        // The end marker is placed by its right side: subtracting its own width and adding
        // endMarkerLeft puts its anchor on endPos.
        int endX = endPos - scrollPos - endMarker.getWidth() + endMarkerLeft;
        if (endX + endMarker.getWidth() >= 0) {
            if (!endMarkerVisible) {
                handler.postDelayed(new ShowEndMarkerRunnable(this), 0);
            }
        } else {
            if (endMarkerVisible) {
                endMarker.setAlpha(0);
                endMarkerVisible = false;
            }
            endX = 0;
        }

        // AbsoluteLayout places the start marker near the top and the end marker endMarkerBottom
        // above the waveform's bottom edge.
        startMarker.setLayoutParams(new AbsoluteLayout.LayoutParams(
                AbsoluteLayout.LayoutParams.WRAP_CONTENT, AbsoluteLayout.LayoutParams.WRAP_CONTENT,
                startX, startMarkerTop));
        endMarker.setLayoutParams(new AbsoluteLayout.LayoutParams(
                AbsoluteLayout.LayoutParams.WRAP_CONTENT, AbsoluteLayout.LayoutParams.WRAP_CONTENT,
                endX, waveform.getMeasuredHeight() - endMarker.getHeight() - endMarkerBottom));
    }

    private void updatePlayButton() {
        if (playing) {
            playButton.setImageResource(R.drawable.pause);
            playButton.setContentDescription(getResources().getText(R.string.st_stop));
        } else {
            playButton.setImageResource(R.drawable.play);
            playButton.setContentDescription(getResources().getText(R.string.st_play));
        }
    }

    /**
     * Keeps a pixel position inside 0..maxPos: with maxPos 1000, -5 becomes 0 and 1200 becomes
     * 1000.
     */
    private int clampPos(int pos) {
        if (pos < 0) {
            return 0;
        }
        if (pos > maxPos) {
            return maxPos;
        }
        return pos;
    }

    private void scrollToStart() {
        scrollTo(startPos - (viewWidth / 2));
    }

    private void scrollToEnd() {
        scrollTo(endPos - (viewWidth / 2));
    }

    /**
     * Sets a new eased target and refreshes at once, so the first easing step happens without
     * waiting for a draw.
     */
    private void scrollTo(int newOffset) {
        setTargetOffset(newOffset);
        refreshLayout();
    }

    /**
     * Ignored while dragging. Otherwise the target is capped so the view's center stays within
     * maxPos, then floored at 0: with width 800 and maxPos 1000, a target of 900 becomes 600.
     */
    private void setTargetOffset(int targetOffset) {
        if (!dragging) {
            scrollTarget = targetOffset;
            if (scrollTarget + (viewWidth / 2) > maxPos) {
                scrollTarget = maxPos - (viewWidth / 2);
            }
            if (scrollTarget < 0)
                scrollTarget = 0;
        }
    }

    /**
     * Renders a pixel position as seconds with two rounded decimals: 2.456 s gives 2.46, and 3.999
     * s rounds to 100 hundredths, which carries into 4.00. Before the waveform is initialized it
     * returns an empty string.
     */
    private String formatTime(int pos) {
        if (waveform != null && waveform.initialized) {
            double sec = waveform.pixelsToSeconds(pos);
            int elapseSec = (int) sec;
            int elapseHundredth = (int) ((sec - elapseSec) * 100 + 0.5);
            if (elapseHundredth >= 100) {
                elapseSec += 1;
                elapseHundredth -= 100;
                if (elapseHundredth < 10) {
                    elapseHundredth *= 10;
                }
            }

            if (elapseHundredth < 10) {
                return (elapseSec + ".0" + elapseHundredth);
            }
            return (elapseSec + "." + elapseHundredth);
        } else {
            return "";
        }
    }

    /**
     * Pauses rather than stops, so the player stays prepared; it clears the playing flag and
     * resets the icon.
     */
    final synchronized void stopPlayback() {
        if (player != null && player.isPlaying()) {
            player.pause();
        }
        waveform.setPlayback(-1);
        playing = false;
        updatePlayButton();
    }

    /**
     * Toggles playback: a second call stops it. Otherwise it plays from the given pixel to a stop
     * point chosen by where it lies relative to the selection, and it does nothing without a
     * player or when the pixel is -1.
     */
    final synchronized void onPlay(int startPosition) {
        if (playing) {
            stopPlayback();
            return;
        }
        if (player == null || startPosition == -1) {
            return;
        }
        try {
            playStartMs = waveform.pixelsToMillisecs(startPosition);
            // Before the start marker plays up to the start marker, past the end marker plays to
            // the end of the file, and inside the selection plays to the end marker.
            if (startPosition < startPos) {
                playEndMs = waveform.pixelsToMillisecs(startPos);
            } else if (startPosition > endPos) {
                playEndMs = waveform.pixelsToMillisecs(maxPos);
            } else {
                playEndMs = waveform.pixelsToMillisecs(endPos);
            }

            playOffsetMs = 0;
            // Converts the window to frames and then to byte offsets in the source, so the player
            // can be given only that slice of the file.
            int startFrame = waveform.secondsToFrames(playStartMs * 0.001);
            int endFrame = waveform.secondsToFrames(playEndMs * 0.001);
            int startByte = sourceFile.getFrameOffset(startFrame);
            int endByte = sourceFile.getFrameOffset(endFrame);
            // With subset support and valid offsets, the player gets only those bytes and its time
            // 0 becomes playStartMs. If that fails, it falls back to the whole file with offset 0.
            // Without subset support, the player keeps the source it already has.
            if (subsetSupported && startByte >= 0 && endByte >= 0) {
                try {
                    player.reset();
                    player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    player.setDataSource(
                            new FileInputStream(songFile.getAbsolutePath())
                                    .getFD(), startByte, endByte - startByte);
                    player.prepare();
                    playOffsetMs = playStartMs;
                } catch (Exception e) {
                    System.out.println("Exception trying to play file subset");
                    player.reset();
                    player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    player.setDataSource(songFile.getAbsolutePath());
                    player.prepare();
                    playOffsetMs = 0;
                }
            }
            player.setOnCompletionListener(new PlaybackCompletionListener(this));

            playing = true;
            // Offset 0 means the player holds the whole file, so it has to seek to the start time
            // itself.
            if (playOffsetMs == 0) {
                player.seekTo(playStartMs);
            }
            player.start();
            // The first refresh right after start places the cursor and scroll without waiting for
            // the next tick.
            refreshLayout();
            updatePlayButton();
        } catch (Exception e) {
            showError(e, R.string.play_error);
        }
    }

    /**
     * Logs the message and full stack trace, marks the result as canceled, then shows a dialog
     * that can only be closed with its OK button.
     */
    private void showError(Exception e, int messageId) {
        CharSequence title;
        CharSequence finalMessage = getResources().getText(messageId);
        Log.e("", "Error: " + finalMessage);
        ByteArrayOutputStream stack = new ByteArrayOutputStream();
        e.printStackTrace(new PrintWriter(stack, true));
        Log.e("", stack.toString());
        title = getResources().getText(R.string.alert_title_failure);
        setResult(RESULT_CANCELED, new Intent());
        new AlertDialog.Builder(this,
                R.style.Theme_MovieMaker_AlertDialog).setTitle(title)
                .setMessage(finalMessage)
                .setPositiveButton(R.string.alert_ok_button,
                        new ErrorDialogOkListener(this)).setCancelable(false)
                .show();
    }

    @Override
    public void onBackPressed() {
        // The canceled result is set before super.onBackPressed finishes the activity, so the
        // caller receives it; the player is released afterwards only when releaseOnBack is set.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
        if (releaseOnBack) {
            player.release();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A pending app exit closes this screen as soon as it comes back to the front.
        if (MainAct.exitRequested) {
            finish();
        } else {
            if (adView != null)
                adView.resume();
            // Clears the interrupted flag, so a play tap after returning resumes the existing
            // preview player instead of reloading it.
            previewPaused = false;
            MyApplication.currentScreen = 6;
        }
    }

    @Override
    protected void onPause() {
        if (adView != null)
            adView.pause();
        super.onPause();
        // Leaving the screen pauses a sounding preview and records previewPaused for the play
        // button.
        if (previewPlayer != null && previewPlayer.isPlaying()) {
            previewPlayer.pause();
            previewPlaying = false;
            playImage.setImageResource(R.drawable.ic_play_arrow_black_24dp);
            previewPaused = true;
        }
    }

    private boolean hasSongs() {
        return songs != null && songs.size() > 0;
    }

    /**
     * The name gets "1" appended and becomes an MP3 in FfmpegUtils.audioDir, so "temp" writes
     * temp1.mp3; any old file of that name is deleted first and the directory is created when
     * missing.
     */
    private void trimAudio(String filename) {
        File direct;
        filename = filename + "1";
        direct = FfmpegUtils.audioDir;
        if (!direct.exists()) {
            direct.mkdirs();
        }

        File file = new File(direct, filename + ".mp3");
        if (file.exists())
            FfmpegUtils.deleteFile(file);
        this.outputPath = file.getAbsolutePath();

        // Range values are milliseconds truncated to whole seconds: min 12500 and max 47900 give
        // start 12 and duration 35400/1000 = 35.
        int startMs = rangeSeekBar.getSelectedMinValue();
        int endMs = rangeSeekBar.getSelectedMaxValue();
        int start = startMs / 1000;
        durationSec = (endMs - startMs) / 1000;
        // The source is taken from songs at currentIndex, not from songPath.
        String path = ((MusicTrack) songs.get(currentIndex)).path;

        // A range under one whole second gives a duration of 0, so nothing runs and a short
        // failure toast appears.
        if (durationSec > 0) {
            String cmd[];
            // Input whose path doesn't contain ".mp3", or any input when forceTranscode is set, is
            // re-encoded; MP3 input copies only its audio stream unchanged. Both command layouts
            // hold start and duration at indexes 3 and 5, which the next two lines fill.
            if (!path.toLowerCase().contains(".mp3") || forceTranscode) {
                cmd = new String[]{"-i", path, "-ss", null, "-t", null, this.outputPath};
            } else {
                cmd = new String[]{"-i", path, "-ss", start + "", "-t", String.valueOf(durationSec), "-map", "0:a", "-c", "copy", this.outputPath};
            }
            cmd[3] = start + "";
            cmd[5] = String.valueOf(durationSec);
            // A spinner that can't be canceled blocks the screen while ffmpeg runs; CutCallback
            // receives the outcome.
            progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setTitle(" ");
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();

            try {
                ffmpegRunner.execute(cmd, new CutCallback(this));
            } catch (Exception e) {
                progressDialog.dismiss();
                Toast.makeText(this, R.string.song_cut_failed, Toast.LENGTH_LONG).show();
            }

        } else {
            Toast.makeText(this, "failed", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Selects a song and either reloads it (fromPlay true: full range, fresh player that starts
     * through PlayPreparedListener) or toggles the preview of the chosen range (fromPlay false).
     * An empty list makes the clamp produce -1 and the get throw, so callers check hasSongs first.
     */
    public final void selectSong(int index, boolean fromPlay) {
        currentIndex = index;
        if (currentIndex > songs.size() - 1) {
            currentIndex = songs.size() - 1;
        }
        currentSong = (MusicTrack) songs.get(currentIndex);
        songPath = currentSong.path;
        songNameText.setText(currentSong.title);

        if (fromPlay) {
            previewPaused = false;
            // Duration comes from the media store in milliseconds, and the whole song becomes the
            // selected range again.
            rangeSeekBar.setRangeValues(0, Integer.parseInt(String.valueOf(currentSong.duration)));
            rangeSeekBar.setSelectedMinValue(0);
            rangeSeekBar.setSelectedMaxValue(Integer.parseInt(String.valueOf(currentSong.duration)));
            rangeSeekBar.setOnRangeSeekBarChangeListener(new RangeChangeListener(this, this));
            // Any previous preview player is stopped, reset and released before a new one is built
            // below.
            if (previewPlayer != null) {
                previewPlaying = false;
                playImage.setImageResource(R.drawable.ic_play_arrow_black_24dp);
                previewPlayer.stop();
                previewPlayer.reset();
                previewPlayer.release();
                previewPlayer = null;
            }
        }
        if (!fromPlay) {
            if (!previewPlaying) {
                if (previewPlayer == null) {

                    // Refuses to play when the range covers less than one whole second: min 3000
                    // and max 3800 both truncate to 3 seconds.
                    int startSec = rangeSeekBar.getSelectedMinValue() / 1000;
                    int endSec = rangeSeekBar.getSelectedMaxValue() / 1000;
                    if (endSec - startSec <= 0) {
                        Toast.makeText(this, "max > min, can't play", Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        try {

                            playImage.setImageResource(R.drawable.ic_media_pause_dark);
                            // A new preview player is prepared synchronously and placed at the
                            // range start; PreviewPreparedListener receives the prepared event.
                            previewPlayer = new MediaPlayer();
                            previewPlayer.setDataSource(currentSong.path);
                            previewPlayer.setOnPreparedListener(new PreviewPreparedListener(this, this));
                            previewPlayer.prepare();

                            int startMili = rangeSeekBar.getSelectedMinValue();
                            previewPlayer.seekTo(startMili);
                            previewPlaying = true;
                        } catch (IOException e) {
                            previewFailed();
                        }
                    }
                } else {
                    // An existing preview player resumes and jumps back to the range start rather
                    // than continuing from where it paused.
                    previewPlaying = true;
                    playImage.setImageResource(R.drawable.ic_media_pause_dark);
                    previewPlayer.start();
                    int startMili = rangeSeekBar.getSelectedMinValue();
                    previewPlayer.seekTo(startMili);
                }
            } else {
                // A second tap while previewing pauses the player but keeps it, so the next tap
                // resumes it.
                previewPlaying = false;
                playImage.clearAnimation();
                if (previewPlayer != null) {
                    previewPlayer.pause();
                    playImage.setVisibility(View.VISIBLE);
                    playImage.setImageResource(R.drawable.ic_media_play_dark);
                }
            }
        } else {

            try {
                previewPlayer = new MediaPlayer();
                previewPlayer.setDataSource(currentSong.path);
                previewPlayer.setOnPreparedListener(new PlayPreparedListener(this, this));
                previewPlayer.prepare();

                playImage.setImageResource(R.drawable.ic_media_pause_dark);
                previewPlaying = true;
            } catch (IOException e) {
                previewFailed();
            }
        }
        // A refresh runnable runs one second after each selection; the handler is recreated when
        // missing.
        if (handler == null) handler = new Handler();
        handler.postDelayed(new SelectRefreshRunnable(this, this), 1000);
    }

    // A song that can't be opened or prepared leaves no player behind and is not shown as playing.
    private void previewFailed() {
        // Releasing and nulling the player lets the next play tap build a fresh one instead of
        // reusing a player that failed.
        previewPlayer.release();
        previewPlayer = null;
        playImage.setImageResource(R.drawable.ic_play_arrow_black_24dp);
        Toast.makeText(this, R.string.play_error, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_next:
                Log.e("devuser", "tsssssssssss");
                // Next and previous stop at the list ends and reload the song with fromPlay true,
                // which also restarts its preview from the beginning.
                if (hasSongs()) {
                    if (currentIndex < songs.size() - 1)
                        currentIndex += 1;
                    selectSong(currentIndex, true);
                }
                break;
            case R.id.iv_play:
                if (hasSongs()) {
                    // After onPause interrupted the preview, a play tap reloads the song;
                    // otherwise it toggles the range preview.
                    if (previewPaused) {
                        selectSong(currentIndex, true);
                    } else {
                        selectSong(currentIndex, false);
                    }
                }
                break;
            case R.id.iv_previous:
                if (hasSongs()) {
                    if (currentIndex > 0)
                        currentIndex -= 1;
                    selectSong(currentIndex, true);
                }
                break;
            case R.id.tv_add_music:
                // With no songs the screen just closes. Paths containing ".flac" are refused;
                // otherwise waveform playback is paused and the selected range is cut as temp.
                if (!hasSongs()) {
                    finish();
                } else {
                    if (((MusicTrack) songs.get(currentIndex)).path.contains(".flac")) {
                        Toast.makeText(getApplicationContext(), "not_support_this_file", Toast.LENGTH_LONG).show();
                    } else {
                        if (player != null && player.isPlaying()) {
                            player.pause();
                        }
                        trimAudio("temp");
                    }
                }
                break;
        }
    }
}

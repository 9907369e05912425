/*
 * Plays a preview slideshow of the images held by the shared MyApplication object and then hands
 * off to video rendering. onCreate clears app.selectedPaths and starts SerCreatorIma, which fills
 * that list with rendered frames. advanceFrame shows those frames one at a time while a looping
 * MediaPlayer plays the chosen music. The seek bar gives each image sliceCount + 21 steps, and its
 * secondary progress tracks how many frames are already rendered, so playback and dragging never
 * pass the renderer. Four tabs swap the effect, music, duration and frame panels. The save item
 * asks for a name, writes the chosen frame overlay, starts SerVideoCre and opens ProAct. State
 * shared with other screens lives in MyApplication, StateStore and the static isRunning, instance
 * and videoName fields.
 */
package com.jalvomex.photomusic.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.Pro.MahaPro.videos01.videomaker.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.signature.MediaStoreSignature;
import com.google.android.gms.ads.AdView;
import com.videolib.libffmpeg.FfmpegUtils;
import com.jalvomex.photomusic.MyApplication;
import com.jalvomex.photomusic.adapter.FrameAdapter;
import com.jalvomex.photomusic.adapter.MusicAdapter;
import com.jalvomex.photomusic.adapter.ThemeAdapter;
import com.jalvomex.photomusic.model.MusicTrack;
import com.jalvomex.photomusic.service.SerCreatorIma;
import com.jalvomex.photomusic.service.SerVideoCre;
import com.jalvomex.photomusic.util.AdsHelper;
import com.jalvomex.photomusic.util.AdsUtils;
import com.jalvomex.photomusic.util.BitmapUtils;
import com.jalvomex.photomusic.util.MediaUtils;
import com.jalvomex.photomusic.util.StateStore;
import com.jalvomex.photomusic.view.ScaleCardLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * Acts as its own click and seek-bar listener, so every view registered in onCreate reports to
 * onClick and the play-time bar reports to the three SeekBar callbacks below.
 */
public class PreAct extends AppCompatActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    /**
     * Compared against the request code in onActivityResult; a matching RESULT_OK restarts frame
     * rendering with the current theme.
     */
    private final int requestCodeTheme = 103;

    /**
     * Set true at the start of onCreate and false only after super.onDestroy, so it is true for
     * the whole life of any instance, including one that redirected to MainAct.
     */
    public static boolean isRunning = false;

    private final int requestCodeCrop = 102;

    private final int requestCodeSave = 104;
    Float[] speedOptions = {1.0f, 2.0f, 3.0f, 4.0f, 5.0f, 6.0f, 7.0f, 8.0f};
    /**
     * Created when the activity object is built, so it posts to the main thread; onDestroy and
     * createVideo remove playbackTask from it.
     */
    public Handler handler = new Handler();
    ImageView adImage;
    ScaleCardLayout previewCard;
    MediaPlayer mediaPlayer;
    /**
     * Step index on the play-time seek bar, from 0 to its max; onProgressChanged turns it into
     * pathIndex and subIndex.
     */
    int currentPosition = 0;
    /**
     * True only between onStartTrackingTouch and onStopTrackingTouch; it gates the seek work in
     * onProgressChanged and stops advanceFrame from overwriting the bar while it is dragged.
     */
    boolean isSeeking = false;
    ArrayList pendingItems = new ArrayList<>();
    /**
     * Built during field initialisation with this activity, so it exists before onCreate and can
     * be paused from onPause and onOptionsItemSelected.
     */
    public PlaybackTask playbackTask = new PlaybackTask(this);
    TextView musicNameText;
    TextView timeText;
    /**
     * Handed to app.setSeconds in onCreate before it is replaced by app.defaultSeconds; the
     * duration labels read the replaced value.
     */
    float secondsPerImage = 2.0f;
    ArrayList selectedImages;
    private AdView adView;
    private TextView imageCountText;
    private RecyclerView themeList,
            durationList,
            frameList;
    private Toolbar toolbar;
    private ThemeAdapter themeAdapter;

    private FrameAdapter frameAdapter;
    /**
     * pathIndex indexes app.selectedPaths, subIndex counts the steps spent on one image's own
     * frame, and imageResId holds the chosen frame drawable, with -1 meaning no frame.
     */
    int pathIndex = 0,
            subIndex = 0,
            imageResId;

    public MyApplication app;
    public RequestManager glide;
    public View loaderView;
    private LinearLayout imageMusicTab, imageMusicPanel, effectTab, effectPanel, editPanel, setTimePanel,
            timeTab, timePanel, framePanel, frameTab;
    private CardView frameCard,
            effectCard;
    ImageView previewImage;
    private ImageView frameImage;
    private ImageView effectTabIcon, musicTabIcon, timeTabIcon, frameTabIcon, editImageButton, editMusicButton;

    private View tabLine1,
            tabLine2,
            tabLine3,
            tabLine4;
    View playPauseButton;
    public boolean isPrepared = false;
    LayoutInflater inflater;
    String fileName;
    int lastIndex = 0;
    /**
     * Path of the frame last sent to Glide; cleared to null whenever playback wraps back to the
     * start.
     */
    String currentImagePath = null;
    /**
     * Set by createVideo to the trimmed entered name with ".mp4" appended.
     */
    public static String videoName;
    int pos;
    boolean isReady = false;
    SeekBar playSeekBar;
    TextView endTimeText;
    private MusicAdapter musicAdapter;

    /**
     * Assigned only in onCreate's main branch, so it is not updated when onCreate redirects to
     * MainAct because media is unavailable.
     */
    public static PreAct instance;
    public static PreAct getInstance() {
        return instance;
    }

    /**
     * Registers this activity as running, resets shared render state and starts SerCreatorIma
     * before any view is bound, so frame rendering begins while the screen is still being built.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isRunning = true;
        appContext = this;
        setContentView(R.layout.act_pre);

        adView = findViewById(R.id.adView);
        adsUtils = new AdsUtils(this);
        adsUtils.loadBanner(adView);


        this.app = MyApplication.getInstance();
        this.app.setSeconds(this.secondsPerImage);
        // Rendering restarts from an empty frame list, and the STOP flag is cleared next so the
        // service is not told to halt.
        this.app.selectedPaths.clear();
        MyApplication.isImageEditRequested = false;
        StateStore.getInstance().put("STOP", false);
        Intent intent = new Intent(this.getApplicationContext(), SerCreatorIma.class);
        intent.putExtra("selected_theme", this.app.getSelectedTheme());
        this.startService(intent);
        StateStore.getInstance().put("MUSIC", 0);
        // Keeps the display on during the preview.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // When MediaUtils reports no media, the activity opens MainAct and skips every view lookup
        // below, so all view fields stay null in this instance.
        if (!MediaUtils.isAvailable(this)) {
            intent = new Intent(this, MainAct.class);
            // Activities above an existing MainAct are cleared.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            this.startActivity(intent);
        } else {
            this.previewCard = this.findViewById(R.id.scaleCard);
            this.loaderView = this.findViewById(R.id.flLoader);
            this.previewImage = this.findViewById(R.id.previewImageView1);
            this.frameImage = this.findViewById(R.id.ivFrame);
            this.playSeekBar = this.findViewById(R.id.sbPlayTime);
            this.endTimeText = this.findViewById(R.id.tvEndTime);
            this.timeText = this.findViewById(R.id.tvTime);
            this.playPauseButton = this.findViewById(R.id.ivPlayPause);
            this.toolbar = this.findViewById(R.id.toolbar);
            this.themeList = this.findViewById(R.id.rvThemes);
            this.durationList = this.findViewById(R.id.rvDuration);
            this.frameList = this.findViewById(R.id.rvFrame);
            this.frameCard = this.findViewById(R.id.cardViewFrame);
            this.effectCard = this.findViewById(R.id.cardEffect);
            this.effectTabIcon = this.findViewById(R.id.imgEditAddImage);
            this.musicTabIcon = this.findViewById(R.id.imgEditImage);
            this.timeTabIcon = this.findViewById(R.id.imgEditSetTime);
            this.frameTabIcon = this.findViewById(R.id.imgSetFrame);
            this.imageMusicPanel = this.findViewById(R.id.li_image_music);
            this.editImageButton = this.findViewById(R.id.img_edit_image);
            this.editMusicButton = this.findViewById(R.id.img_edit_music);
            this.setTimePanel = this.findViewById(R.id.li_set_time);
            this.tabLine1 = this.findViewById(R.id.vi_line1);
            this.tabLine2 = this.findViewById(R.id.vi_line2);
            this.tabLine3 = this.findViewById(R.id.vi_line3);
            this.tabLine4 = this.findViewById(R.id.vi_line4);
            this.effectTab = this.findViewById(R.id.li_Effect);
            this.imageMusicTab = this.findViewById(R.id.li_ImageMusic);
            this.timeTab = this.findViewById(R.id.li_Time);
            this.frameTab = this.findViewById(R.id.li_Frame);
            this.effectPanel = this.findViewById(R.id.li_texteffect);
            this.editPanel = this.findViewById(R.id.li_textedit);
            this.timePanel = this.findViewById(R.id.li_texttime);
            this.framePanel = this.findViewById(R.id.li_textframe);
            this.imageCountText = this.findViewById(R.id.txt_image);
            // The number of chosen images is shown in brackets, for example "( 5 )".
            String count = String.valueOf(this.app.imageItems.size());
            this.imageCountText.setText("( " + count + " )");
            this.musicNameText = this.findViewById(R.id.txt_music);
            // The effect tab starts selected: its underline, panel and highlighted icon are shown.
            this.tabLine1.setVisibility(View.VISIBLE);
            this.effectPanel.setVisibility(View.VISIBLE);
            this.effectTabIcon.setImageResource(R.drawable.icon_edit_effect);
            this.setSupportActionBar(this.toolbar);
            TextView title = this.toolbar.findViewById(R.id.toolbar_title);
            this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            this.getSupportActionBar().setDisplayShowTitleEnabled(false);
            title.setText(this.getString(R.string.st_preview));

            this.helper = AdsHelper.getInstance(this);
            instance = this;
            this.secondsPerImage = this.app.defaultSeconds;

            this.inflater = LayoutInflater.from(this);
            this.glide = Glide.with(this);
            this.app = MyApplication.getInstance();
            this.selectedImages = this.app.imageItems;
            // The last image gets only its own slices, with no trailing transition. For example,
            // with 5 images and a sliceCount of 30, the max is 4 × 51 + 30 = 234.
            this.playSeekBar.setMax((this.selectedImages.size() - 1) * (MyApplication.sliceCount + 21) + MyApplication.sliceCount);


            // The total is images × secondsPerImage minus 21 frame durations, cut to whole
            // seconds. For example, 5 images at 2 s with secondsPerFrame 0.05 gives 10 − 1.05 =
            // 8.95, so the label reads "00:08".
            int duration = (int) (this.selectedImages.size() * this.secondsPerImage - MyApplication.secondsPerFrame * 21.0f);
            this.endTimeText.setText(String.format("%02d:%02d", duration / 60, duration % 60));


            this.themeAdapter = new ThemeAdapter(this);
            // Themes and frames scroll sideways in a single row.
            GridLayoutManager manager = new GridLayoutManager(this, 1, GridLayoutManager.HORIZONTAL, false);
            GridLayoutManager frameLayoutManager = new GridLayoutManager(this, 1, GridLayoutManager.HORIZONTAL, false);
            this.themeList.setLayoutManager(manager);
            this.themeList.setItemAnimator(new DefaultItemAnimator());
            this.themeList.setAdapter(this.themeAdapter);
            this.frameAdapter = new FrameAdapter(this);
            this.frameList.setLayoutManager(frameLayoutManager);
            this.frameList.setItemAnimator(new DefaultItemAnimator());
            this.frameList.setAdapter(this.frameAdapter);

            this.durationList.setHasFixedSize(true);
            this.durationList.setLayoutManager(new LinearLayoutManager(this));
            this.durationList.setAdapter(new DurationAdapter(this));
            // An empty image list starts MainAct, but onCreate keeps running, so the next check
            // guards the Glide load against index 0.
            if (this.app.imageItems.size() == 0) {
                intent = new Intent(this, MainAct.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                this.startActivity(intent);
            }
            if (this.app.imageItems.size() > 0) {
                this.glide.load(this.app.imageItems.get(0).path).into(this.previewImage);
            }

            // Prepares the music for the current theme before any listener is attached.
            this.prepareTheme();
            // This id matches no case in onClick, so a tap falls to the default branch and toggles
            // playback. The same holds for the panel and tab containers registered below.
            this.findViewById(R.id.video_clicker).setOnClickListener(this);
            this.playSeekBar.setOnSeekBarChangeListener(this);
            this.effectTabIcon.setOnClickListener(this);
            this.musicTabIcon.setOnClickListener(this);
            this.timeTabIcon.setOnClickListener(this);
            this.frameTabIcon.setOnClickListener(this);
            this.imageMusicPanel.setOnClickListener(this);
            this.editImageButton.setOnClickListener(this);
            this.editMusicButton.setOnClickListener(this);
            this.setTimePanel.setOnClickListener(this);
            this.effectTab.setOnClickListener(this);
            this.imageMusicTab.setOnClickListener(this);
            this.timeTab.setOnClickListener(this);
            this.frameTab.setOnClickListener(this);
            this.adImage = this.findViewById(R.id.img_ads);

            this.adImage.setOnClickListener(new AdImageClickListener(this));

            this.fullAd = new com.google.android.gms.ads.h(this);
            this.fullAd.a(this.getString(R.string.admob_full_id));
            this.fullAd.a(new com.google.android.gms.ads.e().a());
            this.fullAd.a(new FullAdListener(this));

            // The ad image gets a listener but is hidden straight away.
            this.adImage.setVisibility(View.GONE);

            giftAd = AdsUtils.loadGiftAd(appContext, getString(R.string.full_gift_preview));
            this.giftAd.a(new GiftAdListener(this));
            // Records this screen's number in the shared app state; onResume sets it again.
            MyApplication.lastScreen = 5;
        }
    }

    com.google.android.gms.ads.h fullAd;
    private Context appContext;
    private AdsUtils adsUtils;

    /**
     * Relabels the save item "NEXT" and calls MediaUtils.refresh once for every submenu entry and
     * once for every top-level item. Returning true keeps the menu visible.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_save, menu);
        MenuItem menuItem = menu.findItem(R.id.item_save);
        menuItem.setTitle("NEXT");
        for (int i = 0; i < menu.size(); i++) {
            SubMenu subMenu = menu.getItem(i).getSubMenu();
            if (subMenu != null && subMenu.size() > 0) {
                for (int j = 0; j < subMenu.size(); j++) {
                    MediaUtils.refresh();
                }
            }
            MediaUtils.refresh();
        }

        return true;
    }

    /**
     * Home shows the leave confirmation instead of closing at once. Save first checks free space
     * on the data partition, then asks for a video name.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
        } else if (id == R.id.item_save) {

            StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
            long bytesAvailable;
            // Both factors are widened to long before multiplying, so large partitions do not
            // overflow int.
            bytesAvailable = (long) stat.getAvailableBlocks() *
                    (long) stat.getBlockSize();
            // The alert appears when at most 100 MB (whole megabytes) are free.
            long megAvailable = bytesAvailable / (1024 * 1024);
            // For example, 25,600 free blocks of 4,096 bytes is 104,857,600 bytes, which is
            // exactly 100 MB, so the low-storage dialog is shown.
            if (megAvailable <= 100) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppAlertDialog);
                builder.setTitle(this.getString(R.string.low_storage_alert));
                builder.setMessage(this.getString(R.string.low_storage_alert_disc));
                builder.setPositiveButton(R.string.go_to_settings, new GoToSettingsListener(this));
                builder.setNegativeButton(R.string.st_cancel, new StorageCancelListener(this));
                builder.show();
            } else {

                // Playback is paused while the name dialog is open.
                this.playbackTask.pausePlayback();
                String positive = getString(android.R.string.yes);
                String negative = getString(android.R.string.cancel);
                AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Theme_MovieMaker_AlertDialog);
                EditText input = new EditText(this);
                input.setHint(R.string.enter_video_name);
                input.setTextColor(getResources().getColor(R.color.black));
                builder.setTitle(R.string.enter_video_name);
                builder.setView(input);
                builder.setPositiveButton(positive, new SaveNameListener(this, input));
                builder.setNegativeButton(negative, new NameCancelListener(this));
                AlertDialog dialog = builder.create();
                dialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimationForVideoTitleDailog;
                long currentTime = System.currentTimeMillis();
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(currentTime);
                // The default name is "Video_name_" followed by month, day, four-digit year, hour
                // and minute, joined with underscores.
                SimpleDateFormat sdf = new SimpleDateFormat("MM_dd_yyyy_HH_mm", Locale.getDefault());
                String strDate = sdf.format(cal.getTime());

                input.setText("Video_name_" + strDate);
                // The whole default name is selected, so typing replaces it, and the soft keyboard
                // is asked to open with the dialog.
                input.selectAll();
                input.requestFocus();
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                dialog.show();
            }
        }
        // Every item, including handled ones, returns the superclass result.
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Pauses the banner and then playback, so frames stop advancing while the screen is hidden.
     */
    @Override
    protected void onPause() {
        if (this.adView != null) {
            this.adView.pause();
        }

        super.onPause();
        this.playbackTask.pausePlayback();
    }


    /**
     * Turns a bar position into frame pointers. Each image takes 22 entries in app.selectedPaths:
     * its own frame at a multiple of 22, then 21 transition frames. For example, with sliceCount
     * 30, position 75 gives block 1, so pathIndex 22 and step 24 (< 30), so subIndex 24. Position
     * 95 gives step 44, so pathIndex 44 − 30 + 23 = 37 and subIndex 0.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        this.currentPosition = progress;
        // Each image spans sliceCount + 21 steps: the image's own slices followed by the transition frames.
        this.pathIndex = this.currentPosition / (MyApplication.sliceCount + 21) * 22;
        int step = this.currentPosition % (MyApplication.sliceCount + 21);
        if (step < MyApplication.sliceCount) {
            this.subIndex = step;
        } else {
            this.pathIndex = step - MyApplication.sliceCount + (this.pathIndex + 1);
            this.subIndex = 0;
        }

        // Only a user drag moves audio and frames; progress set by advanceFrame itself does not.
        if (this.isSeeking) {

            // The drag is clamped to the secondary progress, so it cannot reach frames the
            // renderer has not produced yet.
            seekBar.setProgress(Math.min(progress, seekBar.getSecondaryProgress()));
            this.advanceFrame();
            if (this.mediaPlayer != null) {
                try {
                    // The bar position becomes milliseconds and is wrapped by the track length,
                    // because the music loops. For example, position 100 at 0.05 s per frame is
                    // 5,000 ms, which on a 3,000 ms track seeks to 2,000 ms.
                    int seekMillis = (int) (this.currentPosition * 1000 * MyApplication.secondsPerFrame);
                    this.mediaPlayer.seekTo(seekMillis % this.mediaPlayer.getDuration());
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    // Shows the next rendered frame and updates the elapsed and total time labels.
    final void advanceFrame() {
        // Glide is fetched again on every call, so each frame load goes through the manager bound
        // to this activity.
        try {
            this.glide = Glide.with(this);
            // On reaching the bar's max, all pointers rewind to the start and playbackTask is
            // reset, so the preview loops.
            if (this.currentPosition >= this.playSeekBar.getMax()) {
                this.currentPosition = 0;
                this.subIndex = 0;
                this.pathIndex = 0;
                this.currentImagePath = null;
                this.playbackTask.resetPlayback();
                this.timeText.setText(String.format("%02d:%02d", 0, 0));
            } else {
                // The loader stays up until the first step past 0, and the music starts only then,
                // so sound does not run ahead of the first frame.
                if (this.currentPosition > 0 && this.loaderView.getVisibility() == View.VISIBLE) {
                    this.loaderView.setVisibility(View.GONE);
                    if (this.mediaPlayer != null && !this.mediaPlayer.isPlaying()) {
                        this.mediaPlayer.start();
                    }
                }
                int readyCount = this.app.selectedPaths.size();
                // Converts the rendered-frame count back into bar steps, using the same 22-entry
                // grouping as onProgressChanged. For example, with sliceCount 30, 50 ready frames
                // give 50 % 22 + 50 / 22 × 51 + 30 = 6 + 102 + 30 = 138.
                int secondary = readyCount % 22 + readyCount / 22 * (MyApplication.sliceCount + 21) + MyApplication.sliceCount;
                this.playSeekBar.setSecondaryProgress(secondary);

                // A frame is shown and the pointers move only while progress is behind the
                // rendered frames; otherwise this call does nothing and playback waits for the
                // renderer.
                if (this.playSeekBar.getProgress() < this.playSeekBar.getSecondaryProgress()) {
                    // A pathIndex past the end of the list is clamped to the last rendered path.
                    if (this.pathIndex > this.app.selectedPaths.size() - 1) {
                        this.currentImagePath = this.app.selectedPaths.get(this.app.selectedPaths.size() - 1);
                    } else {
                        this.currentImagePath = this.app.selectedPaths.get(this.pathIndex);
                    }

                    // The signature is built from the current time, so every load has a new cache
                    // key and an earlier bitmap cached for the same path is not reused.
                    this.glide.load(this.currentImagePath).asBitmap()
                            .signature(new MediaStoreSignature("image/*", System.currentTimeMillis(), 0))
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE).into(new ImageLoadListener(this));
                    // An image's own frame, at a multiple of 22, is held for sliceCount calls
                    // before moving to its first transition frame.
                    if (this.pathIndex % 22 == 0) {
                        if (this.subIndex < MyApplication.sliceCount - 1) {
                            ++this.subIndex;
                        } else {
                            this.subIndex = 0;
                            ++this.pathIndex;
                        }
                    } else if (this.pathIndex == (this.app.imageItems.size() - 1) * 22 - 1) {
                        if (this.subIndex < MyApplication.sliceCount - 1) {
                            ++this.subIndex;
                        } else {
                            this.subIndex = 0;
                            ++this.pathIndex;
                        }
                    } else {
                        this.subIndex = 0;
                        ++this.pathIndex;
                    }

                    ++this.currentPosition;
                    // While the user drags, the bar is left alone, so the drag is not overwritten.
                    if (!this.isSeeking) {
                        this.playSeekBar.setProgress(this.currentPosition);
                    }

                    // Elapsed time is the step count times secondsPerFrame, cut to whole seconds
                    // and shown as minutes:seconds.
                    int elapsed = (int) (this.currentPosition * MyApplication.secondsPerFrame);
                    this.timeText.setText(String.format("%02d:%02d", elapsed / 60, elapsed % 60));

                    // The total is recomputed each step with the same formula as onCreate.
                    int total = (int) (this.selectedImages.size() * this.secondsPerImage - MyApplication.secondsPerFrame * 21.0f);
                    this.endTimeText.setText(String.format("%02d:%02d", total / 60, total % 60));

                }
            }
        } catch (Exception e) {
            // Any failure, such as an index past the list, is printed and swallowed, so one bad
            // frame does not end the preview.
            e.printStackTrace();
        }

    }

    /**
     * Starts the drag window in which onProgressChanged seeks audio and frames.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        this.isSeeking = true;
    }

    /**
     * Ends the drag window; later progress changes only update the pointers.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        this.isSeeking = false;
    }

    /**
     * Sets up the music player: the selected track if there is one, otherwise temp.mp3 in
     * FfmpegUtils.tempDir. Either way the previous player is released before it is replaced.
     * MediaPlayer.create returns null when the source cannot be opened, so the looping and prepare
     * steps are skipped in that case.
     */
    final void prepareMusic() {
        MusicTrack selectedMusic = this.app.selectedMusic;
        if (selectedMusic != null) {
            this.app.setMusic(selectedMusic);

            if (this.mediaPlayer != null) {
                this.mediaPlayer.release();
            }

            this.mediaPlayer = MediaPlayer.create(this, Uri.parse(selectedMusic.path));
            if (this.mediaPlayer != null) {
                try {
                    this.mediaPlayer.setLooping(true);
                    this.mediaPlayer.prepare();
                } catch (IllegalStateException | IOException e) {
                    e.printStackTrace();
                }
            }
        } else {
            // The fallback track carries only a path; its other fields keep their default values
            // when it is handed to app.setMusic.
            MusicTrack savedSong = new MusicTrack();
            File extractedFile = new File(FfmpegUtils.tempDir, "temp.mp3");

            Uri uri = Uri.fromFile(extractedFile);
            savedSong.path = extractedFile.getAbsolutePath();
            this.app.setMusic(savedSong);

            if (this.mediaPlayer != null) {
                this.mediaPlayer.release();
            }

            this.mediaPlayer = MediaPlayer.create(this, uri);
            if (this.mediaPlayer != null) {
                try {
                    this.mediaPlayer.setLooping(true);
                    this.mediaPlayer.prepare();
                } catch (IllegalStateException | IOException e) {

                }
            }
        }
    }

    /**
     * Rebuilds the looping player from app.selectedMusic. When nothing is selected, it keeps the
     * current player as it is. When create fails, it returns with mediaPlayer left null. Unlike
     * prepareMusic, it does not call app.setMusic.
     */
    final void restartMusic() {
        MusicTrack savedSong = this.app.selectedMusic;
        if (savedSong != null) {
            if (this.mediaPlayer != null) {
                this.mediaPlayer.release();
            }

            this.mediaPlayer = MediaPlayer.create(this, Uri.parse(savedSong.path));
            if (this.mediaPlayer == null) {
                return;
            }
            this.mediaPlayer.setLooping(true);

            try {
                this.mediaPlayer.prepare();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Acts only on RESULT_OK. Code 101 loads new music and restarts playback from the start; the
     * theme code restarts frame rendering. Other codes change nothing beyond the musicChanged
     * flag.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            this.app.musicChanged = false;
            // After a music pick, the pointers rewind to the start and the track is treated as
            // coming from storage, as in prepareTheme.
            if (requestCode == 101) {

                this.currentPosition = 0;
                this.subIndex = 0;
                this.pathIndex = 0;
                this.app.fromSdCardAudio = true;
                this.restartMusic();
                MusicTrack songItem = this.app.selectedMusic;
                if (songItem != null) {
                    String title = songItem.title;
                    this.musicNameText.setText(title);
                }

                this.playbackTask.resetPlayback();
                this.playbackTask.startPlayback();
            } else if (requestCode == requestCodeTheme) {
                this.currentPosition = 0;
                this.subIndex = 0;
                this.pathIndex = 0;
                MyApplication.isImageEditRequested = false;
                // Clearing the frame list and starting SerCreatorIma again renders the frames from
                // scratch for the new theme, with imageLimit raised to the largest int.
                this.app.selectedPaths.clear();
                this.app.imageLimit = Integer.MAX_VALUE;
                StateStore.getInstance().put("STOP", false);
                Intent serviceIntent = new Intent(this.getApplicationContext(), SerCreatorIma.class);
                serviceIntent.putExtra("selected_theme", this.app.getSelectedTheme());
                this.startService(serviceIntent);
                // The progress is set to 0 before the max is recomputed for the current image
                // count.
                this.playSeekBar.setProgress(this.currentPosition);
                this.selectedImages = this.app.imageItems;
                int total = (int) (this.selectedImages.size() * this.secondsPerImage - MyApplication.secondsPerFrame * 21.0f);
                this.playSeekBar.setMax((this.app.imageItems.size() - 1) * (MyApplication.sliceCount + 21) + MyApplication.sliceCount);
                this.endTimeText.setText(String.format("%02d:%02d", total / 60, total % 60));
            }
        }
    }

    /**
     * The four tab icons each show one panel, underline and highlighted icon and hide the other
     * three. A tab that is already visible is left alone. The two edit buttons leave the preview
     * or open the music picker, and any other registered view toggles playback.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Effect tab: shows the effect card and the effect text panel.
            case R.id.imgEditAddImage:
                if (this.effectCard.getVisibility() != View.VISIBLE) {
                    this.effectCard.setVisibility(View.VISIBLE);
                    this.frameCard.setVisibility(View.GONE);
                    this.imageMusicPanel.setVisibility(View.GONE);
                    this.setTimePanel.setVisibility(View.GONE);
                    this.effectTabIcon.setImageResource(R.drawable.icon_edit_effect);
                    this.musicTabIcon.setImageResource(R.drawable.icon_edit_frame_music_nomal);
                    this.timeTabIcon.setImageResource(R.drawable.icon_time_nomal);
                    this.frameTabIcon.setImageResource(R.drawable.icon_edit_frame_nomal);
                    this.tabLine1.setVisibility(View.VISIBLE);
                    this.tabLine2.setVisibility(View.GONE);
                    this.tabLine3.setVisibility(View.GONE);
                    this.tabLine4.setVisibility(View.GONE);
                    this.effectPanel.setVisibility(View.VISIBLE);
                    this.editPanel.setVisibility(View.GONE);
                    this.timePanel.setVisibility(View.GONE);
                    this.framePanel.setVisibility(View.GONE);
                }
                break;
            // Music tab: refreshes the track name before showing the image and music panel.
            case R.id.imgEditImage:
                if (this.imageMusicPanel.getVisibility() != View.VISIBLE) {
                    if (this.app.selectedMusic != null) {
                        String title = this.app.selectedMusic.title;
                        this.musicNameText.setText(title);
                    }

                    this.imageMusicPanel.setVisibility(View.VISIBLE);
                    this.effectCard.setVisibility(View.GONE);
                    this.frameCard.setVisibility(View.GONE);
                    this.setTimePanel.setVisibility(View.GONE);
                    this.effectTabIcon.setImageResource(R.drawable.icon_edit_effect_nomal);
                    this.musicTabIcon.setImageResource(R.drawable.icon_edit_frame_music);
                    this.timeTabIcon.setImageResource(R.drawable.icon_time_nomal);
                    this.frameTabIcon.setImageResource(R.drawable.icon_edit_frame_nomal);
                    this.tabLine2.setVisibility(View.VISIBLE);
                    this.tabLine1.setVisibility(View.GONE);
                    this.tabLine3.setVisibility(View.GONE);
                    this.tabLine4.setVisibility(View.GONE);
                    this.effectPanel.setVisibility(View.GONE);
                    this.editPanel.setVisibility(View.VISIBLE);
                    this.timePanel.setVisibility(View.GONE);
                    this.framePanel.setVisibility(View.GONE);
                }
                break;
            // Time tab: shows the set-time panel with the duration list.
            case R.id.imgEditSetTime:
                if (this.setTimePanel.getVisibility() != View.VISIBLE) {
                    this.setTimePanel.setVisibility(View.VISIBLE);
                    this.frameCard.setVisibility(View.GONE);
                    this.effectCard.setVisibility(View.GONE);
                    this.imageMusicPanel.setVisibility(View.GONE);
                    this.effectTabIcon.setImageResource(R.drawable.icon_edit_effect_nomal);
                    this.musicTabIcon.setImageResource(R.drawable.icon_edit_frame_music_nomal);
                    this.timeTabIcon.setImageResource(R.drawable.icon_time);
                    this.frameTabIcon.setImageResource(R.drawable.icon_edit_frame_nomal);
                    this.tabLine2.setVisibility(View.GONE);
                    this.tabLine1.setVisibility(View.GONE);
                    this.tabLine3.setVisibility(View.VISIBLE);
                    this.tabLine4.setVisibility(View.GONE);
                    this.effectPanel.setVisibility(View.GONE);
                    this.editPanel.setVisibility(View.GONE);
                    this.timePanel.setVisibility(View.VISIBLE);
                    this.framePanel.setVisibility(View.GONE);
                }
                break;
            // Frame tab: shows the frame card and the frame text panel.
            case R.id.imgSetFrame:
                if (this.frameCard.getVisibility() != View.VISIBLE) {
                    this.frameCard.setVisibility(View.VISIBLE);
                    this.effectCard.setVisibility(View.GONE);
                    this.imageMusicPanel.setVisibility(View.GONE);
                    this.setTimePanel.setVisibility(View.GONE);
                    this.effectTabIcon.setImageResource(R.drawable.icon_edit_effect_nomal);
                    this.musicTabIcon.setImageResource(R.drawable.icon_edit_frame_music_nomal);
                    this.timeTabIcon.setImageResource(R.drawable.icon_time_nomal);
                    this.frameTabIcon.setImageResource(R.drawable.icon_edit_frame);
                    this.tabLine2.setVisibility(View.GONE);
                    this.tabLine1.setVisibility(View.GONE);
                    this.tabLine3.setVisibility(View.GONE);
                    this.tabLine4.setVisibility(View.VISIBLE);
                    this.effectPanel.setVisibility(View.GONE);
                    this.editPanel.setVisibility(View.GONE);
                    this.timePanel.setVisibility(View.GONE);
                    this.framePanel.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.img_edit_image:

                // Clears the rendered frames and sets the edit flag before finishing, so the
                // screen the user returns to can see that images are being edited.
                this.app.selectedPaths.clear();
                MyApplication.isImageEditRequested = true;

                NotificationManager notificationManager = (NotificationManager) this
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancel(1001);
                this.finish();
                break;
            case R.id.img_edit_music:
                // Playback is reset before the picker opens, and pendingSong is cleared so no
                // earlier choice carries over.
                this.playbackTask.resetPlayback();
                AlertDialog.Builder builder = new AlertDialog.Builder(this);

                View dialogView = this.getLayoutInflater().inflate(R.layout.list_music, null);
                this.app.pendingSong = null;
                builder.setView(dialogView);

                this.musicAdapter = new MusicAdapter(this);
                LinearLayoutManager manager = new LinearLayoutManager(this);
                manager.setOrientation(LinearLayoutManager.VERTICAL);
                RecyclerView list = dialogView.findViewById(R.id.rcv_music_default);
                list.setLayoutManager(manager);
                list.setHasFixedSize(true);
                list.setAdapter(this.musicAdapter);
                TextView okButton = dialogView.findViewById(R.id.btn_ok);
                TextView cancelButton = dialogView.findViewById(R.id.btn_cancel);
                CardView cutMusicCard = dialogView.findViewById(R.id.ca_cut_music);
                AlertDialog dialog = builder.create();
                // The OK, cancel and cut listeners receive the dialog so they can close it
                // themselves.
                okButton.setOnClickListener(new MusicOkListener(this, dialog));
                cancelButton.setOnClickListener(new MusicCancelListener(this, dialog));
                cutMusicCard.setOnClickListener(new CutMusicListener(this, dialog, this));
                dialog.setOnDismissListener(new MusicDismissListener(this));
                dialog.show();
                // The divider is added after the dialog is shown, once the list is attached.
                list.addItemDecoration(new DividerDecoration(this, ContextCompat.getDrawable(this.getApplicationContext(), R.drawable.item_decorator)));
                break;
            default:
                // Toggles on playbackTask.playing: a stopped preview starts, a running one pauses.
                if (!this.playbackTask.playing) {
                    this.playbackTask.startPlayback();
                } else {
                    this.playbackTask.pausePlayback();
                }
                break;
        }

    }

    /**
     * Stops, resets and releases previewPlayer, then nulls it, so further calls do nothing.
     */
    public final void releasePlayer() {
        if (this.previewPlayer != null) {
            this.previewPlayer.stop();
            this.previewPlayer.reset();
            this.previewPlayer.release();
            this.previewPlayer = null;
        }

    }

    /**
     * Does not call the superclass: Back only opens a confirmation dialog. The positive button is
     * handled by ExitDialogListener, and "stay here" has no listener, so it just closes the
     * dialog.
     */
    @Override
    public void onBackPressed() {
        String positive = this.getString(R.string.confirm);
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Theme_MovieMaker_AlertDialog);
        builder.setTitle(R.string.app_name);
        builder.setMessage(R.string.are_you_sure_your_video_is_not_prepared_yet_);
        builder.setPositiveButton(positive, new ExitDialogListener(this));
        builder.setNegativeButton(R.string.stay_here, null);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    // Saves the selected frame as an overlay image, then starts rendering the video under the entered name.
    static void createVideo(PreAct act, EditText text) {
        // With a frame chosen, the previous overlay file is deleted and the frame is scaled to
        // screen size and written as PNG. With -1, the existing file is left untouched.
        if (act.imageResId != -1) {
            Log.d("wtfff", "ssss");
            FfmpegUtils.deleteFile(FfmpegUtils.frameFile);
            try {
                Bitmap bitmap = BitmapUtils.scaleBitmap(BitmapFactory.decodeResource(act.getResources(),
                        act.imageResId), MyApplication.screenWidth, MyApplication.screenHeight);
                FileOutputStream stream = new FileOutputStream(FfmpegUtils.frameFile);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                stream.flush();
                stream.close();
                bitmap.recycle();
                System.gc();
            } catch (Exception e) {
            }
        }
        act.sendBroadcast(new Intent("update_delete"));
        StateStore.getInstance().put("STOP", false);
        // The preview's frame callbacks are removed before rendering starts.
        act.handler.removeCallbacks(act.playbackTask);
        videoName = text.getText().toString().trim() + ".mp4";
        act.startService(new Intent(act, SerVideoCre.class));
        Intent intent = new Intent(act.app, ProAct.class);
        // The intent is built on the application object rather than the activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // ProAct receives the trimmed name without the ".mp4" added to videoName.
        intent.putExtra("android.intent.extra.TEXT", text.getText().toString().trim());
        act.startActivity(intent);
        act.finish();
    }

    /**
     * Pauses the music only if a player exists and is playing.
     */
    static void pauseMusic(PreAct act) {
        if (act.mediaPlayer != null && act.mediaPlayer.isPlaying()) {
            act.mediaPlayer.pause();
        }
    }

    /**
     * Resumes only after the loader is hidden, the same point at which advanceFrame first starts
     * the music.
     */
    static void resumeMusic(PreAct act) {
        if (act.loaderView.getVisibility() != View.VISIBLE && act.mediaPlayer != null && !act.mediaPlayer.isPlaying()) {
            act.mediaPlayer.start();
        }
    }

    /**
     * Starts rendering under fileName, which must already be set. ".mp4" is added when missing, so
     * "trip" and "trip.mp4" both become "trip.mp4". Unlike createVideo, it writes no overlay and
     * clears the whole task before opening ProAct.
     */
    static void createVideoFromFileName(PreAct act) {
        Intent intent = new Intent(act, SerVideoCre.class);
        if (!act.fileName.endsWith(".mp4")) {
            act.fileName = act.fileName + ".mp4";
        }
        // The storage-audio flag is cleared before rendering starts.
        act.app.fromSdCardAudio = false;
        intent.putExtra("VideoName", act.fileName);
        act.startService(intent);
        Intent progressIntent = new Intent(act.app, ProAct.class);
        // ProAct starts in a fresh task and the earlier screens are removed.
        progressIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        act.startActivity(progressIntent);
        act.finish();
    }

    static void reloadFullAd(PreAct act) {
        act.fullAd.a(new com.google.android.gms.ads.e().a());
    }


    public com.b.a.a.a audioHelper = null;
    AdsHelper helper;
    com.google.android.gms.ads.h giftAd;
    public MediaPlayer previewPlayer = null;

    /**
     * Removes playbackTask from the handler so no frame runs after destroy, then releases the
     * music player and marks the activity as no longer running.
     */
    @Override
    protected void onDestroy() {
        if (this.adView != null) {
            this.adView.destroy();
        }
        this.handler.removeCallbacks(this.playbackTask);
        if (this.mediaPlayer != null) {
            this.mediaPlayer.release();
            this.mediaPlayer = null;
        }

        super.onDestroy();
        isRunning = false;

    }

    /**
     * Stores the frame id both here, where createVideo reads it, and in app.frameResId. -1 clears
     * the overlay. Any other id is decoded and scaled, unfiltered, to the screen's full width and
     * height.
     */
    public final void setFrame(int frameResId) {
        this.imageResId = frameResId;
        if (frameResId == -1) {
            this.frameImage.setImageDrawable(null);
        } else {
            Bitmap sourceBitmap = BitmapFactory.decodeResource(this.getResources(), frameResId);
            Bitmap resizedBitmap = Bitmap.createScaledBitmap(sourceBitmap, MyApplication.screenWidth, MyApplication.screenHeight, false);
            this.frameImage.setImageBitmap(resizedBitmap);
        }

        this.app.frameResId = frameResId;
    }

    /**
     * For music from storage, a separate player is prepared synchronously on the calling thread,
     * then ThemeRunnable is posted to the UI thread. A failure in that step is told in a toast and
     * ThemeRunnable still runs. Otherwise ThemeThread runs on its own thread.
     */
    public final void prepareTheme() {
        // A null selectedMusic makes savedSong.path throw, and the catch turns that into the
        // play-error toast.
        if (this.app.fromSdCardAudio) {
            try {
                MusicTrack savedSong = this.app.selectedMusic;
                MediaPlayer player = new MediaPlayer();
                player.setDataSource(savedSong.path);
                player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                player.setOnPreparedListener(new MusicPreparedListener(this, savedSong));

                player.prepare();

                // The track is recorded on the app only after prepare succeeds.
                this.app.setMusic(savedSong);
            } catch (Exception exception) {
                Toast.makeText(this, R.string.play_error, Toast.LENGTH_SHORT).show();
            }

            this.runOnUiThread(new ThemeRunnable(this));
        } else {
            new ThemeThread(this).start();
        }
    }

    /**
     * Closes at once when MainAct has asked for it. Otherwise it resumes the banner, and if
     * SongActEdit set mainFinished, it loads that music, restarts the preview from the start and
     * clears the flag so this happens only once.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (MainAct.finishRequested) {
            finish();
        } else {
            if (adView != null) {
                adView.resume();
            }

            if (SongActEdit.mainFinished) {

                // Returning from SongActEdit counts as storage audio, as in onActivityResult's
                // music branch.
                this.app.fromSdCardAudio = true;
                this.currentPosition = 0;
                this.subIndex = 0;
                this.pathIndex = 0;
                this.prepareMusic();
                this.playbackTask.startPlayback();
                SongActEdit.mainFinished = false;
            }

            MyApplication.lastScreen = 5;
        }

    }

}

/*
 * Robolectric tests of the photo-to-video path. They fill MyApplication's imageItems with
 * solid-colour photos from Device.photo, start SerCreatorIma with a theme extra, and check the
 * frames it lists in selectedPaths, both by count and by sampled pixels. The save tests then start
 * SerVideoCre, open ProAct to read its tvStatus text, and inspect the written video with the
 * machine's ffmpeg and ffprobe. The tests share the MyApplication instance, the StateStore "STOP"
 * key and the static isImageEditRequested flag, so setUp clears both flags before each test, and
 * the test that lowers imageLimit puts it back.
 */
package com.jalvomex.photomusic.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.widget.TextView;

import com.Pro.MahaPro.videos01.videomaker.R;
import com.jalvomex.photomusic.Device;
import com.jalvomex.photomusic.MyApplication;
import com.jalvomex.photomusic.activity.PreAct;
import com.jalvomex.photomusic.activity.ProAct;
import com.jalvomex.photomusic.model.ImageData;
import com.jalvomex.photomusic.model.MusicTrack;
import com.jalvomex.photomusic.util.StateStore;
import com.videolib.libffmpeg.FfmpegUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class RenderTest {
    /**
     * Photo i gets COLORS[i], so render accepts at most three photos; a fourth would index past
     * the array.
     */
    private static final int[] COLORS = {Color.RED, Color.BLUE, Color.YELLOW};
    private MyApplication app;

    @Before
    public void setUp() {
        Device.prepare();
        app = MyApplication.getInstance();
        StateStore.getInstance().put("STOP", false);
        MyApplication.isImageEditRequested = false;
    }

    // Picks n photos and starts rendering them with the theme.
    private void render(int n, String theme) throws Exception {
        app.imageItems.clear();
        for (int i = 0; i < n; i++) {
            ImageData image = new ImageData();
            image.path = Device.photo("p" + i, COLORS[i]).getPath();
            app.imageItems.add(image);
        }
        start(theme);
    }

    private void start(String theme) {
        Intent intent = new Intent().putExtra("selected_theme", theme);
        // Each call builds and creates a new service instance and delivers one start with flags 0
        // and start id 1.
        Robolectric.buildService(SerCreatorIma.class, intent).create().startCommand(0, 1);
    }

    // Waits for count frames, then a little longer to see that no more come.
    private void expectFrames(int count) throws Exception {
        Device.idleUntil(() -> app.selectedPaths.size() >= count, 20000);
        Thread.sleep(400);
        // Asserting equality rather than at least count also catches frames that arrive during the
        // extra wait.
        assertEquals(count, app.selectedPaths.size());
    }

    private Bitmap frame(int i) {
        return BitmapFactory.decodeFile(app.selectedPaths.get(i));
    }

    /**
     * The three channel differences are summed, so near(0xFF0A0A0A, BLACK) gives 30 < 60 and
     * passes, while a pixel off by 20 in each channel gives exactly 60 and fails.
     */
    private static boolean near(int pixel, int color) {
        return Math.abs(Color.red(pixel) - Color.red(color)) + Math.abs(Color.green(pixel) - Color.green(color))
                + Math.abs(Color.blue(pixel) - Color.blue(color)) < 60;
    }

    @Test
    public void framesAreImagesWithTransitionsBetween() throws Exception {
        for (int n = 1; n <= 3; n++) {
            render(n, "Fade");
            // n photos give one frame each plus 21 transition frames per neighbouring pair: n = 3
            // expects 2*22+1 = 45 frames, with the photos at indexes 0, 22 and 44.
            expectFrames((n - 1) * 22 + 1);
            Bitmap[] images = new Bitmap[n];
            int w = MyApplication.screenWidth, h = MyApplication.screenHeight;
            for (int i = 0; i < n; i++) {
                // A 640x480 photo keeps its shape: black above and below it.
                images[i] = frame(i * 22);
                assertTrue(near(images[i].getPixel(w / 2, 2), Color.BLACK) && near(images[i].getPixel(w / 2, h - 3), Color.BLACK)
                        && near(images[i].getPixel(w / 2, h / 2), COLORS[i]));
            }
            for (int i = 1; i < n; i++) {
                for (int k = 1; k <= 21; k++) {
                    Bitmap frame = frame(i * 22 - 22 + k);
                    // Each frame between two photos must differ from both of them, so a transition
                    // that repeated either still would fail.
                    assertFalse(frame.sameAs(images[i - 1]) || frame.sameAs(images[i]));
                }
            }
        }
    }

    @Test
    public void limitStopAndEditEndRendering() throws Exception {
        app.imageLimit = 2;
        render(3, "Zoom");
        // With the limit at 2, only the first two of the three photos are drawn: (2-1)*22+1 = 23
        // frames.
        expectFrames(23);
        app.imageLimit = Integer.MAX_VALUE;
        StateStore.getInstance().put("STOP", true);
        start("Zoom");
        // The test expects a new start to leave selectedPaths empty when STOP is set, even though
        // 23 frames were listed just before.
        expectFrames(0);
        StateStore.getInstance().put("STOP", false);
        MyApplication.isImageEditRequested = true;
        start("Zoom");
        // The pending edit request must also end the run before any frame is listed.
        expectFrames(0);
    }

    @Test
    public void anotherThemeReplacesTheRunningOne() throws Exception {
        render(2, "Fade");
        // This waits for three Fade frames so that the Slide start lands while the first run is
        // still going.
        Device.idleUntil(() -> app.selectedPaths.size() >= 3, 20000);
        start("Slide");
        // Only Slide's frames may remain: 23 is the count for two photos, not Fade frames plus
        // Slide frames.
        expectFrames(23);
        int w = MyApplication.screenWidth, h = MyApplication.screenHeight;
        for (int k = 1; k <= 21; k++) {
            Bitmap frame = frame(k);
            // Along every Slide transition frame, the left edge still shows photo 0 (red) and the
            // right edge photo 1 (blue).
            assertTrue(near(frame.getPixel(1, h / 2), Color.RED) && near(frame.getPixel(w - 2, h / 2), Color.BLUE));
        }
    }

    // Makes the video as PreAct's save does and returns ProAct's message.
    private String save(Intent intent) throws Exception {
        Robolectric.buildService(SerVideoCre.class, intent).create().startCommand(0, 1);
        TextView status = Robolectric.buildActivity(ProAct.class).setup().get().findViewById(R.id.tvStatus);
        // The static savedPath and failed fields are the service's only completion signal here,
        // and the wait allows up to 60000 for ffmpeg.
        Device.idleUntil(() -> SerVideoCre.savedPath != null || SerVideoCre.failed, 60000);
        // Idling after the signal lets ProAct's tvStatus update before its text is read.
        Device.idle(600);
        return status.getText().toString();
    }

    private static String run(String... command) throws Exception {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        // The merged output is read to the end before waitFor, so the process cannot block on a
        // full pipe.
        String out = new String(process.getInputStream().readAllBytes());
        process.waitFor();
        return out;
    }

    @Test
    public void savesTheVideoWithFrameAndMusic() throws Exception {
        int w = MyApplication.screenWidth, h = MyApplication.screenHeight;
        Bitmap border = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < w; x++) {
            for (int y = 0; y < 10; y++) {
                border.setPixel(x, y, Color.GREEN);
            }
        }
        // A w×h overlay whose top 10 rows are green is written to FfmpegUtils.frameFile, so the
        // saved video should show green at the top.
        try (FileOutputStream out = new FileOutputStream(FfmpegUtils.frameFile)) {
            border.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        app.setMusic(Device.song("tune", 2, "mp3"));
        render(3, "Slide");
        // This save passes the name through the static PreAct.videoName, whereas the later tests
        // pass it as the "VideoName" extra.
        PreAct.videoName = "My trip.mp4";
        String message = save(new Intent());
        File video = new File(FfmpegUtils.videoDir, "My trip.mp4");
        assertEquals(app.getString(R.string.video_saved, video.getPath()), message);
        // The tests subtract the same 21 frame durations for three photos as for one photo, so the
        // expected length does not grow with the number of transitions.
        float seconds = 3 * app.getSeconds() - 21 * MyApplication.secondsPerFrame;
        assertEquals(seconds * 1000, FfmpegUtils.getDuration(video.getPath()), 50);
        File still = new File(FfmpegUtils.tempDir, "still.png");
        run("ffmpeg", "-y", "-ss", "0.3", "-i", video.getPath(), "-frames:v", "1", still.getPath());
        Bitmap shot = BitmapFactory.decodeFile(still.getPath());
        // At 0.3 seconds, y = 3 lies inside the green band and the centre still shows photo 0
        // (red).
        assertTrue(near(shot.getPixel(w / 2, 3), Color.GREEN) && near(shot.getPixel(w / 2, h / 2), Color.RED));
        assertTrue(run("ffprobe", "-v", "error", "-show_entries", "stream=codec_type", video.getPath()).contains("audio"));
    }

    @Test
    public void onePhotoWithoutMusicOrFrame() throws Exception {
        // With no overlay file and no music set, the saved video should have no frame and no audio
        // stream.
        FfmpegUtils.deleteFile(FfmpegUtils.frameFile);
        render(1, "Fade");
        String message = save(new Intent().putExtra("VideoName", "one.mp4"));
        String path = new File(FfmpegUtils.videoDir, "one.mp4").getPath();
        assertEquals(app.getString(R.string.video_saved, path), message);
        assertEquals((app.getSeconds() - 21 * MyApplication.secondsPerFrame) * 1000, FfmpegUtils.getDuration(path), 50);
        assertFalse(run("ffprobe", "-v", "error", "-show_entries", "stream=codec_type", path).contains("audio"));
    }

    @Test
    public void failureShowsInProAct() throws Exception {
        render(1, "Fade");
        MusicTrack notAudio = new MusicTrack();
        // A photo path given as music makes ffmpeg fail, which the test expects ProAct to show as
        // the video_failed text.
        notAudio.path = app.imageItems.get(0).path;
        app.setMusic(notAudio);
        assertEquals(app.getString(R.string.video_failed), save(new Intent().putExtra("VideoName", "bad.mp4")));
    }
}

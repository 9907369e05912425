/*
 * Drives the first screen under Robolectric, with a fresh MainAct built after Device.prepare for
 * each test. The tests check that the pick button shows and that clicking it sends a multi-select
 * image request. They check that a returned clip of two photos lands in the application's
 * imageItems in clip order and opens PreAct. They check that back raises two static flags on
 * MainAct and that building a new MainAct lowers them again.
 */
package com.jalvomex.photomusic.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.Button;

import com.Pro.MahaPro.videos01.videomaker.R;
import com.jalvomex.photomusic.Device;
import com.jalvomex.photomusic.MyApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainActTest {
    private MainAct main;

    @Before
    public void setUp() {
        Device.prepare();
        // setup() runs create, start and resume, so the views exist for findViewById.
        main = Robolectric.buildActivity(MainAct.class).setup().get();
    }

    // The README's start command runs this: the first screen comes up.
    @Test
    public void start() {
        Button pick = main.findViewById(R.id.btnPickPhotos);
        assertEquals(View.VISIBLE, pick.getVisibility());
        System.out.println("MainAct is up, showing the button \"" + pick.getText() + "\"");
    }

    @Test
    public void pickedPhotosOpenThePreview() throws Exception {
        File red = Device.photo("red", Color.RED);
        File blue = Device.photo("blue", Color.BLUE);
        main.findViewById(R.id.btnPickPhotos).performClick();
        // No picker runs under Robolectric; the shadow records the intent passed to
        // startActivityForResult, and the test reads it back.
        Intent picker = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        assertEquals("image/*", picker.getType());
        assertTrue(picker.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));

        // The clip holds red, then blue, which is the order the asserts expect in imageItems.
        ClipData clip = ClipData.newRawUri("photos", Uri.fromFile(red));
        clip.addItem(new ClipData.Item(Uri.fromFile(blue)));
        Intent result = new Intent();
        result.setClipData(clip);
        // Delivers the clip to the activity's result handling as if the picker had returned
        // RESULT_OK.
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, result);

        assertEquals(PreAct.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // imageItems belongs to the application singleton, which is how the picked photos reach
        // the next screen.
        MyApplication app = MyApplication.getInstance();
        assertEquals(2, app.imageItems.size());
        assertEquals(red.getPath(), app.imageItems.get(0).path);
        assertEquals(blue.getPath(), app.imageItems.get(1).path);
    }

    @Test
    public void backClosesTheScreensAboveUntilTheStartComesAgain() {
        // Both static flags must be set after back on the start screen.
        main.onBackPressed();
        assertTrue(MainAct.finishRequested && MainAct.exitRequested);
        // A second MainAct coming up is enough to lower both flags again.
        Robolectric.buildActivity(MainAct.class).setup();
        assertTrue(!MainAct.finishRequested && !MainAct.exitRequested);
    }
}

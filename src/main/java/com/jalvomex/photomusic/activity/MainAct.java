/*
 * The entry screen. A tap opens the system content picker for images with multiple selection
 * allowed. The returned URIs are turned into file paths, and those that resolve become ImageData
 * items that replace the application's imageItems before PreAct starts. The two static flags are
 * cleared on creation and raised on back, so other screens can check whether the user is leaving
 * the app.
 */
package com.jalvomex.photomusic.activity;

import android.content.ClipData;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.Pro.MahaPro.videos01.videomaker.R;
import com.jalvomex.photomusic.MyApplication;
import com.jalvomex.photomusic.model.ImageData;

import java.util.ArrayList;

/**
 * The first screen: picks the photos and opens the preview on them.
 */
public class MainAct extends AppCompatActivity implements View.OnClickListener {
    /**
     * This request code identifies the picker's result in onActivityResult.
     */
    private static final int requestCodePick = 1;

    /**
     * Set when the user leaves this screen with back, so the screens above it close when they come
     * back to the front.
     */
    public static boolean finishRequested = false;
    /**
     * Raised together with finishRequested only in onBackPressed.
     */
    public static boolean exitRequested = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both flags are cleared on creation so a fresh start does not keep an earlier exit
        // request.
        finishRequested = false;
        exitRequested = false;
        setContentView(R.layout.act_main);
        findViewById(R.id.btnPickPhotos).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        // Without this extra, pickers return a single item in getData instead of ClipData.
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        startActivityForResult(intent, requestCodePick);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, another request code or a missing intent does nothing.
        if (requestCode != requestCodePick || resultCode != RESULT_OK || data == null) {
            return;
        }
        ArrayList<Uri> uris = new ArrayList<>();
        // With multiple selections the URIs come in ClipData. Otherwise, the single URI is in
        // getData, and if both are absent the list stays empty.
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                uris.add(clip.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        ArrayList<ImageData> items = new ArrayList<>();
        for (Uri uri : uris) {
            String path = getPath(uri);
            // URIs with no resolvable file path are dropped without a message.
            if (path != null) {
                ImageData item = new ImageData();
                item.path = path;
                items.add(item);
            }
        }
        // If nothing resolved, the preview is not opened and the earlier imageItems are kept.
        if (items.isEmpty()) {
            return;
        }
        // The whole list is replaced rather than appended to, so each pick starts a new selection.
        MyApplication.getInstance().imageItems = items;
        startActivity(new Intent(this, PreAct.class));
    }

    // The file behind a picked photo: the uri's own path, or the media store's _data column.
    private String getPath(Uri uri) {
        // file: URIs already carry the path. Other URIs go through the content resolver.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        // Only the DATA column is asked for, so column 0 is that path. A null cursor or an empty
        // result leaves path null.
        Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
            cursor.close();
        }
        return path;
    }

    @Override
    public void onBackPressed() {
        // Both flags are raised before the default back handling finishes this screen.
        finishRequested = true;
        exitRequested = true;
        super.onBackPressed();
    }
}

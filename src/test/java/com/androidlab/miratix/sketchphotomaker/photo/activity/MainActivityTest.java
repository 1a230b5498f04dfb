/*
 * Drives MainActivity through Robolectric twice. A successful pick must start ImageCrop with the
 * picked file's path and a single CROP tool title. A cancelled pick must start nothing further.
 * Both runs must leave the activity finishing.
 */
package com.androidlab.miratix.sketchphotomaker.photo.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.miratix.pencil.ImageCrop;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void pickedPhotoOpensImageCropAndACancelFinishes() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(main);
        // setup() runs onCreate, which fires the gallery pick at once, so it is the first result
        // request recorded.
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());

        File photo = new File(main.getCacheDir(), "photo.jpg");
        // A file: Uri is returned, and the path extra must equal photo.getPath(), so getRealPath
        // has to resolve it to that plain path. The file itself is never written.
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent crop = shadow.getNextStartedActivity();
        assertEquals(ImageCrop.class.getName(), crop.getComponent().getClassName());
        assertEquals(photo.getPath(), crop.getStringExtra("path"));
        assertArrayEquals(new String[]{"CROP"}, crop.getStringArrayExtra("tool_title"));
        assertTrue(main.isFinishing());

        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadow = shadowOf(main);
        // RESULT_CANCELED with null data fails the RESULT_OK check in onActivityResult, so only
        // finish() runs.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        // the last started is still the pick: no ImageCrop
        assertEquals(Intent.ACTION_PICK, shadow.getNextStartedActivity().getAction());
        assertTrue(main.isFinishing());
    }
}

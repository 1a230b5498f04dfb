/*
 * Robolectric tests for ImageCrop, plus static helpers that ImageActivityTest also uses to prepare
 * the device and write images. Each test starts ImageCrop through start(), which sets the path,
 * tool_title and optional picresolution extras and drains the main looper so loading completes.
 * The tests then check the static decoded bitmap, the tool and ratio strips, saving and the
 * hand-off to ImageActivity, the editor panels and the reset dialog. Failures are recognised by
 * the toast text and isFinishing().
 */
package com.miratix.pencil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidlab.miratix.R;
import com.androidlab.miratix.sketchphotomaker.photo.activity.ImageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageCropTest {

    /** Runs AsyncTasks in place and makes the device report OpenGL ES 2. */
    public static void setUpDevice() {
        // Background work runs on the calling thread; results posted to the main looper still need
        // the idle in start().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // 0x20000 is GL ES 2.0 in the packed form, with the major version in the upper 16 bits.
        reportGlEsVersion(0x20000);
    }

    private static void reportGlEsVersion(int version) {
        ConfigurationInfo info = new ConfigurationInfo();
        info.reqGlEsVersion = version;
        Context context = RuntimeEnvironment.getApplication();
        // Stored on the shadow ActivityManager, which reports it from
        // getDeviceConfigurationInfo(); a value of 0 makes the device lack ES 2.
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(info);
    }

    public static File writeImage(String name, int width, int height, Bitmap.CompressFormat format) throws IOException {
        // Same name means the same cache file, overwritten on each call.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        image.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The format is chosen apart from the name, so a file can carry an extension that does
            // not match its bytes.
            image.compress(format, 100, out);
        }
        return file;
    }

    @Before
    public void setUp() {
        setUpDevice();
    }

    private static ImageCrop start(String path, Integer picResolution) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageCrop.class);
        intent.putExtra("path", path);
        intent.putExtra("tool_title", new String[]{"CROP"});
        // Set only when given, so null exercises the default sizing.
        if (picResolution != null)
            intent.putExtra("picresolution", picResolution.intValue());
        ImageCrop crop = Robolectric.buildActivity(ImageCrop.class, intent).setup().get();
        // Runs what loading posted to the main looper, so the bitmap and views are ready when this
        // returns.
        shadowOf(Looper.getMainLooper()).idle();
        return crop;
    }

    private static ImageCrop startCrop() throws IOException {
        return start(writeImage("photo.png", 40, 20, Bitmap.CompressFormat.PNG).getPath(), null);
    }

    private static float cropRatio(ImageCrop crop) {
        RectF rect = crop.cropImageView.getActualCropRect();
        return rect.width() / rect.height();
    }

    @Test
    public void loadTurnsByExifScalesAndBuildsTheCropTool() throws IOException {
        // Stored as 40x20 but tagged ROTATE_90, so loading should turn it to 20x40.
        File jpeg = writeImage("turned.jpg", 40, 20, Bitmap.CompressFormat.JPEG);
        ExifInterface exif = new ExifInterface(jpeg.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();

        // picresolution 30 caps the height: 20x40 is scaled by 30/40 to 15x30.
        ImageCrop crop = start(jpeg.getPath(), 30);
        assertEquals(15, ImageCrop.bitmap.getWidth());
        assertEquals(30, ImageCrop.bitmap.getHeight());
        LinearLayout tools = crop.findViewById(R.id.btn_gallery);
        assertEquals(1, tools.getChildCount());
        assertEquals("Crop", ((TextView) ((ViewGroup) tools.getChildAt(0)).getChildAt(1)).getText().toString());
        // Thirteen ratio presets are expected; child 12 is 16:9, as another test checks.
        assertEquals(13, ((LinearLayout) crop.findViewById(R.id.crop_gallery)).getChildCount());
        assertEquals(View.VISIBLE, crop.cropImageView.getVisibility());

        int screenWidth = crop.getResources().getDisplayMetrics().widthPixels;
        // With no picresolution the screen width is used as the height, so 20x40 becomes
        // screenWidth/2 by screenWidth.
        start(jpeg.getPath(), null);
        assertEquals(screenWidth / 2, ImageCrop.bitmap.getWidth());
        assertEquals(screenWidth, ImageCrop.bitmap.getHeight());
    }

    @Test
    public void unsupportedDevicesPathsAndImagesFinish() throws IOException {
        // 0 fails the ES 2 requirement; it is set back afterwards so the later starts in this test
        // get past that check.
        reportGlEsVersion(0);
        ImageCrop crop = startCrop();
        assertTrue(ShadowToast.showedToast("Editor is not supported in this device."));
        assertTrue(crop.isFinishing());
        reportGlEsVersion(0x20000);

        // Real PNG bytes under a .gif name are refused like a null path, so the file name decides
        // this refusal.
        for (String path : new String[]{null, writeImage("anim.gif", 40, 20, Bitmap.CompressFormat.PNG).getPath()}) {
            crop = start(path, null);
            assertEquals("Unsupported media file.", ShadowToast.getTextOfLatestToast());
            assertTrue(crop.isFinishing());
        }

        // 200x3 scaled to the screen width keeps a height of 5 px or less; the .jpg holds no image
        File broken = new File(RuntimeEnvironment.getApplication().getCacheDir(), "broken.jpg");
        try (FileOutputStream out = new FileOutputStream(broken)) {
            out.write("not an image".getBytes());
        }
        for (String path : new String[]{writeImage("strip.png", 200, 3, Bitmap.CompressFormat.PNG).getPath(), broken.getPath()}) {
            crop = start(path, null);
            assertEquals("Image Format not supported .", ShadowToast.getTextOfLatestToast());
            assertTrue(crop.isFinishing());
        }
    }

    @Test
    public void customFreesTheRatioAndTheOthersFixIt() throws IOException {
        ImageCrop crop = startCrop();
        LinearLayout presets = crop.findViewById(R.id.crop_gallery);
        assertEquals("16:9", ((TextView) presets.getChildAt(12)).getText().toString());
        // Clicking 16:9 fixes the crop rectangle to that ratio, within 0.05.
        presets.getChildAt(12).performClick();
        assertEquals(16f / 9, cropRatio(crop), 0.05f);
        presets.getChildAt(0).performClick();
        // Child 0 is expected to give 2, the ratio of the whole 40x20 image.
        assertEquals(2f, cropRatio(crop), 0.05f);
    }

    @Test
    public void applySavesScansAndOpensImageActivity() throws IOException {
        ImageCrop crop = startCrop();
        // Apply saves the crop, asks the media scanner to index it, opens ImageActivity on it and
        // finishes.
        crop.findViewById(R.id.pic_apply_layout).performClick();

        File saved = new File(crop.savedPath);
        // 36 characters of hex and dashes, the shape of a UUID string, plus .jpg.
        assertTrue(saved.getName().matches("[0-9a-f-]{36}\\.jpg"));
        assertEquals(Environment.getExternalStorageDirectory(), saved.getParentFile());
        // Only the width is compared with the current static bitmap.
        assertEquals(ImageCrop.bitmap.getWidth(), BitmapFactory.decodeFile(saved.getPath()).getWidth());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved.getPath()));
        Intent next = shadowOf(crop).getNextStartedActivity();
        assertEquals(ImageActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(saved.getPath(), next.getStringExtra("path"));
        assertTrue(crop.isFinishing());
    }

    @Test
    public void panelsShowTheirTitlesHideEditorsAndBackFinishes() throws IOException {
        ImageCrop crop = startCrop();
        // Each id is sent to onClick and must show the matching title, show the apply bar and hide
        // the done bar.
        int[] ids = {1, 3, 4, 5, 8};
        int[] titles = {R.string.edt_effect, R.string.edt_vintage, R.string.edt_frame, R.string.edt_overlay, R.string.edt_orientation};
        for (int i = 0; i < ids.length; i++) {
            crop.onClick(viewWithId(crop, ids[i]));
            assertEquals(crop.getString(titles[i]), crop.editorTitle.getText().toString());
            assertEquals(View.VISIBLE, crop.applyLayout.getVisibility());
            assertEquals(View.GONE, crop.doneLayout.getVisibility());
        }

        crop = startCrop();
        // Id 7 is expected to hide both the crop view and the ratio strip.
        crop.onClick(viewWithId(crop, 7));
        assertEquals(View.GONE, crop.cropImageView.getVisibility());
        assertEquals(View.GONE, crop.cropGallery.getVisibility());

        crop.findViewById(R.id.back).performClick();
        assertTrue(crop.isFinishing());
    }

    @Test
    public void resetReloadsTheOriginalOrDismisses() throws IOException {
        ImageCrop crop = startCrop();
        // Kept so identity and recycling can be checked after reset.
        Bitmap edited = ImageCrop.bitmap;

        crop.onClick(viewWithId(crop, 6));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // No only closes the dialog, so the static bitmap stays the same object.
        dialog.findViewById(R.id.pic_dialog_no).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(ImageCrop.bitmap == edited);

        crop.onClick(viewWithId(crop, 6));
        // Yes reloads from the path, puts the new bitmap in place and recycles the old one.
        ShadowDialog.getLatestDialog().findViewById(R.id.pic_dialog_yes).performClick();
        assertEquals("Your original image is back !!!", ShadowToast.getTextOfLatestToast());
        assertNotSame(edited, ImageCrop.bitmap);
        assertTrue(edited.isRecycled());
        // the crop view holds the reloaded bitmap, not the recycled one
        assertFalse(crop.cropImageView.getCroppedImage().isRecycled());

        // With no stored path, yes shows an error toast instead of reloading.
        crop.imagePath = null;
        crop.onClick(viewWithId(crop, 6));
        ShadowDialog.getLatestDialog().findViewById(R.id.pic_dialog_yes).performClick();
        assertEquals("Invalid image path.", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Builds a bare View with the given id, so onClick can be called without finding the real
     * button.
     */
    private static View viewWithId(ImageCrop crop, int id) {
        View view = new View(crop);
        view.setId(id);
        return view;
    }
}

/*
 * Loads an image named by an intent extra, decodes a downscaled copy turned by its EXIF rotation,
 * and lets the user crop it with a free or preset aspect ratio. ImageLoadTask reads the extras in
 * onPreExecute and decodes into the static bitmap in the background. It then builds the tool
 * buttons, and the CROP tool at once fills the crop view and the aspect-ratio row. Apply saves the
 * crop as a JPEG, opens ImageActivity on it and finishes. computeTargetSize must run before
 * decodeScaledBitmap, because the decode reads targetWidth and targetHeight.
 */
package com.miratix.pencil;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidlab.miratix.R;
import com.androidlab.miratix.sketchphotomaker.photo.activity.ImageActivity;
import com.edmodo.cropper.CropImageView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

public class ImageCrop extends Activity implements View.OnClickListener {
    /**
     * Set by saveBitmap before any bytes are written, so onClick can delete it on failure or pass
     * it on after success.
     */
    String savedPath;
    String imagePath = null;

    ImageView backButton;
    String[] toolTitles = null;

    /**
     * picResolution starts as the screen width in onCreate, and the "picresolution" extra may
     * replace it. It is the limit for the longer side of the decoded image.
     */
    int screenWidth, picResolution;
    /**
     * Written only by computeTargetSize and read only by decodeScaledBitmap.
     */
    int targetWidth, targetHeight;
    /**
     * Static, so it is shared across instances. It is set by the load task, the reset dialog and
     * apply, and it is recycled in onDestroy.
     */
    public static Bitmap bitmap = null;

    RelativeLayout galleryLayout;
    RelativeLayout doneLayout;
    LinearLayout applyLayout, btnGallery, cropGallery;


    CropImageView cropImageView;
    TextView editorTitle;
    /**
     * Assigned only in the reset dialog, so unless a reset happened it is still null when onClick
     * puts it into the next screen's intent.
     */
    Float orientation;

    public ImageCrop() {
        // every new screen starts without a shared bitmap
        bitmap = null;
    }

    /**
     * If the query returns no cursor, falls back to the URI's path component. Otherwise it reads
     * the DATA column of the first row and closes the cursor before returning.
     */
    public static String getRealPath(Context context, Uri uri) {
        Cursor cursor = context.getContentResolver().query(uri, null, null, null,
                null);
        if (cursor == null)
            return uri.getPath();
        else {
            cursor.moveToFirst();
            int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            String str = cursor.getString(idx);
            cursor.close();
            return str;
        }
    }

    /**
     * Hides the crop view and the aspect-ratio row, so switching panels leaves no crop controls on
     * screen.
     */
    private void hideEditors() {
        if (cropImageView.getVisibility() == View.VISIBLE)
            cropImageView.setVisibility(View.GONE);

        if (cropGallery.getVisibility() == View.VISIBLE)
            cropGallery.setVisibility(View.GONE);
    }

    /**
     * Only the plain 90, 180 and 270 tags give a rotation. Normal, missing, flipped or transposed
     * tags give 0, and so does an unreadable file. For example, ORIENTATION_ROTATE_270 returns
     * 270.
     */
    private float getExifRotation(String path) {
        ExifInterface exif;
        try {
            exif = new ExifInterface(path);
        } catch (IOException e) {
            e.printStackTrace();
            return 0.0f;
        }
        int exifOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

        int rotate = 0;
        switch (exifOrientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                rotate = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                rotate = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                rotate = 270;
                break;
        }
        return rotate;
    }

    /**
     * Called from onPreExecute, after onCreate has set screenWidth, so the resolution fallback is
     * the screen width. It also runs before doInBackground reads imagePath.
     */
    private void readIntentExtras() {
        Intent i = getIntent();
        imagePath = i.getStringExtra("path");
        toolTitles = i.getStringArrayExtra("tool_title");
        picResolution = i.getIntExtra("picresolution", screenWidth);
    }

    /**
     * Fits the longer side to maxTexSize and keeps the aspect ratio. For example, 4000x3000 at
     * 1080 gives a ratio of 1.333 and a target of 1080x810. 3000x4000 gives 810x1080. A square
     * image takes the else branch and gives 1080x1080.
     */
    private void computeTargetSize(String path, float maxTexSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        int iWidth = options.outWidth;
        int iHeight = options.outHeight;
        // A ratio above 1 means landscape. Any other ratio, square included, fits the height.
        float ratio = (float) iWidth / iHeight;

        if (ratio > 1) {
            targetWidth = (int) maxTexSize;
            targetHeight = (int) (maxTexSize / ratio);
        } else {
            targetWidth = (int) (ratio * maxTexSize);
            targetHeight = (int) maxTexSize;
        }
    }

    /**
     * Each preset button's id is its index in aspectRatios, and the click switch depends on that.
     * Keep the array order and the case numbers in step. These buttons have their own listener, so
     * their ids never reach onClick.
     */
    private void setupAspectButtons() {

        // Shows the current static bitmap in the crop view. Reset later swaps the image in the
        // same view.
        cropImageView.setImageBitmap(bitmap);
        cropImageView.setVisibility(View.VISIBLE);

        // Swaps the tool row for the aspect-ratio row and opens the apply panel, with panel index
        // 2 as the "Crop Image" title.
        showView(btnGallery, cropGallery);
        showPanel(applyLayout, doneLayout, 2);
        String[] aspectRatios = new String[]{"custom", "1:1", "2:1", "1:2", "3:2", "2:3", "4:3", "4:6", "4:5", "5:6", "5:7", "9:16", "16:9"};

        for(int j=0;j<aspectRatios.length;j++) {


            // Each preset inflates its own layout, and the whole inflated view, not just the
            // button, goes into cropGallery.
            View btn_view = getLayoutInflater().inflate(R.layout.pic_crop_layout, null);
            final Button button = btn_view.findViewById(R.id.crop_btn);
            button.setId(j);
            button.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            button.setText(aspectRatios[j]);


            cropGallery.addView(btn_view);

            button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    switch (button.getId()) {
                        case 0:
                            // Preset 0 ("custom") unlocks the ratio so the crop frame can be
                            // dragged freely. The other cases lock it to the listed width:height.
                            cropImageView.setFixedAspectRatio(false);
                            break;
                        case 1:
                            cropImageView.setFixedAspectRatio(true);
                            cropImageView.setAspectRatio(1, 1);
                            break;
                        case 2:
                            cropImageView.setFixedAspectRatio(true);
                            cropImageView.setAspectRatio(2, 1);
                            break;
                        case 3:
                            cropImageView.setFixedAspectRatio(true);
                            cropImageView.setAspectRatio(1, 2);
                            break;
                        case 4:
                            cropImageView.setFixedAspectRatio(true);
                            cropImageView.setAspectRatio(3, 2);
                            break;
                        case 5:
                            cropImageView.setFixedAspectRatio(true);
                            cropImageView.setAspectRatio(2, 3);
                            break;
                        case 6:
                            cropImageView.setFixedAspectRatio(true);
                            cropImageView.setAspectRatio(4, 3);
                            break;
                        case 7:
                            cropImageView.setFixedAspectRatio(true);
                            cropImageView.setAspectRatio(4, 6);
                            break;
                        case 8:
                            cropImageView.setFixedAspectRatio(true);
                            cropImageView.setAspectRatio(4, 5);
                            break;
                        case 9:
                            cropImageView.setFixedAspectRatio(true);
                            cropImageView.setAspectRatio(5, 6);
                            break;
                        case 10:
                            cropImageView.setFixedAspectRatio(true);
                            cropImageView.setAspectRatio(5, 7);
                            break;
                        case 11:
                            cropImageView.setFixedAspectRatio(true);
                            cropImageView.setAspectRatio(9, 16);
                            break;
                        case 12:
                            cropImageView.setFixedAspectRatio(true);
                            cropImageView.setAspectRatio(16, 9);
                            break;
                        default:
                            break;
                    }
                }

            });
        }
    }

    private void setupToolButtons() {
        // Adds one button per title from the intent. The image and the text both send clicks to
        // onClick.
        for (String toolTitle : toolTitles) {
            final View btn_view = getLayoutInflater().inflate(R.layout.pic_btn_layout, null);
            final ImageButton buttonImage = btn_view.findViewById(R.id.btn_image);
            final TextView textView = btn_view.findViewById(R.id.btn_txt);
            buttonImage.setOnClickListener(this);
            textView.setOnClickListener(this);

            // Only a title equal to "CROP", ignoring case, gets a label, an icon and id 2, and it
            // builds the crop controls straight away. Other titles add a blank button with the
            // layout's own ids.
            if ("CROP".equalsIgnoreCase(toolTitle)) {

                textView.setText(getString(R.string.edt_crop));
                buttonImage.setImageResource(R.drawable.pic_crop);
                buttonImage.setId(2);

                textView.setId(2);

                setupAspectButtons();
            }

            btnGallery.addView(btn_view);
        }
    }

    // Original Image decoding
    public Bitmap decodeScaledBitmap(String picturePath, float rotation) {
        // Decodes the file at roughly targetWidth x targetHeight, then rotates it by the given
        // degrees. Returns null if the file cannot be opened for the bounds pass or not decoded.
        Bitmap originalRotatedBitmap = null;
        try {
            BitmapFactory.Options bfo = new BitmapFactory.Options();
            bfo.inJustDecodeBounds = true;
            try (FileInputStream boundsStream = new FileInputStream(picturePath)) {
                BitmapFactory.decodeStream(boundsStream, null, bfo);
            }
            int iWidth = bfo.outWidth;
            int iHeight = bfo.outHeight;

            int reqWidth = targetWidth;
            int reqHeight = targetHeight;
            int inSampleSize = 1;
            // Halves while half the width still exceeds the target width, using width alone. For
            // example, 4000x3000 with a target of 1080x810 stops after one halving: inSampleSize
            // is 2, and the estimated size is 2000x1500.
            while ((iWidth / 2) > reqWidth) {
                iWidth /= 2;
                iHeight /= 2;
                inSampleSize *= 2;
            }
            // These scales map the estimated subsampled size onto the target. In the example both
            // are 1080/2000 = 0.54, giving about 1080x810.
            float scaleWidth = (float) reqWidth / iWidth;
            float scaleHeight = (float) reqHeight / iHeight;

            bfo.inJustDecodeBounds = false;
            bfo.inDither = false;
            bfo.inSampleSize = inSampleSize;
            // Turning off density scaling keeps the decoded size set by inSampleSize alone, so the
            // scale factors stay correct.
            bfo.inScaled = false;
            bfo.inPreferredConfig = Bitmap.Config.ARGB_8888;
            Matrix matrix;
            // retry the full decode until the file can be opened
            while (true) {
                try (FileInputStream decodeStream = new FileInputStream(picturePath)) {
                    originalRotatedBitmap = BitmapFactory.decodeStream(decodeStream, null, bfo);
                    matrix = new Matrix();
                    // The scale is applied before the rotation, so for 90 or 270 degrees the
                    // result is the target size with width and height swapped.
                    matrix.postScale(scaleWidth, scaleHeight);
                    matrix.postRotate(rotation);
                    break;
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
            // The decoder returns null for image data it cannot read, and then null is returned
            // unchanged.
            if (originalRotatedBitmap != null)
                originalRotatedBitmap = Bitmap.createBitmap(originalRotatedBitmap, 0, 0, originalRotatedBitmap.getWidth(), originalRotatedBitmap.getHeight(), matrix, true);

        } catch (IOException e) {
        }

        return originalRotatedBitmap;
    }

    public void showView(View viewToHide, View viewToShow) {
        viewToHide.setVisibility(View.GONE);
        viewToShow.setVisibility(View.VISIBLE);
    }

    /**
     * Hides one layout, shows the other, and sets the title from panelIndex. Index 2 uses a
     * literal crop title, and index 9 or any unknown index uses the editor title.
     */
    public void showPanel(View layoutToShow, View layoutToHide, int panelIndex) {
        layoutToHide.setVisibility(View.GONE);
        layoutToShow.setVisibility(View.VISIBLE);
        switch (panelIndex) {
            case 1:
                editorTitle.setText(getString(R.string.edt_effect));
                break;
            case 2:
                editorTitle.setText("Crop Image");
                break;
            case 3:
                editorTitle.setText(getString(R.string.edt_vintage));
                break;
            case 4:
                editorTitle.setText(getString(R.string.edt_frame));
                break;
            case 5:
                editorTitle.setText(getString(R.string.edt_overlay));
                break;
            case 6:
                editorTitle.setText(getString(R.string.edt_reset));
                break;
            case 7:
                editorTitle.setText(getString(R.string.edt_border));
                break;
            case 8:
                editorTitle.setText(getString(R.string.edt_orientation));
                break;
            case 9:
                editorTitle.setText(getString(R.string.edt_editor));
                break;
            default:
                editorTitle.setText(getString(R.string.edt_editor));
                break;
        }
    }

    public void showResetDialog(String message) {
        final Dialog dialog = new Dialog(this);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.pic_reset_dialog);
        final TextView yesButton = dialog.findViewById(R.id.pic_dialog_yes);
        final TextView noButton = dialog.findViewById(R.id.pic_dialog_no);
        yesButton.setText(getString(R.string.reset_edt));
        noButton.setText(getString(R.string.continue_edt));

        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The old bitmap is recycled only after the newly decoded one has replaced the
                // static field and the crop view's image.
                Bitmap tempBitmap = bitmap;
                // Reset needs the original path, because it rebuilds the image from the file
                // rather than from any cached copy.
                if (imagePath != null) {
                    dialog.dismiss();
                    // This is the only place orientation is assigned, and the new value also goes
                    // into the extras when apply opens the next screen.
                    orientation = getExifRotation(imagePath);
                    // The target size must be recomputed first, since decodeScaledBitmap reads it.
                    computeTargetSize(imagePath, picResolution);
                    bitmap = decodeScaledBitmap(imagePath, orientation);
                    cropImageView.setImageBitmap(bitmap);

                    Toast.makeText(getApplicationContext(), "Your original image is back !!!", Toast.LENGTH_SHORT).show();
                    recycleBitmap(tempBitmap);
                } else
                    Toast.makeText(getApplicationContext(), "Invalid image path.", Toast.LENGTH_SHORT).show();
            }
        });

        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    /**
     * Writes to the root of external storage. An existing file of the same name is deleted and
     * re-created. It either returns true after a successful write, or throws an IOException from
     * creating, opening or encoding the file. quality goes straight to JPEG compression.
     */
    public boolean saveBitmap(final String fileName, final int quality, Bitmap bitmapImage) throws IOException {
        String path = Environment.getExternalStorageDirectory().toString() + File.separator;

        File f = new File(path);
        f.mkdirs();

        savedPath=path+File.separator+fileName+".jpg";
        File file = new File(savedPath);
        if (file.exists()) {
            try {
                file.delete();
                file.createNewFile();
            } catch (NullPointerException e) {
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            file.createNewFile();
        }

        OutputStream outStream = new BufferedOutputStream(new FileOutputStream(file));
        try {
            // compress returns false when encoding fails. Turning that into an exception lets
            // onClick delete the file.
            if (!bitmapImage.compress(Bitmap.CompressFormat.JPEG, quality, outStream))
                throw new IOException("Could not write " + savedPath);
            outStream.flush();
        } finally {
            outStream.close();
        }

        // scanFile() makes the new image show up in the gallery
        MediaScannerConnection.scanFile(ImageCrop.this, new String[]{file.toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
            public void onScanCompleted(String path, Uri uri) {

            }
        });


        return true;
    }

    @Override
    public void onClick(View v) {
        // Ids 1, 3, 4, 5 and 8 hide the editors and open the apply panel with that index's title.
        // Id 7 only hides the editors, and id 6 opens the reset dialog. The else binds only to the
        // id 5 test.
        int id = v.getId();



        if (id == 8) {
            hideEditors();
            showPanel(applyLayout, doneLayout, 8);
        }
        if (id == 1) {
            hideEditors();

            showPanel(applyLayout, doneLayout, 1);
        }

        if (id == 3) {
            hideEditors();

            showPanel(applyLayout, doneLayout, 3);
        }

        if (id == 4) {
            hideEditors();

            showPanel(applyLayout, doneLayout, 4);
        }
        if (id == 5) {
            hideEditors();

            showPanel(applyLayout, doneLayout, 5);
        } else if (id == 7) {
            hideEditors();
        }

        if (id == 6) {
            hideEditors();
            showResetDialog("You are loosing your edited image.Do you want to reset?");
        }
        // Apply saves and leaves only while the crop row is visible. Otherwise it just returns to
        // the tool row.
        if (id == R.id.pic_apply_layout) {
            if (cropGallery.getVisibility() == View.VISIBLE) {
                // The copy gives a separate mutable ARGB_8888 bitmap, which becomes the shared
                // static one.
                bitmap = cropImageView.getCroppedImage().copy(Bitmap.Config.ARGB_8888, true);

                try {
                    // A random UUID name keeps each save from replacing an earlier one.
                    saveBitmap(UUID.randomUUID().toString(),100,bitmap);
                } catch (IOException e) {
                    e.printStackTrace();
                    // an empty or partial file must not reach the next screen
                    new File(savedPath).delete();
                }
                File file=new File(savedPath);
                // The next screen opens only if the file still exists, so a failed save stays on
                // this screen. finish() still runs either way.
                if(file.exists()){
                Uri uri = Uri.fromFile(file);

                Log.e("path", "" + getRealPath(this, uri));
                Intent intent=new Intent(this,ImageActivity.class);
                intent.putExtra("path",getRealPath(this, uri));
                intent.putExtra("orientation",orientation);
                startActivity(intent);

                }


                finish();
            }
            // finish() does not stop this method, so the panel reset below still runs. Its final
            // title comes from index 1, since the second showPanel call overrides index 9.
            showPanel(doneLayout, applyLayout, 9);

            btnGallery.setVisibility(View.VISIBLE);


            hideEditors();

            showPanel(doneLayout, applyLayout, 1);


        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activty_cropper);

        final ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        final ConfigurationInfo configurationInfo = activityManager.getDeviceConfigurationInfo();
        // reqGlEsVersion keeps the major version in its upper 16 bits, so 0x20000 means OpenGL ES
        // 2.0.
        final boolean supportsEs2 = configurationInfo.reqGlEsVersion >= 0x20000;

        if (!supportsEs2) {
            Toast.makeText(getApplicationContext(), "Editor is not supported in this device.", Toast.LENGTH_SHORT).show();
            // finish() does not return from onCreate, so the setup below and the load task still
            // run.
            finish();
        }

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;

        picResolution = screenWidth;

        btnGallery = findViewById(R.id.btn_gallery);
        btnGallery.setVisibility(View.VISIBLE);

        doneLayout = findViewById(R.id.pic_done_layout);
        applyLayout = findViewById(R.id.pic_apply_layout);
        galleryLayout = findViewById(R.id.gallery_layout);
        galleryLayout.setVisibility(View.GONE);
        doneLayout.setVisibility(View.VISIBLE);
        applyLayout.setVisibility(View.GONE);

        cropGallery = findViewById(R.id.crop_gallery);
        cropImageView = findViewById(R.id.pic_CropImageView);
        cropImageView.setGuidelines(1);
        cropImageView.setImageResource(Resources.ID_NULL);
        cropImageView.setVisibility(View.GONE);
        cropGallery.setVisibility(View.GONE);

        editorTitle = findViewById(R.id.pic_txteditor);

        doneLayout.setOnClickListener(this);
        applyLayout.setOnClickListener(this);

        // execute() runs onPreExecute, and with it readIntentExtras, on this thread before
        // returning, after screenWidth and picResolution are set.
        new ImageLoadTask().execute();
        backButton = findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Skips null and already recycled bitmaps, then requests a garbage collection.
     */
    private void recycleBitmap(Bitmap bmp) {
        if (bmp != null) {
            if (!bmp.isRecycled()) {
                bmp.recycle();
                System.gc();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The static field is cleared after recycling, so later reads see null instead of a
        // recycled bitmap.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
            System.gc();
        }
    }

    /**
     * Loads the image off the main thread and then sets up the screen from the result. The
     * progress dialog cannot be cancelled, and it is dismissed in onPostExecute on both the
     * success and the failure path.
     */
    public class ImageLoadTask extends AsyncTask<Void, Void, Void> {

        ProgressDialog pd;
        boolean loaded = false;
        float rotation;

        @Override
        protected Void doInBackground(Void... unused) {
            if (imagePath == null)
                loaded = false;
            // The suffix test is case-sensitive. For example, ".JPG" passes, but ".Jpg" and ".BMP"
            // set loaded to false and end the screen.
            if (imagePath != null && (imagePath.endsWith(".png") || imagePath.endsWith(".jpg") || imagePath.endsWith(".jpeg") || imagePath.endsWith(".bmp") || imagePath.endsWith(".JPG") || imagePath.endsWith(".PNG") || imagePath.endsWith(".JPEG"))) {
                rotation = getExifRotation(imagePath);

                computeTargetSize(imagePath, picResolution);

                // The result may be null even though loaded becomes true. onPostExecute checks for
                // that.
                bitmap = decodeScaledBitmap(imagePath, rotation);

                loaded = true;
            } else {
                loaded = false;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            galleryLayout.setVisibility(View.VISIBLE);

            if (!loaded) {
                Toast.makeText(getApplicationContext(), "Unsupported media file.", Toast.LENGTH_SHORT).show();
                finish();
            } else {
                // Both sides must be larger than 5 pixels, so a null bitmap or one of 5x5 or
                // smaller ends the screen.
                if (bitmap != null && bitmap.getHeight() > 5 && bitmap.getWidth() > 5) {
                    setupToolButtons();
                } else {
                    Toast.makeText(getApplicationContext(), "Image Format not supported .", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
            pd.dismiss();
            super.onPostExecute(unused);
        }

        @Override
        protected void onPreExecute() {
            pd = ProgressDialog.show(ImageCrop.this, "", "Loading...");
            pd.setCancelable(false);
            readIntentExtras();
            super.onPreExecute();
        }
    }
}

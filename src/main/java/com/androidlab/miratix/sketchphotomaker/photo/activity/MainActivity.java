package com.androidlab.miratix.sketchphotomaker.photo.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;

import com.miratix.pencil.ImageCrop;

/**
 * The app's start. It asks the gallery for a photo and opens ImageCrop on its file with the crop
 * tool. A cancelled pick just finishes.
 */
public class MainActivity extends Activity {
    private static final int PICK_IMAGE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), PICK_IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && data != null) {
            Intent intent = new Intent(this, ImageCrop.class);
            intent.putExtra("path", ImageCrop.getRealPath(this, data.getData()));
            intent.putExtra("tool_title", new String[]{"CROP"});
            startActivity(intent);
        }
        finish();
    }
}

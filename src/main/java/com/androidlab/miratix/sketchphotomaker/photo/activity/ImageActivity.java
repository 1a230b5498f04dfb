package com.androidlab.miratix.sketchphotomaker.photo.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.androidlab.miratix.R;
import com.miratix.pencil.GpuFilters;

import java.io.File;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

/**
 * Shows the crop that ImageCrop saved at the "path" extra. The saved pixels are already turned,
 * so the "orientation" extra is not applied again. The options menu lists GpuFilters' filters in
 * its index order, and the chosen one is set on the view.
 */
public class ImageActivity extends Activity implements GpuFilters.FilterCallback {
    GPUImageView gpuImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image);
        gpuImageView = findViewById(R.id.gpuimage);
        gpuImageView.setImage(new File(getIntent().getStringExtra("path")));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // each item's id is its filter index
        String[] filters = getResources().getStringArray(R.array.filters);
        for (int i = 0; i < filters.length; i++)
            menu.add(Menu.NONE, i, i, filters[i]);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        GpuFilters.applyFilter(item.getItemId(), this, this);
        return true;
    }

    @Override
    public void onFilterReady(GPUImageFilter filter) {
        gpuImageView.setFilter(filter);
    }
}

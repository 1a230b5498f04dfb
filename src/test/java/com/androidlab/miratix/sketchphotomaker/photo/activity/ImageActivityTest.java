/*
 * Robolectric tests for the filter screen. The first test writes a small image with
 * ImageCropTest's helpers, starts ImageActivity on it, and reads the options menu that the
 * activity builds from the filters array. It then checks that picking an item puts the matching
 * GPUImage filter on the view. The second test calls GpuFilters.applyFilter directly with indexes
 * that no item has.
 */
package com.androidlab.miratix.sketchphotomaker.photo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.Menu;

import com.miratix.pencil.GpuFilters;
import com.miratix.pencil.ImageCropTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.IOException;

import jp.co.cyberagent.android.gpuimage.GPUImagePosterizeFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageRGBFilter;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageActivityTest {

    @Test
    public void menuFiltersAreSetOnTheView() throws IOException {
        ImageCropTest.setUpDevice();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageActivity.class);
        // The file is named .jpg but holds PNG bytes. ImageActivity only hands the path to the
        // view.
        intent.putExtra("path", ImageCropTest.writeImage("crop.jpg", 40, 20, Bitmap.CompressFormat.PNG).getPath());
        ImageActivity activity = Robolectric.buildActivity(ImageActivity.class, intent).setup().get();

        Menu menu = shadowOf(activity).getOptionsMenu();
        assertEquals("Posterize", menu.getItem(3).getTitle().toString());
        // The item id is its index, so item 3 asks for filter 3. The check on the next line
        // expects the callback to have set the filter by the time the call returns.
        activity.onOptionsItemSelected(menu.getItem(3));
        assertTrue(activity.gpuImageView.getFilter() instanceof GPUImagePosterizeFilter);
        assertEquals("Red", menu.getItem(2).getTitle().toString());
        activity.onOptionsItemSelected(menu.getItem(2));
        assertTrue(activity.gpuImageView.getFilter() instanceof GPUImageRGBFilter);
    }

    @Test
    public void indexesOutsideTheFourGiveNoCallback() {
        // -1 and 4 lie just outside the indexes 0 to 3, and the lambda fails the test if a filter
        // is ever delivered.
        for (int index : new int[]{-1, 4}) {
            GpuFilters.applyFilter(index, RuntimeEnvironment.getApplication(), filter -> fail("filter for " + index));
        }
    }
}

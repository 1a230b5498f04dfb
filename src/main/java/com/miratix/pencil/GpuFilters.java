/*
 * Turns a numeric filter index into one of four GPUImage filters and hands it to a caller-supplied
 * callback. applyFilter maps the index to a FilterType, and createFilter builds the matching
 * filter instance. The three colour variants boost one RGB channel to 1.5 and leave the other two
 * at 1.0. FilterApplier picks an adapter class by the runtime type of a filter it is given.
 */
package com.miratix.pencil;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImagePosterizeFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageRGBFilter;

public class GpuFilters {
    private enum FilterType {
        POSTERIZE,
        RED,
        GREEN,
        BLUE
    }

    /**
     * Index 0 gives green, 1 blue, 2 red and 3 posterize. Any other index returns early, so
     * filterSetter is called only for 0 to 3, and it is called directly on the caller's thread
     * before this method returns.
     */
    public static void applyFilter(int index, Context context, FilterCallback filterSetter) {
        FilterType type = null;
        switch (index) {
            case 0:
                type = FilterType.GREEN;
                break;
            case 1:
                type = FilterType.BLUE;
                break;
            case 2:
                type = FilterType.RED;
                break;
            case 3:
                type = FilterType.POSTERIZE;
                break;
            default:
                return;
        }
        // type is never null here, because the default branch has already returned.
        GPUImageFilter filter = createFilter(context, type);
        filterSetter.onFilterReady(filter);
    }

    /**
     * An unmapped type reaches default and throws.
     */
    private static GPUImageFilter createFilter(Context context, FilterType type) {
        switch (type) {
            case POSTERIZE:
                return new GPUImagePosterizeFilter();
            case RED:
                // The arguments are the red, green and blue multipliers, so only red is raised, by
                // half.
                return new GPUImageRGBFilter(1.5f, 1.0f, 1.0f);
            case GREEN:
                return new GPUImageRGBFilter(1.0f, 1.5f, 1.0f);
            case BLUE:
                return new GPUImageRGBFilter(1.0f, 1.0f, 1.5f);
            default:
                throw new IllegalStateException("No filter of that type!");
        }
    }

    public static class FilterApplier {
        /**
         * Adapter for a filter of type T; adapting returns the adapter itself.
         *
         * @param <T> the filter type handled by this adapter
         */
        private abstract class FilterAdapter<T extends GPUImageFilter> {
            public FilterAdapter<T> adapt(GPUImageFilter filter) {
                return this;
            }

        }

        private class SimpleAdapter extends FilterAdapter<GPUImagePosterizeFilter> {

        }

        private class MatrixAdapter extends FilterAdapter<GPUImageRGBFilter> {

        }

        /**
         * The posterize check runs first, then the RGB check. Any other filter class returns
         * without creating or calling an adapter.
         */
        public FilterApplier(GPUImageFilter filter) {
            FilterAdapter<?> adapter;
            if (filter instanceof GPUImagePosterizeFilter) {
                adapter = new SimpleAdapter();
            } else if (filter instanceof GPUImageRGBFilter) {
                adapter = new MatrixAdapter();
            } else {
                return;
            }
            adapter.adapt(filter);
        }
    }

    /**
     * Receives the filter that applyFilter built for a valid index.
     */
    public interface FilterCallback {
        public void onFilterReady(GPUImageFilter filter);
    }
}

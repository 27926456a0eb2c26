package com.nhn.android.search.proto;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;

import java.util.HashMap;
import java.util.Map;

/**
 * Finds the most common color of a bitmap. Pixels are sampled on a grid and grouped into buckets
 * of 16 levels per channel; the answer is the average color of the fullest bucket. Fully or mostly
 * transparent pixels are skipped.
 */
public class DominantColorExtractor {

    private static final int MAX_SAMPLES_PER_SIDE = 64;

    /**
     * Returns defaultColor when the bitmap is missing, recycled or has no opaque pixel.
     */
    public int extract(Bitmap bitmap, int defaultColor) {
        Integer color = find(bitmap, null);
        return color == null ? defaultColor : color;
    }

    /**
     * Looks only inside region, or at the whole bitmap when region is null. Returns 0 when nothing
     * can be measured.
     */
    public int extractColor(Bitmap bitmap, Rect region) {
        Integer color = find(bitmap, region);
        return color == null ? 0 : color;
    }

    private Integer find(Bitmap bitmap, Rect region) {
        if (bitmap == null || bitmap.isRecycled() || bitmap.getWidth() == 0 || bitmap.getHeight() == 0) {
            return null;
        }
        Rect area = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        if (region != null && !area.intersect(region)) {
            return null;
        }
        int stepX = Math.max(1, area.width() / MAX_SAMPLES_PER_SIDE);
        int stepY = Math.max(1, area.height() / MAX_SAMPLES_PER_SIDE);

        Map<Integer, long[]> buckets = new HashMap<Integer, long[]>();
        int bestKey = 0;
        long bestCount = 0;
        for (int y = area.top; y < area.bottom; y += stepY) {
            for (int x = area.left; x < area.right; x += stepX) {
                int pixel = bitmap.getPixel(x, y);
                if (Color.alpha(pixel) < 128) {
                    continue;
                }
                int r = Color.red(pixel);
                int g = Color.green(pixel);
                int b = Color.blue(pixel);
                int key = ((r >> 4) << 8) | ((g >> 4) << 4) | (b >> 4);
                long[] sum = buckets.get(key);
                if (sum == null) {
                    sum = new long[4];
                    buckets.put(key, sum);
                }
                sum[0] += r;
                sum[1] += g;
                sum[2] += b;
                sum[3]++;
                if (sum[3] > bestCount) {
                    bestCount = sum[3];
                    bestKey = key;
                }
            }
        }
        if (bestCount == 0) {
            return null;
        }
        long[] best = buckets.get(bestKey);
        return Color.rgb((int) (best[0] / best[3]), (int) (best[1] / best[3]), (int) (best[2] / best[3]));
    }
}

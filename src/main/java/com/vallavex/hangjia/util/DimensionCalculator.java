/*
 * Works out tile sizes from the device's display metrics once, and shares them through a cached
 * singleton. The constructor takes the shorter screen side as the width, flags "special" tablets
 * whose xdpi ratio differs from the density by more than 0.2, then uses getDensity() to choose
 * three or four tiles per row. The getters only return these stored values, so a new instance must
 * be built for them to change.
 */
package com.vallavex.hangjia.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.Display;

/**
 * This class provides various size measurements for the app.
 * A tablet with a pentile screen will
 * count as a "special" device and will have unique sizes
 * for some elements.
 */
public class DimensionCalculator {
    /**
     * Holds the first instance built; a Context passed to getInstance() later is ignored until
     * getNewInstance() replaces it.
     */
    private static DimensionCalculator mInstance = null;
    private int mScreenWidth;
    private float mDensity;
    private boolean mIsSpecial = false;
    private int mTileGap;
    private int mTileWidth;
    private int mTileRowHeight;
    private int mTileSummaryMarginTop;
    private int mImageTileWidth;
    private int maxTileWidth;
    private int numTiles;
    private String tileSize;
    private boolean mIsSmall;

    protected DimensionCalculator(Context context) {
        Resources resource = context.getResources();
        DisplayMetrics metrics = resource.getDisplayMetrics();
        // For example, xdpi 240 with density 2.0 gives 240 / 320 = 0.75, so pentileDensity is
        // 0.25.
        float physicalDensity = metrics.xdpi / (metrics.density * 160);
        float pentileDensity = 1.0f - physicalDensity;
        // Taking the smaller of width and height gives the same value in portrait and landscape.
        mScreenWidth = Math.min(
                context.getResources().getDisplayMetrics().widthPixels,
                context.getResources().getDisplayMetrics().heightPixels);
        // isTablet() reads mScreenWidth, so that field must be set before this line runs.
        if (pentileDensity <= 0.2f || !isTablet()) {
            mIsSpecial = false;
        } else {
            mIsSpecial = true;
        }
        // The Context must be an Activity, or this cast throws ClassCastException.
        int levelDimension = getDensity((Activity) context);
        if (levelDimension <= 1) {
            numTiles = 3;
            maxTileWidth = 200;
        } else {
            numTiles = 4;
            maxTileWidth = 160;
        }
        mDensity = context.getResources().getDisplayMetrics().density;
        mTileGap = 1;
        // With a 720-pixel width at level 3: (720 - 4) / 4 = 179, capped to 160 on the next step,
        // so the row height becomes 164.
        mTileWidth = (mScreenWidth - mTileGap * 4) / numTiles;
        // The image tile width always divides by three, whatever numTiles is; for a 720-pixel
        // width it is 238.
        mImageTileWidth = (mScreenWidth - mTileGap * 4) / 3;
        mTileWidth = Math.min(mTileWidth, maxTileWidth);
        mTileRowHeight = mTileWidth + mTileGap * 4;
        // At density 2.0 a normal device gets 5 + 12 = 17 and a special one gets 5 + 8 = 13.
        mTileSummaryMarginTop = 5 + (int) (mDensity * (!isSpecial() ? 6 : 4));
    }

    /**
     * Returns a size level (1 to 3) based on the display's pixel count.
     */
    public static int getDensity(Activity activity) {
        @SuppressWarnings("deprecation")
        Display display = activity.getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();
        // A 720x1280 display gives 921600 pixels and level 3. A 320x480 display gives 153600,
        // which equals 384 * 400 and so gives level 2.
        long pixels = width * height;
        if (pixels >= 600 * 640) {
            return 3;
        } else if (pixels < 600 * 640 && pixels >= 384 * 400) {
            return 2;
        } else if (pixels < 384 * 400 && pixels >= 320 * 240) {
            return 1;
        } else {
            // Displays below 320 * 240 pixels also fall back to level 1.
            return 1;
        }
    }

    public static DimensionCalculator getInstance(Context context) {
        if (mInstance == null)
            mInstance = new DimensionCalculator(context);
        return mInstance;
    }

    /**
     * Always rebuilds from the given Context and replaces the cached instance that getInstance()
     * returns.
     */
    public static DimensionCalculator getNewInstance(Context context) {
        mInstance = new DimensionCalculator(context);
        return mInstance;
    }

    public int getTileGap() {
        return mTileGap;
    }

    public int getTileMinWidth() {
        // Adds one gap on each side of the tile, so a 160-pixel tile gives 162.
        return mTileWidth + mTileGap * 2;
    }

    public int getTileRowHeight() {
        return mTileRowHeight;
    }

    public int getTileSummaryMarginTop() {
        return mTileSummaryMarginTop;
    }

    public int getTileWidth() {
        return mTileWidth;
    }

    public boolean isSpecial() {
        return mIsSpecial;
    }

    public boolean isTablet() {
        return mScreenWidth >= 600;
    }

    public boolean isXlarge() {
        return mScreenWidth >= 800;
    }

    public int pickResourceId(int normal, int special) {
        return isSpecial() ? special : normal;
    }

}

/*
 * Builds ready-made Universal Image Loader display options for the app's image slots: map
 * snapshots, detail-page pagers, general images, third-party login icons, ad images and the two
 * sides of an OCR card. Each getter builds a new options object on every call. All of them skip
 * the memory cache and keep images in the disk cache. They differ in placeholder images, scaling
 * and pixel format.
 */
package com.belrelix.commonlibrary.commonutil;

import android.graphics.Bitmap;

import com.belrelix.commonlibrary.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class LoaderConfig {

    public static DisplayImageOptions getBaiduMapOptions() {
        // One placeholder covers loading, an empty URI and failure. EXACTLY_STRETCHED scales the
        // decoded bitmap to the target size and enlarges it when needed. RGB_565 uses 2 bytes per
        // pixel instead of 4 and has no alpha channel.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.default_baidu_map)
                .showImageForEmptyUri(R.mipmap.default_baidu_map)
                .showImageOnFail(R.mipmap.default_baidu_map)
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        return options;
    }

    public static DisplayImageOptions getHouseDetailViewPagerOptions() {
        // Unlike the map options, an empty URI here shows a separate empty-source image instead of
        // the loading placeholder.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.default_viewpager_icon)
                .showImageForEmptyUri(R.mipmap.house_detail_source_empty)
                .showImageOnFail(R.mipmap.default_viewpager_icon)
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        return options;
    }

    public static DisplayImageOptions getSimpleOptions() {
        // Loading and failure share one placeholder, while an empty URI shows a separate
        // empty-house image.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.default_complete_house_icon)
                .showImageForEmptyUri(R.mipmap.empty_house)
                .showImageOnFail(R.mipmap.default_complete_house_icon)
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        return options;
    }

    /**
     * 获取第三方登录 options,显示圆角
     * @return
     */
    public static DisplayImageOptions getThirdPartyOptions(int imgRes) {
        // imgRes is the placeholder for all three states, so each caller can pass its own icon.
        // Corners are rounded with a radius of 4 dp, converted to pixels by DisplayUtil. ARGB_8888
        // keeps full colour and alpha, unlike the RGB_565 getters above.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(imgRes)
                .showImageForEmptyUri(imgRes)
                .showImageOnFail(imgRes)
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .displayer(new RoundedBitmapDisplayer(DisplayUtil.dp2px(4.0f)))
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .build();
        return options;
    }

    public static DisplayImageOptions getAdconfigImgOption(){
        // No placeholders are set, so the library puts nothing into the view while the image loads
        // or when loading fails.
        DisplayImageOptions options=new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .build();
        return  options;
    }

    /**
     * 获取OCR头像的图片的配置项
     *
     * @return
     */
    public static DisplayImageOptions getOCRFontOptions() {
        // No scale type is set, so the library default applies. Loading, an empty URI and failure
        // each show a different front-side image.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.font_loading)
                .showImageForEmptyUri(R.mipmap.icon_front)
                .showImageOnFail(R.mipmap.font_loading_failed)
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .build();
        return options;
    }

    /**
     * 获取OCR的国徽面的图片的配置项
     *
     * @return
     */
    public static DisplayImageOptions getOCRbackOptions() {
        // Matches getOCRFontOptions but uses the reverse-side images.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.back_loading)
                .showImageForEmptyUri(R.mipmap.icon_reverse)
                .showImageOnFail(R.mipmap.back_load_failed)
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .build();
        return options;
    }
}

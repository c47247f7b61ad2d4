/*
 * Wraps the Universal Image Loader singleton so callers can set it up once and then show images
 * from local files, drawable resources or assets in an ImageView. Each load method builds a URI
 * with a scheme prefix and passes it to displayImage, which uses the instance cached by
 * getImageLoader. initImageLoader must run before any display call, because the library will not
 * display images with a loader that has no configuration.
 */
package com.belrelix.commonlibrary.commonutil;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class ImageLoaderUtils {

    /**
     * imageLoader对象
     */
    private static ImageLoader imageLoader;

    /**
     * 将该工具类设置为不可实例化的
     */
    private void ImageLoaderUtil() {
        throw new RuntimeException("Structuring method private !!!");
    }

    /**
     * 获取imageloader对象
     *
     * @return
     */
    public static ImageLoader getImageLoader() {

        // The instance is fetched on first use and kept. ImageLoader.getInstance already returns
        // one process-wide singleton, so the field always holds that same object.
        if (imageLoader == null) {
            imageLoader = ImageLoader.getInstance();
        }
        return imageLoader;
    }


    /**
     * 进行imageLoader的初始化
     *
     * @param context
     */
    public static void initImageLoader(Context context) {
        // The configuration sets only the context, so caches, threads and decoding all use the
        // library defaults.
        ImageLoaderConfiguration configuration = new ImageLoaderConfiguration
                .Builder(context)
                .build();
        getImageLoader().init(configuration);
    }


    /**
     * 从SDcard中加载图片
     *
     * @param path
     * @param imageView
     */
    public static void loadFromSDcardImage(String path, ImageView imageView) {
        String imageUri = "file://" + path;
        displayImage(imageUri, imageView, null);
    }

    /**
     * 从drawable中加载图片
     * loadFromDrawableImage(R.drawable.loadimg, mImageView);
     *
     * @param resPath
     * @param imageView
     */
    public static void loadFromDrawableImage(final int resPath, ImageView imageView) {
        // The resource id is appended as a decimal number after the drawable scheme, and the
        // library resolves it back to the resource.
        String imageUri = "drawable://" + resPath;
        displayImage(imageUri, imageView, null);
    }


    /**
     * 从assets中加载图片
     *
     * @param assetsName
     * @param imageView
     */
    public static void loadFromAssetsImage(String assetsName, ImageView imageView) {
        String imageUri = "assets://" + assetsName;
        displayImage(imageUri, imageView, null);
    }


    /**
     * 调用imageLoader自己的displayImage方法
     *
     * @param uri
     * @param imageView
     * @param options
     */
    public static void displayImage(String uri, ImageView imageView, DisplayImageOptions options) {
        // The three load methods pass null options, which makes the library use its default
        // display options.
        getImageLoader().displayImage(uri, imageView, options);
    }
}

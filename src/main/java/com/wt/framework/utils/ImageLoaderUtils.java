/*
 * Configures the shared image loader and shows images with one default set of options. init must
 * run first: it builds the loader configuration with a disk cache under PATH_PIC_CACHE and sets
 * mCacheDir and mDefaultoptions, which the other methods read. loaderDefaultPic shows a URL in an
 * ImageView and clears both caches when loading fails with an I/O error. getPicCacheSize reports
 * the bytes in the cache directory as readable text.
 */
package com.wt.framework.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.wt.framework.R;

import java.io.File;

/**
 * @info 图片的加载
 */
public class ImageLoaderUtils {

    /**
     * 图片loader
     */
    private final static ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * 缓存目录
     */
    public static String PATH_PIC_CACHE = "/imageloader/Cache";
    /**
     * 缓存目录文件
     */
    private static File mCacheDir;
    /**
     * 默认的显示选项
     */
    private static DisplayImageOptions mDefaultoptions;

    private ImageLoaderUtils() {
    }

    /**
     * 初始化加载图片
     *
     * @param context
     */
    private static void initImageLoader(Context context) {
        // 缓存目录
        mCacheDir = StorageUtils.getOwnCacheDirectory(context, PATH_PIC_CACHE);
        ImageLoaderConfiguration config;

        // Images in the memory cache are capped at 280 by 500, and three loader threads run below
        // normal priority. LIFO order starts the most recently requested images first. Only one
        // size per image is kept in memory, and disk files are named by the MD5 hash of their URI.
        config = new ImageLoaderConfiguration.Builder(context)
                // 内存缓存图片的最大宽高
                .memoryCacheExtraOptions(280, 500)
                // 线程池最大值
                .threadPoolSize(3)
                // 线程池优先级
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCache(new UnlimitedDiscCache(mCacheDir))
                // 缓存文件名称生成器
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                // 设置使用的最大的记忆缓存大小（以字节为单位） 5mb
                .memoryCacheSize(5 * 1024 * 1024)
                // 设置最大的缓存文件大小（以字节为单位）
                .diskCacheSize(100 * 1024 * 1024)
                // 线程池发布任务的类型,lifo后进先出
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .writeDebugLogs()
                .build();

        // Initialize ImageLoader with configuration.
        imageLoader.init(config);
    }

    /**
     * 获得缓存大小
     *
     * @return
     */
    public static String getPicCacheSize() {
        // Sums only the direct files of mCacheDir, which init must have set. For example, 512
        // bytes gives "512B", 1536 bytes gives "1.50KB", and 3145728 bytes gives "3.00MB".
        String size = "0B";
        if (!mCacheDir.exists()) {
            return size;
        }
        File[] list = mCacheDir.listFiles();
        int sum = 0;
        for (int i = 0; i < list.length; i++) {
            long fileL = list[i].length();
            sum += fileL;
        }
        if (sum < 1024) {
            return sum + "B";
        } else if (sum < 1024 * 1024) {
            return String.format("%.2f", sum / 1024.0) + "KB";
        } else {
            return String.format("%.2f", sum / 1024.0 / 1024.0) + "MB";
        }
    }

    /**
     * 清除缓存
     */
    public static void clearPicCache() {
        // Clears both the memory and the disk cache, whereas clearCacheDir clears only the disk
        // cache.
        ImageLoader.getInstance().clearMemoryCache();
        ImageLoader.getInstance().clearDiskCache();
    }

    /**
     * 清除磁盘缓存
     */
    public static void clearCacheDir() {
        ImageLoader.getInstance().clearDiskCache();
    }

    public static void init(Context context) {
        initImageLoader(context);
        // Decoding with RGB_565 uses two bytes per pixel instead of four and drops alpha. With
        // cacheInMemory(false), images shown with these options are kept only in the disk cache.
        mDefaultoptions = new DisplayImageOptions.Builder()
                // 图片下载中显示的图片
                .showImageOnLoading(R.drawable.ic_loading)
                        // 当URI链接为空时显示的图片
                .showImageForEmptyUri(R.drawable.ic_empty)
                        // 当图片下载失败时显示的图片
                .showImageOnFail(R.drawable.ic_fail)
                        // 加载图片使是否被缓存到磁盘
                .cacheOnDisk(true)
                        // 按EXIF信息调整图片方向
                .considerExifParams(true)
                        // 加载图片时 是否缓存到内存
                .cacheInMemory(false)
                        // 图片生成的配置设置
                .bitmapConfig(Bitmap.Config.RGB_565)
                        // 设置图片解码时的缩放类型
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .build();
    }

    public static void loaderDefaultPic(String url, ImageView iv) {
        imageLoader.displayImage(url, iv, mDefaultoptions, new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                // An I/O error clears both caches, so the next request fetches the image again;
                // other failure types leave the caches alone and only show the failure image.
                switch (failReason.getType()) {
                    case IO_ERROR:
                        clearPicCache();
                        break;
                    default:
                        break;
                }

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                ImageOptionsUtils.compressImage(loadedImage);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });

    }

}

/*
 * Wraps the shared Universal Image Loader instance to show URL images in ImageViews. The first
 * getinstance call initializes that loader with a three-thread pool and an unbounded disk cache at
 * Constants.ImageCachePath. Later calls return the same object and ignore their Context. The
 * static option sets show the same placeholder while loading, for an empty URI and on failure, and
 * cache in memory and on disk.
 */
package com.ixlerio.net;

import android.content.Context;
import android.widget.ImageView;

import com.ixlerio.Constants;
import com.ixlerio.standard.bt.R;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;

public class ImageViewLoader {

	private static ImageViewLoader imageViewLoader;

	private static ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * options and optionsImage are built identically, so callers may pass either.
	 */
	public static DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.nodata_defult)
			.showImageForEmptyUri(R.drawable.nodata_defult)
			.showImageOnFail(R.drawable.nodata_defult).cacheInMemory(true)
			.cacheOnDisk(true).considerExifParams(true).build();

	public static DisplayImageOptions optionsImage = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.nodata_defult)
			.showImageForEmptyUri(R.drawable.nodata_defult)
			.showImageOnFail(R.drawable.nodata_defult).cacheInMemory(true)
			.cacheOnDisk(true).considerExifParams(true).build();

	/**
	 * Like the others, but draws the bitmap with corners rounded to a radius of 2 pixels.
	 */
	public static final DisplayImageOptions optionsRounded = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.nodata_defult)
			.showImageForEmptyUri(R.drawable.nodata_defult)
			.showImageOnFail(R.drawable.nodata_defult).cacheInMemory(true)
			.cacheOnDisk(true).considerExifParams(true)
			.displayer(new RoundedBitmapDisplayer(2)).build();

	private int defultImageResId = R.drawable.nodata_defult;
	private int errorImageResId = R.drawable.nodata_defult;
	private int emptyImageResId = R.drawable.nodata_defult;

	/**
	 * Runs init on the process-wide ImageLoader, and getinstance makes sure this constructor runs
	 * only once through it.
	 */
	public ImageViewLoader(Context context) {
		imageLoader = ImageLoader.getInstance();
		File cacheDir = new File(Constants.ImageCachePath);
		imageLoader.init(new ImageLoaderConfiguration.Builder(context)
				.threadPoolSize(3).threadPriority(3)
				.discCache(new UnlimitedDiscCache(cacheDir)).build());
	}

	/**
	 * The second null check inside the lock keeps two threads from both constructing an instance.
	 */
	public static ImageViewLoader getinstance(Context context) {
		if (imageViewLoader == null) {
			synchronized (ImageViewLoader.class) {
				if (imageViewLoader == null) {
					imageViewLoader = new ImageViewLoader(context);
				}
			}
		}

		return imageViewLoader;
	}

	/**
	 * Only stores the ids, since the load methods take their placeholders from the option sets.
	 */
	public void setDefultImage(int defultImgResId, int errorImgResId) {
		this.defultImageResId = defultImgResId;
		this.errorImageResId = errorImgResId;
	}

	public void loadImageFromUrl(ImageView imageview, String url) {
		imageLoader.displayImage(url, imageview, options);
	}

	/**
	 * Here options is a loading listener, so this goes to the overload that uses the loader's
	 * default display options.
	 */
	public void loadImageFromUrlWithSize(ImageView imageview, String url,
			ImageLoadingListener options) {
		imageLoader.displayImage(url, imageview, options);
	}

	public void loadImageFromUrl(ImageView imageview, String url,
			DisplayImageOptions options) {
		imageLoader.displayImage(url, imageview, options);
	}
}

/*
 * Loads images from a URI into an ImageView through the Universal Image Loader library, sharing
 * one lazily built configuration, one loader and one set of display options across all calls. Each
 * of the three public load methods builds the loader configuration (five worker threads) on its
 * first use, starts the library's singleton loader with it once, and then hands the URI, view and
 * options to displayImage. The variants differ only in the callbacks passed along: none, a
 * caller-supplied progress listener, or the shared listener that sets the finished bitmap on the
 * view. The Context is read only on the first call that builds the configuration.
 */
package com.tornerio.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.tornerio.common.ImageProgressListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class LoadImgUtils {
	
	private static DisplayImageOptions options;
	private static ImageLoaderConfiguration imageLoaderConfiguration;
	private static ImageLoader imageLoader;
	
	/**
	 * Builds the display options on first use and returns the same instance afterwards: no memory
	 * cache, disk cache on, EXIF orientation applied, and a RoundedBitmapDisplayer with radius 0,
	 * so the bitmap is shown with square corners.
	 */
	private static DisplayImageOptions instances() {
		if(options == null) {
			options = new DisplayImageOptions.Builder()
			.cacheInMemory(false)// 设置下载的图片是否缓存在内存中   
			.cacheOnDisc(true)// 设置下载的图片是否缓存在SD卡中   
			.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）   
			.displayer(new RoundedBitmapDisplayer(0))// 设置成圆角图片   
			.build(); 
		}
		return options;
	}
	public static void loadImage(String uri,ImageView imageView, Context context){
		// Whichever load method runs first creates the configuration; Context passed to later
		// calls is ignored.
		if(imageLoaderConfiguration == null) {
			imageLoaderConfiguration = new ImageLoaderConfiguration.Builder(context)
			.threadPoolSize(5).build();
		}
		// The library loader must be initialised before displayImage is used, so init runs exactly
		// once, when the static reference is still null.
		if(imageLoader == null) {
			imageLoader = ImageLoader.getInstance();
			imageLoader.init(imageLoaderConfiguration);
		}
		imageLoader.displayImage(uri, imageView, instances());
	}
	public static void loadImageByBitmapProgress(String uri,ImageView imageView, Context context, ImageProgressListener progressListener){
		if(imageLoaderConfiguration == null) {
			imageLoaderConfiguration = new ImageLoaderConfiguration.Builder(context)
			.threadPoolSize(5).build();
		}
		if(imageLoader == null) {
			imageLoader = ImageLoader.getInstance();
			imageLoader.init(imageLoaderConfiguration);
		}
		// The same object is passed as both the loading listener and the progress listener, so the
		// caller's ImageProgressListener receives start, failure, cancel and completion events as
		// well as byte counts.
		imageLoader.displayImage(uri, imageView, instances(), progressListener, progressListener);
	}
	public static void loadImageByBitmap(String uri,ImageView imageView, Context context){
		if(imageLoaderConfiguration == null) {
			imageLoaderConfiguration = new ImageLoaderConfiguration.Builder(context)
			.threadPoolSize(5).build();
		}
		if(imageLoader == null) {
			imageLoader = ImageLoader.getInstance();
			imageLoader.init(imageLoaderConfiguration);
		}
		imageLoader.displayImage(uri, imageView, instances(), listener);
	}
	
	/**
	 * On completion the base class runs first, then the view is cast to ImageView and the bitmap
	 * is set again; a view that is not an ImageView would throw ClassCastException here.
	 */
	static SimpleImageLoadingListener listener = new SimpleImageLoadingListener(){
		
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			super.onLoadingComplete(imageUri, view, loadedImage);
			ImageView imageView = (ImageView) view;
			imageView.setImageBitmap(loadedImage);
			System.out.println("--------------SimpleImageLoadingListener.onLoadingComplete");
		}
		
	};
	/**
	 * Logs every loading stage and byte progress; on completion it sets the bitmap on the view,
	 * which must be an ImageView for the cast to succeed.
	 */
	static ImageProgressListener imageProgressListener = new ImageProgressListener() {
		
		@Override
		public void onProgressUpdate(String imageUri, View view, int current, int total) {
			System.out.println("--------------imageProgressListener.onProgressUpdate   current="+current+"\ttotal="+total);
		}
		
		@Override
		public void onLoadingStarted(String imageUri, View view) {
			System.out.println("--------------imageProgressListener.onLoadingStarted");
			
		}
		
		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			System.out.println("--------------imageProgressListener.onLoadingFailed");
		}
		
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			ImageView imageView = (ImageView) view;
			imageView.setImageBitmap(loadedImage);
			System.out.println("--------------imageProgressListener.onLoadingComplete");
		}
		
		@Override
		public void onLoadingCancelled(String imageUri, View view) {
			System.out.println("--------------imageProgressListener.onLoadingCancelled");
			
		}
	};
	
	/**
	 * Logs only progress as current and total byte counts; it does not touch the view.
	 */
	static ImageLoadingProgressListener imageLoadingProgressListener = new ImageLoadingProgressListener() {
		
		@Override
		public void onProgressUpdate(String imageUri, View view, int current, int total) {
			System.out.println("--------------onProgressUpdate   current="+current+"\ttotal="+total);
			
		}
	};
	
}

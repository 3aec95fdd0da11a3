/*
 * Builds Universal Image Loader display options and shows images from URLs in ImageViews through
 * the library's shared loader. The four plain option builders differ only in the drawable shown
 * while loading, for an empty URL and on failure. The rounded builder adds a corner displayer.
 * Each load method builds fresh options, stores them in the static options field and passes them
 * to displayImage. After the first load the field holds the options of the latest call.
 */
package com.braberio.fdr.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.braberio.fdr.R;

public class Imageloader{
	
	/**
	 * Every load method overwrites this, so reading it gives the options of the last load, not
	 * those of any particular view.
	 */
	public static DisplayImageOptions options;
	/**
	 * Library singleton. displayImage needs it configured with init beforehand, or the library
	 * throws.
	 */
	public static ImageLoader imageLoader=ImageLoader.getInstance();
	
	
	/**
	 * Placeholder img_bg02. Memory cache is off and disk cache is on, so each repeat of a URL is
	 * decoded again from the disk copy rather than fetched over the network.
	 */
	public static DisplayImageOptions getListOptions(){
		// IN_SAMPLE_INT decodes at a whole-number sub-sample of the source. RGB_565 stores 2 bytes
		// per pixel with no alpha, against 4 for ARGB_8888, so a 600x400 result takes 480,000
		// bytes instead of 960,000.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.img_bg02) 			//图片正在加载中显示的图片
		.showImageForEmptyUri(R.drawable.img_bg02) 			//图片网络地址为空时显示的图片
		.showImageOnFail(R.drawable.img_bg02) 				//解析图片出错时显示的图片
		.cacheInMemory(false) 					//是否使用缓存
		.cacheOnDisc(true)					//是否保存到本地
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)		//内容缩放类型
		.bitmapConfig(Bitmap.Config.RGB_565)				//解码类型
		.considerExifParams(true)							//是否考虑JPEG图像EXIF参数
		.delayBeforeLoading(100)							//在加载开始之前延时多少毫秒的时间去加载图片
		.resetViewBeforeLoading(false)						//重用ImageView视图，加载新图像之前,重置ImageView视图状态为最初状态
		.build();
		return options;
	}
	
	/**
	 * Same settings as getListOptions, with placeholder img_bg01.
	 */
	public static DisplayImageOptions getMainListOptions(){
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.img_bg01) 			//图片正在加载中显示的图片
		.showImageForEmptyUri(R.drawable.img_bg01) 			//图片网络地址为空时显示的图片
		.showImageOnFail(R.drawable.img_bg01) 				//解析图片出错时显示的图片
		.cacheInMemory(false) 					//是否使用缓存
		.cacheOnDisc(true)					//是否保存到本地
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)		//内容缩放类型
		.bitmapConfig(Bitmap.Config.RGB_565)				//解码类型
		.considerExifParams(true)							//是否考虑JPEG图像EXIF参数
		.delayBeforeLoading(100)							//在加载开始之前延时多少毫秒的时间去加载图片 
		.resetViewBeforeLoading(false)						//重用ImageView视图，加载新图像之前,重置ImageView视图状态为最初状态
		.build();
		return options;
	}
	
	/**
	 * Same settings, with placeholder img_bg03.
	 */
	public static DisplayImageOptions getDetailListOptions(){
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.img_bg03) 			//图片正在加载中显示的图片
		.showImageForEmptyUri(R.drawable.img_bg03) 			//图片网络地址为空时显示的图片
		.showImageOnFail(R.drawable.img_bg03) 				//解析图片出错时显示的图片
		.cacheInMemory(false) 					//是否使用缓存
		.cacheOnDisc(true)					//是否保存到本地
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)		//内容缩放类型
		.bitmapConfig(Bitmap.Config.RGB_565)				//解码类型
		.considerExifParams(true)							//是否考虑JPEG图像EXIF参数
		.delayBeforeLoading(100)							//在加载开始之前延时多少毫秒的时间去加载图片 
		.resetViewBeforeLoading(false)						//重用ImageView视图，加载新图像之前,重置ImageView视图状态为最初状态 
		.build();
		return options;
	}
	
	/**
	 * Same settings, with placeholder img_bg04.
	 */
	public static DisplayImageOptions getMyActionListOptions(){
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.img_bg04) 			//图片正在加载中显示的图片
		.showImageForEmptyUri(R.drawable.img_bg04) 			//图片网络地址为空时显示的图片
		.showImageOnFail(R.drawable.img_bg04) 				//解析图片出错时显示的图片
		.cacheInMemory(false) 					//是否使用缓存
		.cacheOnDisc(true)					//是否保存到本地
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)		//内容缩放类型
		.bitmapConfig(Bitmap.Config.RGB_565)				//解码类型
		.considerExifParams(true)							//是否考虑JPEG图像EXIF参数
		.delayBeforeLoading(100)							//在加载开始之前延时多少毫秒的时间去加载图片 
		.resetViewBeforeLoading(false)						//重用ImageView视图，加载新图像之前,重置ImageView视图状态为最初状态 
		.build();
		return options;
	}
	
	/**
	 * Like getListOptions, but RoundedBitmapDisplayer draws the loaded bitmap with corners of the
	 * given radius in pixels; for example, rounded = 10 gives 10px corners.
	 */
	public static DisplayImageOptions getListOptionsRounded(int rounded){
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.img_bg02) 			//图片正在加载中显示的图片
		.showImageForEmptyUri(R.drawable.img_bg02) 			//图片网络地址为空时显示的图片
		.showImageOnFail(R.drawable.img_bg02) 				//解析图片出错时显示的图片
		.cacheInMemory(false) 					//是否使用缓存
		.cacheOnDisc(true)					//是否保存到本地
		.considerExifParams(true)
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)		//内容缩放类型
		.bitmapConfig(Bitmap.Config.RGB_565)				//解码类型
		.considerExifParams(true)							//是否考虑JPEG图像EXIF参数
		.delayBeforeLoading(100)							//在加载开始之前延时多少毫秒的时间去加载图片 
		.resetViewBeforeLoading(false)						//重用ImageView视图，加载新图像之前,重置ImageView视图状态为最初状态 
		.displayer(new RoundedBitmapDisplayer(rounded))		//设置圆角
		.build();
		return options;
	}
	
	/**
	 * Builds new options on each call. With a null or empty url the library shows the empty-URI
	 * placeholder instead of loading anything.
	 */
	public static void loadImage(String url,Context ctx,ImageView iv){
		options=getListOptions();
		imageLoader.displayImage(url, iv, options);
	}
	
	/**
	 * rounded is the corner radius for this single load only.
	 */
	public static void loadImageRounded(String url,Context ctx,ImageView iv,int rounded){
		options=getListOptionsRounded(rounded);
		imageLoader.displayImage(url, iv, options);
	}
	/**
	 * Uses the img_bg01 placeholder set.
	 */
	public static void loadMainImage(String url,Context ctx,ImageView iv){
		options=getMainListOptions();
		imageLoader.displayImage(url, iv, options);
	}
	/**
	 * Uses the img_bg03 placeholder set.
	 */
	public static void loadDetilListImage(String url,Context ctx,ImageView iv){
		options=getDetailListOptions();
		imageLoader.displayImage(url, iv, options);
	}
	/**
	 * Uses the img_bg04 placeholder set.
	 */
	public static void loadMyActionListImage(String url,Context ctx,ImageView iv){
		options=getMyActionListOptions();
		imageLoader.displayImage(url, iv, options);
	}
}

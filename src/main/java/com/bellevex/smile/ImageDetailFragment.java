/*
 * Shows one locally stored image full screen with pinch zoom, loading it through a shared image
 * loader. newInstance stores the path as the url argument, onCreate reads it back, onCreateView
 * builds the image view with a zoom attacher and a progress bar, and onActivityCreated displays
 * the file URI; this lifecycle order matters because the display step uses all of them. The loader
 * and its options are static, so the first instance configures them and later ones reuse them.
 * onDestroy clears the loader caches and recycles the last bitmap.
 */
package com.bellevex.smile;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.bellevex.R;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ImageDetailFragment extends Fragment {

	private String imageUrl;
	private ImageView imageView;
	private PhotoViewAttacher attacher;
	private ProgressBar progressBar;

	/**
	 * Static, so every instance shares them; each is built in onActivityCreated only while it is
	 * still null.
	 */
	public static ImageLoader imageLoader;
	public static DisplayImageOptions displayOptions;
	private Bitmap bitmap;
	/**
	 * The path travels in the argument bundle, which the framework restores when it recreates the
	 * fragment through the empty constructor.
	 */
	public static ImageDetailFragment newInstance(String imageUrl) {
		final ImageDetailFragment f = new ImageDetailFragment();
		final Bundle args = new Bundle();
		args.putString("url", imageUrl);
		f.setArguments(args);
		return f;
	}

	/**
	 * Empty constructor as per the Fragment documentation
	 */
	public ImageDetailFragment() {
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The argument gets the file scheme prepended, so it has to be a local path.
		String fileUri = "file://"+ imageUrl;

		// Decodes at reduced size: RGB_565 uses 2 bytes per pixel instead of 4, so a 1080 by 1920
		// image takes about 4.1 MB rather than 8.3 MB, and IN_SAMPLE_INT shrinks by whole-number
		// factors. Images are cached on disk, not in memory.
		if(displayOptions == null) {
			displayOptions = new DisplayImageOptions.Builder()
					.resetViewBeforeLoading(false)
					.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.displayer(new FadeInBitmapDisplayer(100))// 渐变动画
					.cacheInMemory(false)
					.cacheOnDisc(true)
					.build();
		}

		// Configures the loader only on the first run in this class; getInstance returns the same
		// singleton that the picture grid uses.
		if(imageLoader == null) {
			// This configuration tuning is custom. You can tune every option, you may tune some of them,
			// or you can create default configuration by
			//  ImageLoaderConfiguration.createDefault(this);
			// method.
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder (getActivity())
					.memoryCacheExtraOptions (480, 800) // default = device screen dimensions
					.threadPoolSize (3)                        // default 一般设置 1-5之间为宜
					.threadPriority (Thread.NORM_PRIORITY - 2) // default 线程的优先级
					.denyCacheImageMultipleSizesInMemory ()  // 当同一个Uri获取不同大小的图片缓存到内存时，只缓存一个。默认会缓存多个不同的大小的相同图片
					.memoryCache (new WeakMemoryCache())        // 内存缓存
					.memoryCacheSize (2 * 1024 * 1024)        //保留2m
					.discCacheSize (80 * 1024 * 1024)         //保留80m
					.discCacheFileNameGenerator (new Md5FileNameGenerator()) // default
					.tasksProcessingOrder (QueueProcessingType.LIFO) // default FIFO
					.discCacheFileCount(100) //default 最多缓存100个
					.defaultDisplayImageOptions(displayOptions) // default
					.imageDownloader(new BaseImageDownloader(getActivity(), 5 * 1000, 30 * 1000)) // connectTimeout (5 s), readTimeout (30 s)超时时间
					.writeDebugLogs()
					.build();
			// Initialize ImageLoader with configuration.
			imageLoader = ImageLoader.getInstance();
			imageLoader.init(config);
		}

	try {
		imageLoader.displayImage(fileUri, imageView, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

					// Keeps the bitmap so onDestroy or the out-of-memory catch can recycle it;
					// update makes the zoom attacher re-read the drawable that was just set.
					bitmap = loadedImage;
					progressBar.setVisibility(View.GONE);
					attacher.update();
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

					// Each failure type maps to a toast text; out of memory also clears both
					// caches before the toast.
					String message = null;
					switch (failReason.getType()) {
						case IO_ERROR:
							message = "下载错误";
							break;
						case DECODING_ERROR:
							message = "图片无法显示";
							break;
						case NETWORK_DENIED:
							message = "网络有问题，无法下载";
							break;
						case OUT_OF_MEMORY:
							message = "内存不足无法加载";
							imageLoader.clearMemoryCache();
							imageLoader.clearDiscCache();
							System.gc();
							break;
						case UNKNOWN:
							message = "未知的错误";
							break;
						default:
							message = "未知的错误";
							break;
					}

					// A load that fails after the viewer was left has no activity to show it in.
					if (getActivity() != null) {
						Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
					}
					progressBar.setVisibility(View.GONE);
				}

				@Override
				public void onLoadingStarted(String imageUri, View view) {
					progressBar.setVisibility(View.VISIBLE);
				}
			});
		} catch (OutOfMemoryError e) { // 本地加载图片 内存溢出出现
			// An out-of-memory error thrown from displayImage itself gets the same cache clearing
			// as the listener's case, and any bitmap already held is recycled too.
			imageLoader.clearMemoryCache();
			imageLoader.clearDiscCache();
				if(bitmap != null && !bitmap.isRecycled()){
					bitmap.recycle();
				}
				System.gc();
				e.printStackTrace();
			}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		imageUrl = getArguments() != null ? getArguments().getString("url") : null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.image_detail_fragment,
				container, false);
		imageView = (ImageView) v.findViewById(R.id.image);
		// The attacher gives the view pinch zoom and panning, and a single tap finishes the
		// hosting activity.
		attacher = new PhotoViewAttacher(imageView);
		attacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
			@Override
			public void onViewTap(View view, float x, float y) {
				getActivity().finish();
			}
		});
		progressBar = (ProgressBar) v.findViewById(R.id.loading);
		return v;
	}

	/*在销毁的同时注销监听器和内存回收*/
	@Override
	public void onDestroy() {
		// Clears both caches of the shared loader singleton, which every screen using it sees, and
		// recycles the held bitmap. An exception, such as the loader still being null when
		// onActivityCreated never ran, is printed and destruction carries on.
		try {
			//确保垃圾回收,控制内存溢出
			imageLoader.clearMemoryCache();
			imageLoader.clearDiscCache();
			if(bitmap != null && !bitmap.isRecycled()){
				bitmap.recycle();
			}
			System.gc();
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

}

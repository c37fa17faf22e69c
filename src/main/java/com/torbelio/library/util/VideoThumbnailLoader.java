/*
 * Loads a thumbnail and a formatted duration for each video path into list-row views, caching both
 * in LRU caches keyed by path. loadThumbnail and loadDuration first check the cache and either set
 * the view at once or start an AsyncTask. The task does the slow work in doInBackground, caches
 * the result, and in onPostExecute writes it only if the view's tag still equals the path, so
 * reused rows do not show another row's result. Callers must tag each view with its path before
 * loading, because a null tag throws in onPostExecute.
 */
package com.torbelio.library.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.support.v4.util.LruCache;
import android.widget.ImageView;
import android.widget.TextView;

import com.torbelio.library.bean.LocalAudioBean;

import java.io.IOException;
import java.util.List;

public class VideoThumbnailLoader {
	
	private Context context;

	private List<LocalAudioBean> videoItems;
	
	// Caches keyed by video path
	private LruCache<String, Bitmap> thumbnailCache;
	private LruCache<String, String> durationCache;//formatted durations
	private LruCache<String, String> textCache;
	private LruCache<String, String> titleCache;
	private LruCache<String, Integer> sizeCache;
	
	//thumbnail asynctask
	private ThumbnailTask thumbnailTask;
	private String path;
	private ImageView thumbnailView;
	
	//duration asynctask 
	private DurationTask durationTask;
	
	//cancel both thumbnail and duration asynctask
	public void cancelLoadTask() {
		// Only the task most recently started by loadThumbnail or loadDuration is referenced here.
		// cancel(true) may interrupt its background thread, and the field is then cleared.
		if (thumbnailTask != null && !thumbnailTask.isCancelled()) {
			thumbnailTask.cancel(true);
			thumbnailTask = null;
		}
		if (durationTask != null && !durationTask.isCancelled()) {
			durationTask.cancel(true);
			durationTask = null;
		}
	}
	
	//cache accessors
	public void cacheThumbnail(String path, Bitmap bitmap) {
		// Acts as put-if-absent: a bitmap already cached for the path is kept. A null bitmap, for
		// example from a failed createThumbnail, is ignored instead of reaching LruCache.put,
		// which rejects nulls.
		if (getCachedThumbnail(path) == null) {
			if (thumbnailCache == null || path == null || bitmap == null) return;
			thumbnailCache.put(path, bitmap);
		}
	}

	public void cacheDuration(String path,String duration) {
		// Same put-if-absent rule as cacheThumbnail but with no null checks, so a null path or
		// duration makes LruCache.put throw.
		if (getCachedDuration(path) == null) {
			durationCache.put(path, duration);
		}
	}
	
	public String getCachedDuration(String path) {
		return durationCache.get(path);
	}
	
	public Bitmap getCachedThumbnail(String path) {
		return thumbnailCache.get(path);
	}
	
	//constructor
	@SuppressLint("NewApi")
	public VideoThumbnailLoader(Context context,List<LocalAudioBean> video) {
		videoItems = video;
		this.context = context;
		// The budget is one eighth of the heap limit, so a 256 MB limit gives 32 MB. Every cache
		// gets this same number, measured in whatever units its sizeOf returns.
		int cacheSize = (int)Runtime.getRuntime().maxMemory() / 8;
		thumbnailCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				// Counting in bytes turns the thumbnail limit into a byte budget rather than an
				// entry count.
				return sizeOfBitmap(key, value);
			}
			protected int sizeOfBitmap(String key, Bitmap value) {
				return value.getByteCount(); 
			}
		};
		
		
		durationCache = new LruCache<String, String>(cacheSize) {
			@Override
			protected int sizeOf(String key, String value) {
				// Counted in characters, so this cache holds up to cacheSize characters of text.
				return sizeOfText(key, value);
			}
			protected int sizeOfText(String key, String value) {
				return value.length();
			}
		};
		textCache = new LruCache<String, String>(cacheSize) {
			@Override
			protected int sizeOf(String key, String value) {
				return sizeOfText(key, value);
			}
			protected int sizeOfText(String key, String value) {
				return value.length();
			}
		};
		
		titleCache = new LruCache<String, String>(cacheSize) {
			@Override
			protected int sizeOf(String key, String value) {
				return sizeOfText(key, value);
			}
			protected int sizeOfText(String key, String value) {
				return value.length();
			}
		};
		
		sizeCache = new LruCache<String, Integer>(cacheSize) {
			@Override
			protected int sizeOf(String key, Integer value) {
				return sizeOfInteger(key, value);
			}			
			protected int sizeOfInteger(String key,Integer value) {
				// Every entry weighs 4 units, whatever its value.
				return 4;
			}
		};
	}
	
	
	//基于本地视频路径信息加载其本地视频电影缩略图
	class ThumbnailTask extends AsyncTask<String, Void, Bitmap> {
		
		private ImageView thumbnailView;
		private String path;
		
		public ThumbnailTask(ImageView thumbnailView, String path) {
			this.thumbnailView = thumbnailView;
			this.path = path;
		}
		@Override
		protected Bitmap doInBackground(String... params) {
			return computeThumbnail(params);
		}
		
		protected Bitmap computeThumbnail(String... params) {
			Bitmap bitmap = null;
			String path = params[0];
			// Scales or crops the frame to 336x190. The result is cached under the constructor
			// path, which loadThumbnail sets to the same value it passes to execute.
			bitmap = createThumbnail(path, 336, 190, MediaStore.Images.Thumbnails.MINI_KIND);
			if (getCachedThumbnail(params[0]) == null) {
				cacheThumbnail(this.path, bitmap);
			}
			return bitmap;
		}
		@Override
		protected void onPostExecute(Bitmap result) {
			// Rows are reused, so the bitmap is applied only while the view is still tagged with
			// this task's path.
			if (thumbnailView.getTag().equals(path)) {
				thumbnailView.setImageBitmap(result);
			}
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}
	
	class DurationTask extends AsyncTask<String, Void, String>{
		
		private TextView durationView;
		private String path;
		private int position;
		
		public DurationTask(TextView durationView,String path,int position) {
			this.durationView = durationView;
			this.path = path;
			this.position = position;
		}
		
		@Override
		protected String doInBackground(String... params) {
			return computeDurationText(params);
		}
		
		@Override
		protected void onPostExecute(String result) {
			showDurationText(result);
		}
		protected String computeDurationText(String... params) {
			String text = null;
			//format the millisecond to length of hms
			long durationMs = getVideoDurationMs(path);
			text = formatDurationHms(durationMs);
			if (text != null && getCachedDuration(params[0]) == null) {
				cacheDuration(path, text);
			}
			return text;
		}
		protected void showDurationText(String result) {
			if (durationView.getTag().equals(path)) {
				durationView.setText(result);
			}
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}
	
	//基于本地视频路径信息加载其本地视频电影缩略图
	public void loadThumbnail(String path, ImageView view) {
		// On a cache hit the bitmap is set synchronously. On a miss a new task replaces the
		// reference in thumbnailTask.
		if (getCachedThumbnail(path) == null) {
			thumbnailTask = new ThumbnailTask(view, path);
			thumbnailTask.execute(path);
		}else {
			view.setImageBitmap(getCachedThumbnail(path));
		}
	}
	
	//基于本地视频路径信息并利用MediaPlayer加载本地视频时长
	public void loadDuration(String path, TextView textView, int position) {
		if (getCachedDuration(path) == null) {
			durationTask = new DurationTask( textView, path, position );
			durationTask.execute(path);
		}else {
			textView.setText(getCachedDuration(path));
		}
	}
	
	/**
	 * Runs synchronously and blocks inside prepare(), so it belongs off the main thread. It
	 * returns 0 when an IOException occurs, and the player is released in every case.
	 */
	public static long getVideoDurationMs(String path) {
		long duration = 0;
		MediaPlayer mediaPlayer = new MediaPlayer();
		try {
			mediaPlayer.setDataSource(path);
			mediaPlayer.prepare();
			duration = mediaPlayer.getDuration();
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			mediaPlayer.release();
		}
		return duration;
	}
	
	/**
	 * Example: 3723500 ms gives 3723 s and "01'02'03". Hours do not wrap, so 100 hours gives
	 * "100'00'00".
	 */
	public static String formatDurationHms(final long ms) {
		String duration;
		long second = ms/1000;
		duration = String.format("%1$02d'%2$02d'%3$02d",
				second/3600,second%3600/60,second%60);
		return duration;
	}
	
	/**
	 * A caught exception leaves whatever was assigned so far, possibly null. OPTIONS_RECYCLE_INPUT
	 * frees the full-size frame once the cropped copy exists.
	 */
	private static Bitmap createThumbnail(String path, int width, int height, int kind) {
		Bitmap originThumb = null;
		try {
			originThumb = ThumbnailUtils.createVideoThumbnail(path, kind);
			//用这个API得到Thumbnail缩略图
			originThumb = ThumbnailUtils.extractThumbnail(originThumb, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return originThumb;
	}
}

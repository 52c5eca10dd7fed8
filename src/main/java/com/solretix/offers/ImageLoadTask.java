/*
 * Loads images into views with an AsyncTask. loadImages runs on the background thread: it marks
 * each live view as belonging to this task in a static map, then downloads and decodes the image.
 * showResults runs on the UI thread and applies each image only if this task still owns the view;
 * otherwise it recycles the bitmap. The static helpers supply shared default images and recycle
 * bitmaps.
 */
package com.solretix.offers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Hashtable;

/**
 * AsyncTask used to load images into their views.
 */
@SuppressWarnings("unchecked")
public class ImageLoadTask extends AsyncTask {
	/**
	 * The two default drawables are loaded lazily and shared by every view. recycleViewImage never
	 * recycles them.
	 */
	private static Drawable defaultIcon = null;
	private static Drawable defaultFullImage = null;
	/**
	 * Maps each view's hashCode to the task that last marked the view. Because a later task
	 * overwrites the entry, only the newest task for a view shows its image.
	 */
	private static Hashtable cache = new Hashtable();
	private ImageRequest[] images;

	/**
	 * Returns null for an empty array and otherwise returns the same array, with request.drawable
	 * filled where a bitmap was decoded. Requests whose view is already gone are skipped before
	 * the view is marked.
	 */
	protected ImageRequest[] loadImages(ImageRequest... images) {
		if (images.length == 0) {
			return null;
		}
		this.images = images;

		for (ImageRequest request : images) {
			View view = request.viewRef.get();
			if (view == null) {
				// Don't do anything for null views.
				continue;
			}
			request.viewHash = view.hashCode();

			// 不能让缓存的图片太多，以免所属View已经被回收了图片可能却还会在这里
			try {
				int count = 0;
				// While more than 8 views are marked, the loop waits in 3-second steps. After the
				// fifth wait (count 5 > 4), the whole map is cleared, so about 15 s of waiting
				// drops other tasks' marks. Those tasks then recycle their results instead of
				// showing them.
				while (cache.size() > 8) {
					Thread.sleep(3000);
					count++;
					if (count > 4) {
						cache.clear();
					}
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			// Locking on the view keeps this put from interleaving with the check-and-remove in
			// showResults for the same view.
			synchronized (view) {
				cache.put(request.viewHash, this);
			}

			// The view is marked even when there is no URL, so showResults still puts the default
			// image on it.
			if (request.imageUrl == null || request.imageUrl.length() <= 0) {
				continue;
			}

			byte[] data = SolreTixHelper.downloadImage(request.context, request.imageUrl, true);

			Bitmap bitmap = null;
			if (data != null) {
				bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			}

			// When the network is reported unavailable, drawable is set to null even if a bitmap
			// was decoded, so the default image is shown.
			if (!SolreTixHelper.isNetworkAvailable(request.context)) {
				request.drawable = null;
			} else if (bitmap != null) {
				request.drawable = new BitmapDrawable(bitmap);
			}
		}
		return images;
	}

	/**
	 * For each request, a result whose view is gone, or whose view is now owned by another task,
	 * only has its bitmap recycled. Otherwise the view's old bitmap is freed, a default image
	 * replaces a null result, and the image is shown.
	 */
	protected void showResults(ImageRequest[] result) {
		super.onPostExecute(result);
		// If loadImages returns null, we don't want to try and load anything.
		if (result == null) {
			return;
		}

		for (ImageRequest request : result) {
			View view = request.viewRef.get();
			if (view == null) {
				// The view is gone, so clean up the resources.
				recycleDrawable(request.drawable);
				continue;
			}

			// 检查控件对应的缓存是否仍指向当前任务
			Object cacheTask;
			// The read and the conditional remove happen under the same view lock, so only this
			// task can release its own mark.
			synchronized (view) {
				cacheTask = cache.get(request.viewHash);
				if (cacheTask != null && cacheTask.equals(this)) {
					cache.remove(request.viewHash);
				}
			}
			if (cacheTask != null && cacheTask.equals(this)) {
				// The view's old bitmap is recycled before the new drawable is set. This prevents
				// the old bitmap from leaking, and recycleViewImage skips the shared defaults.
				recycleViewImage(view);
			} else {
				recycleDrawable(request.drawable); // 回收图片资源
				continue;
			}

			// If the drawable is null, then use a default image.
			if (request.drawable == null) {
				if (request.fullImage) {
					request.drawable = getDefaultFullImage(view.getContext());
				} else {
					request.drawable = getDefaultIcon(view.getContext());
				}
			}

			// An ImageView takes the drawable as its image and a TextView takes it as its
			// background. Any other view type is only made visible.
			if (view instanceof ImageView) {
				((ImageView) view).setImageDrawable(request.drawable);
			} else if (view instanceof TextView) {
				((TextView) view).setBackgroundDrawable(request.drawable);
			}
			view.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Loads the drawable resource named "icon" from the app's package. It loads it again if the
	 * cached bitmap has been recycled, and the cast assumes the resource is a BitmapDrawable.
	 */
	public static Drawable getDefaultIcon(Context context) {
		if (defaultIcon == null) {
			String packageName = context.getPackageName();
			int defaultIconID = context.getResources().getIdentifier("icon", "drawable", packageName);
			defaultIcon = context.getResources().getDrawable(defaultIconID);
		} else if (((BitmapDrawable) defaultIcon).getBitmap().isRecycled()) {
			String packageName = context.getPackageName();
			int defaultIconID = context.getResources().getIdentifier("icon", "drawable", packageName);
			defaultIcon = context.getResources().getDrawable(defaultIconID);
		}
		return defaultIcon;
	}

	/**
	 * Works like getDefaultIcon but for the full-size default drawable, which is used when
	 * request.fullImage is set.
	 */
	public static Drawable getDefaultFullImage(Context context) {
		if (defaultFullImage == null) {
			String packageName = context.getPackageName();
			int defaultFullId = context.getResources().getIdentifier("solretix_default_full", "drawable", packageName);
			defaultFullImage = context.getResources().getDrawable(defaultFullId);
		} else if (((BitmapDrawable) defaultFullImage).getBitmap().isRecycled()) {
			String packageName = context.getPackageName();
			int defaultFullId = context.getResources().getIdentifier("solretix_default_full", "drawable", packageName);
			defaultFullImage = context.getResources().getDrawable(defaultFullId);
		}
		return defaultFullImage;
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		if (images != null) {
			for (ImageRequest request : images) {
				recycleDrawable(request.drawable);
				cache.remove(request.viewHash);
			}
		}
	}

	@Override
	protected Object doInBackground(Object... images) {
		return loadImages((ImageRequest[]) images);
	}

	@Override
	protected void onPostExecute(Object result) {
		showResults((ImageRequest[]) result);
	}

	public static void recycleDrawable(Drawable drawable) {
		if (drawable != null) {
			((BitmapDrawable) drawable).getBitmap().recycle();
		}
	}

	public static void recycleBitmap(Bitmap bitmap) {
		if (bitmap != null) {
			bitmap.recycle();
		}
	}

	/**
	 * Returns true only when a BitmapDrawable that is not one of the shared defaults was recycled
	 * and detached from the view. The defaults are kept because other views use them.
	 */
	public static boolean recycleViewImage(View view) {
		boolean isRecycled = false;
		Drawable drawable = null;
		if (view instanceof ImageView) {
			drawable = ((ImageView) view).getDrawable();
		} else if (view instanceof TextView) {
			drawable = ((TextView) view).getBackground();
		}
		if (drawable != null && !drawable.equals(defaultIcon) && !drawable.equals(defaultFullImage)) {
			if (drawable instanceof BitmapDrawable) {
				recycleBitmap(((BitmapDrawable) drawable).getBitmap());
				if (view instanceof ImageView) {
					// 回收原有图像资源
					((ImageView) view).setImageBitmap(null);
				} else if (view instanceof TextView) {
					((TextView) view).setBackgroundDrawable(null);
				}
				isRecycled = true;
			}
		}
		return isRecycled;
	}

	/**
	 * Removes the view's mark, so a task still loading for that view recycles its result instead
	 * of showing it.
	 */
	public static void removeFromCache(View view) {
		cache.remove(view.hashCode());
	}
}

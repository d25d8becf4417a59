/*
 * Lets the user build a list of up to nine image paths shown in a grid. In local mode the last
 * cell is the ADD_FLAG placeholder, which opens PopupPhotoActivity. Each path returned from that
 * screen goes to its own loadImageTask. The task reads the EXIF rotation, writes a downsampled,
 * optionally rotated and refitted JPEG into the FileUtil cache directory, and inserts the
 * resulting path just before the last list entry. The imgs list is the same object the grid
 * adapter holds, so changes made here or deletions made in the adapter show up on
 * notifyDataSetChanged. The size and dimension limits are read when each task runs, so they should
 * be set before images are picked.
 */
package com.dornezo.selectpic;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.dornezo.R;
import com.dornezo.utils.FileUtil;
import com.dornezo.utils.ProgressAsyncTask;
import com.dornezo.utils.ToastUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 选择照片Fragment
 */
@SuppressLint("ValidFragment")
public class PhotoSelectFragment extends Fragment implements
		AdapterView.OnItemClickListener {
	// =========================================================================
	// Constants
	// =========================================================================
	/**
	 * 相册
	 */
	private final static int POPUP_PHOTO_ACTIVITY = 1;
	/**
	 * 预览
	 */
	private final static int PREVIEW_IMAGE_ACTIVITY = 0;

	/**
	 * 添加图片占位标记
	 */
	public static String ADD_FLAG = "PhotoSelectFragment.addflag";
	/**
	 * Bundle keys under which onSaveInstanceState stores the list (placeholder included) and the
	 * mode flag, for initData to restore.
	 */
	private final static String SAVED_INSTANCE_STATE_KEY_IMGS = "imgs";
	private final static String SAVED_INSTANCE_STATE_KEY_ISNET = "isnet";

	private GridView gridImg;
	/**
	 * Image paths or URLs in grid order. In local mode the last entry is ADD_FLAG, and new images
	 * are inserted at size() - 1 so they land before it.
	 */
	private ArrayList<String> imgs;
	/**
	 * 资源地址
	 */
	private ArrayList<String> resourseImgPath = new ArrayList<String>();

	public final static String EXTRA_PREVIEW = "previewImage";

	/**
	 * 是否由网络图片生成的Fragment
	 */
	private boolean isNetConnection = false;
	private IImageChangeListener mListener;
	public static final int DEFAULT_IMAGE_NUMBER = 9;
	/**
	 * Target JPEG size in kilobytes for compressQuality; zero or below, as with the default -1,
	 * means one pass at quality 100.
	 */
	private int maxImgSize = -1;

	/**
	 * Amount the JPEG quality drops on each pass of compressQuality.
	 */
	private int qualitySpace = 5;
	private int maxImgWidth = DEFAULT_MAX_IMG_WIDTH;
	private int maxImgHeight = DEFAULT_MAX_IMG_HEIGHT;
	private static final int DEFAULT_MAX_IMG_WIDTH = 640;
	private static final int DEFAULT_MAX_IMG_HEIGHT = 960;

	/**
	 * When true, compressDimension also applies the EXIF rotation and fits the bitmap inside the
	 * box; when false only sampling is done and the rotation is ignored.
	 */
	private Boolean isStrict = Boolean.TRUE;

	// =========================================================================
	// Fields
	// =========================================================================

	public interface IImageChangeListener {

		public void onImageChange(ArrayList<String> list);
	}

	/*
	 * 不能去掉，用于 android.app.Fragment.instantiate 经过反射生成实例时，要求public结构的构造函数
	 */
	public PhotoSelectFragment() {
		imgs = new ArrayList<String>();
		imgs.add(ADD_FLAG);
		isNetConnection = false;
	}

	/**
	 * A null list falls back to a lone placeholder in local mode. A non-null list in local mode
	 * gets ADD_FLAG appended to the caller's own list object, while a network list is kept as
	 * given with no placeholder.
	 */
	public PhotoSelectFragment(ArrayList<String> imgs, boolean isNetConnection) {
		this.isNetConnection = isNetConnection;
		this.imgs = imgs;
		if (this.imgs == null) {
			this.imgs = new ArrayList<String>();
			this.imgs.add(ADD_FLAG);
			this.isNetConnection = false;
		} else if (!isNetConnection) {
			this.imgs.add(ADD_FLAG);
		}
	}

	/**
	 * 用于网络图片
	 * 
	 * @param imageUrls
	 * @return
	 */
	public static PhotoSelectFragment newInstance(ArrayList<String> imageUrls) {
		return new PhotoSelectFragment(imageUrls, true);
	}
	
	private boolean isDelete = true;
	
	/**
	 * 用于网络图片
	 * 
	 * @param imageUrls
	 * @return
	 */
	public static PhotoSelectFragment newInstance(ArrayList<String> imageUrls,boolean isNetConnection,boolean isDelete) {
		PhotoSelectFragment fragment = new PhotoSelectFragment(imageUrls,isNetConnection);
		fragment.isDelete = isDelete;
		return fragment;
	}

	public void addImageChangeListener(IImageChangeListener listener) {
		mListener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return LayoutInflater.from(getActivity()).inflate(
				R.layout.photo_select_grid, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		gridImg = (GridView) view.findViewById(R.id.add_imgs_view);
		initGrid(savedInstanceState);
	}

	private void initGrid(Bundle savedInstanceState) {
		initData(savedInstanceState);
		gridImg.setAdapter(new PhotoSelectGridViewAdapter(getActivity(), imgs,
				isNetConnection));
		gridImg.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gridImg.setOnItemClickListener(this);
	}

	/**
	 * Saved state, when present, replaces whatever the constructor set; a bundle without a list
	 * falls back to a lone placeholder in local mode.
	 */
	private void initData(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			imgs = savedInstanceState
					.getStringArrayList(SAVED_INSTANCE_STATE_KEY_IMGS);
			isNetConnection = savedInstanceState.getBoolean(
					SAVED_INSTANCE_STATE_KEY_ISNET, false);

			if (imgs == null) {
				imgs = new ArrayList<String>();
				imgs.add(ADD_FLAG);

				isNetConnection = false;
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		String item = (String) parent.getItemAtPosition(position);
		// 点击最后的添加图标时打开相册
		if (position < DEFAULT_IMAGE_NUMBER && position == imgs.size() - 1
				&& ADD_FLAG.equals(imgs.get(position))) {
			// Only the trailing placeholder at an index below nine opens the picker, and maxNum is
			// the remaining room: with three images the placeholder sits at index 3, so up to 6
			// more may be picked. At nine images it sits at index 9, and the adapter hides it.
			startActivityForResult(new Intent(getActivity(),PopupPhotoActivity.class).putExtra("maxNum", DEFAULT_IMAGE_NUMBER-position),
					POPUP_PHOTO_ACTIVITY);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putStringArrayList(SAVED_INSTANCE_STATE_KEY_IMGS, imgs);
		outState.putBoolean(SAVED_INSTANCE_STATE_KEY_ISNET, isNetConnection);
		super.onSaveInstanceState(outState);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK && data != null) {
			if (requestCode == POPUP_PHOTO_ACTIVITY) {
				// Each returned path gets its own background task; a null path only shows a toast.
				ArrayList<String> pathList = (ArrayList<String>) data
						.getExtras().getSerializable("dataList");
				resourseImgPath = pathList;
				for (int i = 0; i < pathList.size(); i++) {
					String imgPath = pathList.get(i);
					if (imgPath != null) {
						new loadImageTask(getActivity(), imgPath).execute();
					} else {
						ToastUtils.show(getActivity(), "图片加载失败");
					}
				}
			} else if (requestCode == PREVIEW_IMAGE_ACTIVITY) {
				List<String> imgList = data
						.getStringArrayListExtra(EXTRA_PREVIEW);
				// The preview result replaces the list in place, so the adapter's reference stays
				// valid. The listener sees the list before ADD_FLAG is put back, though getImgs
				// filters the placeholder out anyway.
				imgs.clear();
				imgs.addAll(imgList);
				notifyImageChange();// 通知图片变化
				if (!isNetConnection) {
					imgs.add(ADD_FLAG);
				}
				PhotoSelectGridViewAdapter adapter = (PhotoSelectGridViewAdapter) gridImg
						.getAdapter();
				adapter.notifyDataSetChanged();

			}
		}
	}

	private void notifyImageChange() {
		if (mListener != null)
			mListener.onImageChange(getImgs());
	}

	/**
	 * 复制图片
	 * 
	 * @param filePath
	 * @param targetFilePath
	 * @param direction
	 * @return
	 */
	private String copyImg(String filePath, String targetFilePath,
			int direction) {
		// resultPath stays the source path unless the compressed bytes are fully written, so a
		// write failure still yields a usable path.
		String resultPath = filePath;
		{
			File vFile = new File(targetFilePath);
			// Parent directories are created only when the target does not yet exist, so the cache
			// folder appears on first use.
			if (!vFile.exists()) {
				File vDirPath = vFile.getParentFile();
				vDirPath.mkdirs();
			}

			// 压缩尺寸
			Bitmap bitmap = compressDimension(filePath, direction);
			// 压缩质量
			ByteArrayOutputStream bos = compressQuality(bitmap);
			byte[] b = bos.toByteArray();
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(targetFilePath);
				fos.write(b);
				resultPath = targetFilePath;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					bos.close();
					if (fos != null) {
						fos.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return resultPath;
	}

	private Bitmap compressDimension(String filePath, int direction) {
		BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
		boundsOptions.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, boundsOptions);
		int imgHeight = boundsOptions.outHeight;
		int imgWidth = boundsOptions.outWidth;

		// The first decode only reads the bounds, so the sample size is chosen without allocating
		// pixels.
		int scale = getSampleSize(imgWidth, imgHeight, maxImgWidth, maxImgHeight);

		BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
		decodeOptions.inSampleSize = scale;
		decodeOptions.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(filePath, decodeOptions);
		if (isStrict) {
			bitmap = compressDimensionStrict(bitmap, direction);
		}
		return bitmap;
	}

	private int getSampleSize(int width, int height, int maxWidth, int maxHeight) {
		int sampleSize = 1;
		int temp;

		// Both the image and the box are put in portrait order before comparing, so a landscape
		// photo is measured against the box turned to match.
		if (width > height) {
			temp = width;
			width = height;
			height = temp;
		}

		if (maxWidth > maxHeight) {
			temp = maxWidth;
			maxWidth = maxHeight;
			maxHeight = temp;
		}

		// Worked case: 4000x3000 against 640x960 becomes 3000x4000, giving ratios
		// round(4000/960)=4 and round(3000/640)=5. The larger, 5, is floored to the power of two
		// 4, so the decode is 1000x750. Ratios here are at least 1, and values of 1 or 2 are kept,
		// so the result is 1, 2, 4, 8 and so on.
		if (width > maxWidth || height > maxHeight) {
			final int heightRatio = Math.round((float) height / maxHeight);
			final int widthRatio = Math.round((float) width / maxWidth);
			sampleSize = heightRatio > widthRatio ? heightRatio : widthRatio;
			if (sampleSize > 2) {
				sampleSize = (int) Math.pow(2d,
						(int) (Math.log(sampleSize) / Math.log(2d)));
			}
		}

		return sampleSize;
	}

	/**
	 * The box is turned to match the image. An image that fits in it keeps its size; otherwise the
	 * larger ratio sets the fitted size: 750x1000 in 640x960 gives ratios 1.17 and 1.04, so
	 * rh = 1000/1.17 = 853 and the result is 640x853.
	 */
	private Bitmap compressDimensionStrict(Bitmap bitmap, int direction) {
		Bitmap newBitmap = bitmap;
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int rw = w < h ? maxImgWidth : maxImgHeight;
		int rh = w < h ? maxImgHeight : maxImgWidth;

		if (w > rw || h > rh) {
			float scalew = (float) w / rw;
			float scaleh = (float) h / rh;
			if (scalew > scaleh) {
				rh = (int) (h / scalew);
			} else {
				rw = (int) (w / scaleh);
			}
		} else {
			rw = w;
			rh = h;
		}

		// Rotation is applied to the full w by h bitmap first. For 90 or 270 degrees the fitted
		// target is then swapped, so a 1000x750 image fitted to 853x640 and turned 90 degrees is
		// scaled to 640x853.
		try {
			Matrix matrix = new Matrix();
			matrix.postRotate(direction);
			newBitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);

			// 如果有旋转角度,则宽高要相反
			if (direction == 90 || direction == 270) {
				int temp = rw;
				rw = rh;
				rh = temp;
			}

			newBitmap = Bitmap.createScaledBitmap(newBitmap, rw, rh, true);
			// The source is recycled only when a new bitmap was produced. On a caught error the
			// method returns the latest bitmap it had, without the final scaling.
			if (newBitmap != bitmap) {
				bitmap.recycle();
			}
		} catch (NullPointerException ex) {
			ex.printStackTrace();
		} catch (IllegalArgumentException ex) {
			ex.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		return newBitmap;
	}

	// 质量压缩方法
	private ByteArrayOutputStream compressQuality(Bitmap bitmap) {
		int quality = 100;// 不压缩
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// Each pass re-encodes the same bitmap at a lower quality, 100, 95, 90 and so on with the
		// default step. It stops at the first result whose whole kilobytes (bytes / 1024, rounded
		// down) fit maxImgSize. If none fits, the output of the last, lowest-quality pass is
		// returned.
		if (maxImgSize > 0) {
			do {
				bos.reset();// 重置baos即清空baos
				bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bos);// 这里压缩options%，把压缩后的数据存放到baos中
				quality -= qualitySpace;
				if ((bos.size() / 1024) <= maxImgSize) {
					// 如果压缩后的大小已经小于期望大小了，就跳出循环
					break;
				}
			} while (quality > 0);// 每次都减少qualitySpace
		} else {
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bos);// 这里压缩options%，把压缩后的数据存放到baos中
		}
		return bos;
	}

	private class loadImageTask extends ProgressAsyncTask<String> {
		private String imgPath;
		/**
		 * EXIF rotation in degrees, read once in the constructor and passed to copyImg; it only
		 * takes effect when isStrict is true.
		 */
		private int direction = 0;

		protected loadImageTask(Activity context, String imgPath) {
			super(context);
			this.imgPath = imgPath;
			direction = readPictureDegree(imgPath);
		}

		/**
		 * 旋转图片获取原图角度
		 * 
		 * @param path
		 * @return 返回角度
		 */
		public int readPictureDegree(String path) {
			int degree = 0;
			try {
				ExifInterface exifInterface = new ExifInterface(path);
				int orientation = exifInterface.getAttributeInt(
						ExifInterface.TAG_ORIENTATION,
						ExifInterface.ORIENTATION_NORMAL);
				// Only the three pure rotation values map to an angle. Normal, flipped or missing
				// orientation, and a file ExifInterface cannot read, all give 0.
				switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					degree = 90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					degree = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					degree = 270;
					break;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			return degree;
		}

		@Override
		protected void onException(Exception e) throws RuntimeException {
			super.onException(e);
			// On failure the original path is still shown, inserted before the last entry as on
			// success, but the listener is not told.
			imgs.add(imgs.size() - 1, imgPath);
			PhotoSelectGridViewAdapter adapter = (PhotoSelectGridViewAdapter) gridImg
					.getAdapter();
			adapter.notifyDataSetChanged();
		}

		@Override
		public String onCall() throws Exception {
			String suffix = ".jpg";
			try {
				// The extension from the last dot is kept, so photo.png gets a random UUID name
				// ending in .png. A path with no dot, or with a dot only at index 0, gets .jpg.
				int dotIndex = imgPath.lastIndexOf(".");
				if (dotIndex > 0) {
					suffix = imgPath.substring(dotIndex);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			String targetFilePath = FileUtil.GUAHAO_IMAGE_LOCALCACHE_PATH
					+ "/" + UUID.randomUUID() + suffix;
			// If the copy fails (an undecodable file, no memory), the original is used.
			String resultPath = imgPath;
			try {
				resultPath = copyImg(imgPath, targetFilePath, direction);
			} catch (Exception e) {
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
			return resultPath;
		}

		@Override
		public void onSuccess(String resultPath) throws Exception {
			// Inserting at size() - 1 puts the new path ahead of the placeholder, keeping ADD_FLAG
			// last in local mode.
			imgs.add(imgs.size() - 1, resultPath);
			notifyImageChange();
			PhotoSelectGridViewAdapter adapter = (PhotoSelectGridViewAdapter) gridImg
					.getAdapter();
			adapter.notifyDataSetChanged();
		}
	}

	public ArrayList<String> getImgs() {
		// A new list is built on each call, so callers can change it without touching the grid.
		ArrayList<String> newImgs = new ArrayList<String>();
		// 由于最后一张为+号图标的占位图，所以要把其剔出
		int length = imgs.size();
		for (int i = 0; i < length; i++) {
			String path = imgs.get(i);
			if (!ADD_FLAG.equals(path)) {
				newImgs.add(path);
			}
		}
		return newImgs;
	}

	public boolean getIsNetConnection() {
		return isNetConnection;
	}

	public void cleanImgCache() {
		String cachePath = FileUtil.GUAHAO_IMAGE_LOCALCACHE_PATH;
		// Recursively removes the cache directory that loadImageTask writes into, including the
		// directory itself.
		File vFile = new File(cachePath);
		this.deleteFile(vFile);
	}

	private void deleteFile(File file) {
		if (file.exists()) {
			if (file.isFile()) {
				file.delete();
			} else if (file.isDirectory()) {
				File files[] = file.listFiles();
				for (int i = 0; i < files.length; i++) {
					this.deleteFile(files[i]);
				}
			}
			// This line also runs for files, where it repeats the delete. For a directory it runs
			// after the children are removed, since File.delete fails on a non-empty directory.
			file.delete();
		}
	}

	/**
	 * maxSize is in kilobytes, compared against bytes / 1024 in compressQuality; a space of zero
	 * or less keeps the current step.
	 */
	public void setMaxImgSize(int maxSize, int space) {
		maxImgSize = maxSize;
		if (space > 0) {
			qualitySpace = space;
		}
	}

	public void setMaxImgDimension(int width, int height, boolean strict) {
		// The smaller value becomes the width and the larger the height, so 960x640 and 640x960
		// give the same box.
		if (width < height) {
			maxImgWidth = width;
			maxImgHeight = height;
		} else {
			maxImgWidth = height;
			maxImgHeight = width;
		}
		isStrict = strict;
	}
}

/*
 * Lets an Activity set a head picture. A full-screen popup starts the camera (request code 10) or
 * a gallery pick (11). startPhotoZoom sends the chosen image to the system crop activity for a 200
 * by 200 square. postUserPhoto then writes the returned bitmap as a JPEG, uploads it in a task and
 * shows the returned URL in an ImageView. Results arrive in the host Activity's onActivityResult,
 * which has to chain these steps.
 */
package com.dornezo.selectpic;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fedorvlasov.lazylist.ImageLoader;
import com.dornezo.R;
import com.dornezo.server.moduleImpl.MugeServerImpl;
import com.dornezo.utils.FileUtil;
import com.dornezo.utils.ProgressAsyncTask;
import com.dornezo.utils.RoundImageUtil;
import com.dornezo.utils.ToastUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 获得图片弹出框和裁剪操作
 */
public class GetPhotoDialogUtil {

	private PopupWindow popupWindow;
	private Activity context;
	
	public GetPhotoDialogUtil(Activity context) {
		super();
		this.context = context;
	}

	/**
	 * 调用系统系统裁剪程序
	 * 
	 * @Note 图片剪切的方法，用这个可以在调用照相机或调用相册后进行图片剪切操作
	 * @param uri
	 */
	public void startPhotoZoom(Uri uri, int requestCode) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// crop为true是设置在开启的intent中设置显示的view可以剪切
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		
		// Returns the cropped bitmap in the result Intent's "data" extra, which postUserPhoto
		// reads.
		intent.putExtra("return-data", true);
		context.startActivityForResult(intent, requestCode);
	}

	/**
	 * 上传图像
	 * 
	 * @param data
	 *            ： Intent
	 */
	public void postUserPhoto(Intent data, ImageView iv) {
		// Expects a result Intent from a crop started by startPhotoZoom, since it reads the "data"
		// extra set there.
		Bitmap photo = data.getExtras().getParcelable("data");
		if (photo == null) {
			ToastUtils.show(context, "头像上传失败");
			
		} else {
			try {
				String path = saveBitmapToFile(photo);
				new UploadPicTask(context, path, iv).execute();
			} catch (IOException e) {
				// On a save failure no upload starts, and the user is told.
				e.printStackTrace();
				ToastUtils.show(context, "头像上传失败");
			}

		}

	}

	/**
	 * 保存入SD卡
	 * 
	 * @param bm
	 * @return string : path
	 * @throws IOException
	 */
	public String saveBitmapToFile(Bitmap bm) throws IOException {
		File dirFile = new File(FileUtil.ALBUM_PATH);
		if (!dirFile.exists()) {
			// If this fails, the FileOutputStream below throws, and callers get an IOException.
			dirFile.mkdirs();
		}
		// The directory path is joined with no separator, so ALBUM_PATH must end in one. The fixed
		// name means each save overwrites the previous head picture.
		String path = FileUtil.ALBUM_PATH + "userHead" + ".jpg";
		File myCaptureFile = new File(path);
		OutputStream os = new FileOutputStream(myCaptureFile);
		BufferedOutputStream bos = new BufferedOutputStream(os);
		try {
			// JPEG quality 90 on the 0 to 100 scale.
			bm.compress(Bitmap.CompressFormat.JPEG, 90, bos);
			bos.flush();
		} finally {
			// Closing the buffered stream also closes the underlying file stream, even when
			// compress or flush throws.
			bos.close();
		}
		return path;
	}

	/**
	 * The first call builds the popup. Later calls dismiss the existing one and return it, so the
	 * caller can show it again.
	 */
	public PopupWindow getSelectPopupWindow() {
		if (popupWindow != null) {
			popupWindow.dismiss();
		} else {
			initPopupWindow();
		}
		return popupWindow;
	}

	private void initPopupWindow() {
		View contentView = LayoutInflater.from(context).inflate(
				R.layout.popup_photo_window, null);
		popupWindow = new PopupWindow(contentView, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		// Fully transparent, so only the inflated layout is visible.
		ColorDrawable dw = new ColorDrawable(0x00000000);
		popupWindow.setBackgroundDrawable(dw);

		// 设置弹出动画
		popupWindow.setAnimationStyle(R.anim.zoom_bottom);

		// 初始化拍照、图库选择、取消按钮。
		TextView tv_tackPhoto = (TextView) contentView
				.findViewById(R.id.tv_tack_photo);
		TextView tv_getPhoto = (TextView) contentView
				.findViewById(R.id.tv_get_photo);
		TextView tv_cancel = (TextView) contentView.findViewById(R.id.tv_cancel);

		// 监听拍照按钮
		tv_tackPhoto.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intentFromCapture = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				// 判断存储卡是否可以用，可用进行存储
				if (FileUtil.ExistSDCard()) {
					// With a card present, the camera writes the full image to faceImage.jpg on
					// external storage. Without one, the extra is left out.
					intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri
							.fromFile(new File(Environment
									.getExternalStorageDirectory(),
									"faceImage.jpg")));
				}
				context.startActivityForResult(intentFromCapture, 10);
				popupWindow.dismiss();
			}
		});
		// 监听选择图片按钮
		tv_getPhoto.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				Intent intent_select_img = new Intent(Intent.ACTION_PICK);
				intent_select_img.setType("image/*");
				context.startActivityForResult(intent_select_img, 11);
				popupWindow.dismiss();
			}

		});
		// 监听取消按钮
		tv_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				popupWindow.dismiss();
			}
		});
		// 监听contentView，防止事件穿透
		contentView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Taps on the backdrop outside the three buttons close the popup.
				popupWindow.dismiss();
			}
		});

	}
	
	/**
	 * Uploads the saved file through the server module and loads the returned URL into the view.
	 */
	private class UploadPicTask extends ProgressAsyncTask<UploadPicEntity> {

		private ImageView iv;	//图像展示控件
		private String path;	//本地图像地址
		
		public UploadPicTask(Activity context, String path, ImageView iv) {
			super(context);
			this.iv = iv;
			this.path = path;
		}

		@Override
		public UploadPicEntity onCall() throws Exception {
			return MugeServerImpl.getInstance(context).uploadFileToServer(
					path, "https://m.service.example/api/uploadFile", 1);
		}

		@Override
		public void onSuccess(UploadPicEntity result) throws Exception {
			// With a null view the upload still runs, but nothing is displayed.
			if (iv != null) {
				ImageLoader.getInstance(context).displayImage(result.getUrl(),
						iv, RoundImageUtil.getHeadPicDecorator(context));
			}
		}
	}
	
}

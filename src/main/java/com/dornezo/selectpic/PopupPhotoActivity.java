/*
 * Photo picker built on AbsActivity's hooks: initializeData reads maxNum from the intent and every
 * image path from the MediaStore, newest first, and initializeViews then builds a grid whose
 * AlbumAdapter reads dataList and selectedList directly. refreshOkButton in initializeViews shows
 * maxNum, so it relies on initializeData having run first. A tap toggles the cell's path in
 * selectedList, refusing additions past maxNum, and the done button returns selectedList with
 * RESULT_OK.
 */
package com.dornezo.selectpic;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dornezo.R;
import com.dornezo.utils.ToastUtils;
import com.dornezo.widget.MyActionBar;

import java.util.ArrayList;

import net.tsz.afinal.FinalBitmap;

/**
 * 相册选图：列出本机图片，最多选 maxNum 张，完成后以 dataList 返回本地路径
 */
public class PopupPhotoActivity extends AbsActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
	private GridView myGrid;
	private Button ok_button;
	/**
	 * Upper limit on selected paths, enforced in onItemClick and shown on the done button.
	 */
	private int maxNum;
	/** 本机所有图片路径 **/
	private ArrayList<String> dataList = new ArrayList<String>();
	/** 已选图片路径，按选择顺序 **/
	private ArrayList<String> selectedList = new ArrayList<String>();
	private AlbumAdapter adapter;
	private FinalBitmap finalBitmap;

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_album);
	}

	@Override
	protected void initializeData() {
		// Falls back to PhotoSelectFragment.DEFAULT_IMAGE_NUMBER when the caller passes no maxNum
		// extra.
		maxNum = getIntent().getIntExtra("maxNum", PhotoSelectFragment.DEFAULT_IMAGE_NUMBER);
		// Only the DATA column (the file path) is fetched, sorted by DATE_ADDED descending so the
		// newest photos lead the grid.
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_ADDED + " DESC");
		// 没有媒体库时为 null
		if (cursor != null) {
			while (cursor.moveToNext()) {
				// Index 0 is the DATA column, the only column in the projection.
				dataList.add(cursor.getString(0));
			}
			// The cursor is closed once every path has been copied into dataList, which the
			// adapter then reads without touching the cursor.
			cursor.close();
		}
	}

	@Override
	protected void initializeViews(Bundle savedInstanceState) {
		// One FinalBitmap instance loads every thumbnail from its local path.
		finalBitmap = FinalBitmap.create(this);
		myGrid = (GridView) findViewById(R.id.myGrid);
		ok_button = (Button) findViewById(R.id.ok_button);
		ok_button.setOnClickListener(this);
		adapter = new AlbumAdapter();
		myGrid.setAdapter(adapter);
		myGrid.setOnItemClickListener(this);
		// Shows the count before any tap, e.g. "完成(0/9)" when maxNum is 9.
		refreshOkButton();
	}

	@Override
	protected void initActionbar() {
		MyActionBar ab = new MyActionBar(this);
		ab.configActionBar("相册", null, -1);
		ab.setLeftEnable(true);
		RelativeLayout actionbar = (RelativeLayout) findViewById(R.id.rl_actionbar);
		actionbar.addView(ab);
	}

	@Override
	protected void init() {

	}

	private void refreshOkButton() {
		ok_button.setText("完成(" + selectedList.size() + "/" + maxNum + ")");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String path = dataList.get(position);
		// Selection toggles by path. A selected path is removed, and an unselected one is added
		// only while fewer than maxNum are chosen. With maxNum 3 and three chosen, a fourth tap
		// shows a toast and returns before any refresh, so the grid and button stay as they were.
		if (selectedList.contains(path)) {
			selectedList.remove(path);
		} else if (selectedList.size() >= maxNum) {
			ToastUtils.show(this, "最多只能选择" + maxNum + "张图片");
			return;
		} else {
			selectedList.add(path);
		}
		// Redraws the visible cells so their check icons match selectedList, then updates the
		// count on the button.
		adapter.notifyDataSetChanged();
		refreshOkButton();
	}

	@Override
	public void onClick(View v) {
		if (v == ok_button) {
			Intent intent = new Intent();
			// Under the "dataList" key the caller gets the selected paths, not the full dataList
			// field, in the order they were chosen; an empty list is returned if nothing was
			// picked.
			intent.putExtra("dataList", selectedList);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	private class AlbumAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public Object getItem(int position) {
			return dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Item ids are the positions in dataList.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				// Inflating with the parent but attachToRoot false keeps the cell's layout
				// parameters, and GridView adds the view itself.
				convertView = LayoutInflater.from(PopupPhotoActivity.this).inflate(R.layout.select_imageview, parent, false);
				holder.image = (ImageView) convertView.findViewById(R.id.image);
				holder.select_pic_check = (ImageView) convertView.findViewById(R.id.select_pic_check);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String path = dataList.get(position);
			// The path is a local file path from the MediaStore, and FinalBitmap loads it into the
			// cell.
			finalBitmap.display(holder.image, path);
			// The icon is set on every bind because cells are recycled, so a reused cell never
			// keeps another path's check state.
			holder.select_pic_check.setImageResource(selectedList.contains(path) ? R.drawable.icon_img_selected
					: R.drawable.icon_img_unselect);
			return convertView;
		}
	}

	/**
	 * Caches a cell's two image views in its tag so recycled cells skip findViewById.
	 */
	private class ViewHolder {
		ImageView image;
		ImageView select_pic_check;
	}
}

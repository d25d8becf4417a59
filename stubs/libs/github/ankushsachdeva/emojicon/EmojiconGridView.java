// Small replacement of the emoji keyboard library's emoji grid, written from this app's calls.
package github.ankushsachdeva.emojicon;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import github.ankushsachdeva.emojicon.emoji.Emojicon;

/** A grid of emoji; a tap hands the emoji to the listener. */
public class EmojiconGridView extends GridView {

	public interface OnEmojiconClickedListener {
		void onEmojiconClicked(Emojicon emojicon);
	}

	/**
	 * This stub always offers these 27 fixed emoji in a single grid, whereas the library's popup
	 * pages through several emoji categories and a page of recently used ones.
	 */
	private static final int[] CODE_POINTS = { 0x1F600, 0x1F601, 0x1F602, 0x1F603, 0x1F604, 0x1F605,
			0x1F606, 0x1F609, 0x1F60A, 0x1F60B, 0x1F60D, 0x1F60E, 0x1F618, 0x1F61C, 0x1F622, 0x1F62D,
			0x1F620, 0x1F631, 0x1F634, 0x1F44D, 0x1F44F, 0x1F64F, 0x1F3A4, 0x1F3B5, 0x1F37A, 0x1F339,
			0x2764 };

	private OnEmojiconClickedListener mListener;

	public EmojiconGridView(Context context) {
		super(context);
		setNumColumns(7);
		setGravity(Gravity.CENTER);
		final Emojicon[] emojis = new Emojicon[CODE_POINTS.length];
		for (int i = 0; i < emojis.length; i++) {
			emojis[i] = new Emojicon(CODE_POINTS[i]);
		}
		setAdapter(new ArrayAdapter<Emojicon>(context, 0, emojis) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView tv = convertView != null ? (TextView) convertView : new TextView(getContext());
				tv.setGravity(Gravity.CENTER);
				tv.setTextSize(26);
				tv.setPadding(0, 8, 0, 8);
				tv.setText(getItem(position).getEmoji());
				return tv;
			}
		});
		setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mListener != null) {
					mListener.onEmojiconClicked(emojis[position]);
				}
			}
		});
	}

	public void setOnEmojiconClickedListener(OnEmojiconClickedListener listener) {
		mListener = listener;
	}
}

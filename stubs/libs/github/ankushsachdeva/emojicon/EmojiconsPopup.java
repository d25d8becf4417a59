// Small replacement of the emoji keyboard library's popup, written from this app's calls.
package github.ankushsachdeva.emojicon;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * An emoji panel shown at the bottom of the root view, where the soft keyboard is. The keyboard
 * counts as open while the window's root is more than 100 px taller than the given root view.
 */
public class EmojiconsPopup extends PopupWindow {

	public interface OnEmojiconBackspaceClickedListener {
		void onEmojiconBackspaceClicked(View v);
	}

	public interface OnSoftKeyboardOpenCloseListener {
		void onKeyboardOpen(int keyBoardHeight);

		void onKeyboardClose();
	}

	private final View rootView;
	private final EmojiconGridView grid;
	private boolean keyBoardOpen;
	private boolean pendingOpen;
	private OnSoftKeyboardOpenCloseListener keyboardListener;
	private OnEmojiconBackspaceClickedListener backspaceListener;

	public EmojiconsPopup(View rootView, Context context) {
		super(context);
		this.rootView = rootView;
		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		content.setBackgroundColor(Color.parseColor("#F2F2F2"));
		grid = new EmojiconGridView(context);
		content.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
		TextView backspace = new TextView(context);
		backspace.setText("删除");
		backspace.setTextColor(Color.DKGRAY);
		backspace.setGravity(Gravity.CENTER);
		backspace.setPadding(24, 16, 24, 16);
		backspace.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (backspaceListener != null) {
					backspaceListener.onEmojiconBackspaceClicked(v);
				}
			}
		});
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.END;
		content.addView(backspace, lp);
		setContentView(content);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight((int) (250 * context.getResources().getDisplayMetrics().density));
	}

	/** Follows the keyboard: the popup takes its height and the listener hears it open and close. */
	public void setSizeForSoftKeyboard() {
		rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				int heightDiff = rootView.getRootView().getHeight() - rootView.getHeight();
				if (heightDiff > 100) {
					setHeight(heightDiff);
					if (!keyBoardOpen) {
						keyBoardOpen = true;
						if (keyboardListener != null) {
							keyboardListener.onKeyboardOpen(heightDiff);
						}
					}
					if (pendingOpen) {
						pendingOpen = false;
						showAtBottom();
					}
				} else if (keyBoardOpen) {
					keyBoardOpen = false;
					if (keyboardListener != null) {
						keyboardListener.onKeyboardClose();
					}
				}
			}
		});
	}

	public void setOnSoftKeyboardOpenCloseListener(OnSoftKeyboardOpenCloseListener listener) {
		keyboardListener = listener;
	}

	public void setOnEmojiconClickedListener(EmojiconGridView.OnEmojiconClickedListener listener) {
		grid.setOnEmojiconClickedListener(listener);
	}

	public void setOnEmojiconBackspaceClickedListener(OnEmojiconBackspaceClickedListener listener) {
		backspaceListener = listener;
	}

	public boolean isKeyBoardOpen() {
		return keyBoardOpen;
	}

	public void showAtBottom() {
		showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
	}

	/** Shows the popup now if the keyboard is open, else as soon as it opens. */
	public void showAtBottomPending() {
		if (keyBoardOpen) {
			showAtBottom();
		} else {
			pendingOpen = true;
		}
	}
}

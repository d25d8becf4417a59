/*
 * Shows a paged list of greeting-history messages fetched for the user id in the launching intent,
 * and lets the signed-in user send a greeting through an emoji-capable text box. init loads page 1
 * through GetMessageTask. Pulling down resets to page 1 and replaces the list; pulling up advances
 * currentPage and appends. currentMode tells the task which of the two to do. Tapping an item
 * stores its to_id, which the send button later passes to SendHelloTask, and a successful send
 * clears the box and reloads page 1. A global layout listener shows the input toolbar only while
 * the layout looks shrunk by the soft keyboard.
 */
package com.dornezo.me;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dornezo.R;
import com.dornezo.account.LoginActivity;
import com.dornezo.main.BaseFragmentActivity;
import com.dornezo.server.module.IMugeServerStub;
import com.dornezo.server.moduleImpl.MugeServerImpl;
import com.dornezo.utils.ProgressAsyncTask;
import com.dornezo.utils.StringUtils;
import com.dornezo.utils.ToastUtils;
import com.dornezo.widget.MyActionBar;

import github.ankushsachdeva.emojicon.EmojiconEditText;
import github.ankushsachdeva.emojicon.EmojiconGridView;
import github.ankushsachdeva.emojicon.EmojiconsPopup;
import github.ankushsachdeva.emojicon.emoji.Emojicon;

import java.util.ArrayList;

public class TalkHistoryActivity extends BaseFragmentActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private IMugeServerStub mStub;
	private View rootView;
	private RelativeLayout rl_tool;
	private TextView tv_sendComment,tv_empty;
	private EmojiconsPopup popup;
	private EmojiconEditText emojiconEditText;
	private ImageView emoji_btn;
	/**
	 * Read from the intent extra "userId" in initializeData and sent with every page request.
	 */
	private int userId;

	/**
	 * Recipient of the next greeting, set in onItemClick; it is 0 until an item not addressed to
	 * the signed-in user is tapped.
	 */
	private int to_id;

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_message_center);
	}

	@Override
	protected void initializeViews(Bundle savedInstanceState) {
		tv_empty= (TextView) findViewById(R.id.tv_empty);
		rootView = findViewById(R.id.root_view);
		rl_tool = (RelativeLayout) findViewById(R.id.rl_tool);
		rl_tool.setOnClickListener(this);
		emojiconEditText = (EmojiconEditText) findViewById(R.id.emojicon_edit_text);
		tv_sendComment = (TextView) findViewById(R.id.tv_sendComment);
		tv_sendComment.setOnClickListener(this);
		emoji_btn = (ImageView) findViewById(R.id.emoji_btn);
		emoji_btn.setOnClickListener(this);

		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pullToRefreshListview);
		// BOTH enables pulling in either direction, so onRefresh must branch on the mode that
		// fired.
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH) {
					currentPage = 1;
					refreshTask();
				} else if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_UP_TO_REFRESH) {
					// The page is advanced before the request; GetMessageTask steps it back if the
					// page comes back empty or the call fails.
					currentPage++;
					loadMoreTask();
				}
			}
		});
		// GetMessageTask changes this same list in place and then notifies the adapter, so the
		// adapter must keep this instance.
		messages = new ArrayList<Message>();
		adapter = new MessageAdapter(mContext, messages, false);
		pullToRefreshListView.setAdapter(adapter);
		pullToRefreshListView.setOnItemClickListener(this);
	}

	@Override
	protected void initializeData() {
		// getExtras() must be non-null here; a missing "userId" key yields 0.
		userId = getIntent().getExtras().getInt("userId");
	}

	@Override
	protected void initActionbar() {
		MyActionBar ab = new MyActionBar(this);
		ab.configActionBar("打招呼记录", null, -1);
		ab.setLeftEnable(true);
		RelativeLayout actionbar = (RelativeLayout) findViewById(R.id.rl_actionbar);
		actionbar.addView(ab);

	}

	@Override
	protected void init() {
		mStub = MugeServerImpl.getInstance(this);
		initEmoji();
		rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			public void onGlobalLayout() {
				// When the keyboard resizes the layout, the root stays taller than it. For
				// example, a root of 1920 and a layout of 1100 give 820, which is over 100, so the
				// toolbar shows and the cursor moves to the end of the text.
				int heightDiff = rootView.getRootView().getHeight() - rootView.getHeight();
				if (heightDiff > 100) {
					rl_tool.setVisibility(View.VISIBLE);
					emojiconEditText.requestFocus();
					emojiconEditText.setSelection(emojiconEditText.getText().toString().length());
				} else {
					rl_tool.setVisibility(View.GONE);
				}
			}
		});
		// mStub is assigned above because the task's onCall reads it.
		refreshTask();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Set by refreshTask or loadMoreTask just before a task starts, and read by that task's
	 * onSuccess and onException, so it reflects the most recently started request.
	 */
	private PullToRefreshBase.Mode currentMode;

	private PullToRefreshListView pullToRefreshListView;
	private ArrayList<Message> messages;

	private MessageAdapter adapter;
	private int currentPage = 1; // 当前页码

	/**
	 * Also called after a successful send so the list restarts from page 1.
	 */
	private void refreshTask() {
		currentMode = PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH;
		currentPage = 1;
		new GetMessageTask(this).execute();
	}

	private void loadMoreTask() {
		currentMode = PullToRefreshBase.Mode.PULL_UP_TO_REFRESH;
		new GetMessageTask(this).execute();
	}

	private void initEmoji() {
		popup = new EmojiconsPopup(rootView, this);
		// Sizes the popup to the soft keyboard area so it can sit where the keyboard is.
		popup.setSizeForSoftKeyboard();
		// When the emoji popup closes, restore the smiley icon
		popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				changeEmojiKeyboardIcon(emoji_btn, R.drawable.smiley);
			}
		});
		// On soft keyboard close, close the emoji popup
		popup.setOnSoftKeyboardOpenCloseListener(new EmojiconsPopup.OnSoftKeyboardOpenCloseListener() {

			@Override
			public void onKeyboardOpen(int keyBoardHeight) {

			}

			@Override
			public void onKeyboardClose() {
				if (popup.isShowing())
					popup.dismiss();
			}
		});
		// On emoji clicked, add it to edittext
		popup.setOnEmojiconClickedListener(new EmojiconGridView.OnEmojiconClickedListener() {

			@Override
			public void onEmojiconClicked(Emojicon emojicon) {
				if (emojiconEditText == null || emojicon == null) {
					return;
				}
				int start = emojiconEditText.getSelectionStart();
				int end = emojiconEditText.getSelectionEnd();
				// A negative start means the box has no cursor, so the emoji goes at the end.
				// Otherwise it replaces the selected range, using min and max because a selection
				// can run backwards.
				if (start < 0) {
					emojiconEditText.append(emojicon.getEmoji());
				} else {
					emojiconEditText.getText().replace(Math.min(start, end), Math.max(start, end), emojicon.getEmoji(), 0, emojicon.getEmoji().length());
				}
			}
		});
		// On backspace clicked, emulate the KEYCODE_DEL key event
		popup.setOnEmojiconBackspaceClickedListener(new EmojiconsPopup.OnEmojiconBackspaceClickedListener() {

			@Override
			public void onEmojiconBackspaceClicked(View v) {
				// Sends a synthetic DEL key so the text box deletes as if the keyboard's backspace
				// were pressed.
				KeyEvent event = new KeyEvent(0, 0, 0, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0, KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
				emojiconEditText.dispatchKeyEvent(event);
			}
		});
	}

	private void changeEmojiKeyboardIcon(ImageView iconToBeChanged, int drawableResourceId) {
		iconToBeChanged.setImageResource(drawableResourceId);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The keyboard is toggled only while the toolbar is hidden, which the layout listener ties
		// to the keyboard being closed. Users who are not signed in go to the login screen
		// instead.
		case R.id.rl_hello: // 打招呼
			if (mStub.isLogined()) {
				if (rl_tool.getVisibility() == View.GONE) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				}

			} else {
				startActivity(LoginActivity.createIntent(this));
			}

			break;

		case R.id.emoji_btn:
			if (!popup.isShowing()) {
				// If keyboard is visible, simply show the emoji popup
				if (popup.isKeyBoardOpen()) {
					popup.showAtBottom();
					changeEmojiKeyboardIcon(emoji_btn, R.drawable.ic_action_keyboard);
				}
				// else, open the text keyboard first and immediately after that show the emoji popup
				else {
					// With the keyboard closed, the popup is queued with showAtBottomPending and
					// the keyboard is requested right after, so both open together.
					emojiconEditText.setFocusableInTouchMode(true);
					emojiconEditText.requestFocus();
					popup.showAtBottomPending();
					final InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					inputMethodManager.showSoftInput(emojiconEditText, InputMethodManager.SHOW_IMPLICIT);
					changeEmojiKeyboardIcon(emoji_btn, R.drawable.ic_action_keyboard);
				}
			}
			// If popup is showing, simply dismiss it to show the undelying text keyboard
			else {
				popup.dismiss();
			}
			break;
		case R.id.tv_sendComment: // 发送
			// The text is trimmed, so surrounding whitespace is never sent. Empty input only shows
			// a prompt toast.
			String s = emojiconEditText.getText().toString().trim();
			if (!StringUtils.isNull(s)) {
				new SendHelloTask(this, s, to_id).execute();
			} else {
				ToastUtils.show(this, "请输入内容");
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions from the refreshable list are offset by one, so position 1 maps to
		// messages[0].
		Message message = messages.get(position - 1);

		// Items addressed to the signed-in user are ignored. Otherwise to_id is kept, and only
		// type 5 also opens the keyboard.
		if (mStub.getUserDate().getId() == message.getTo_id()) {
			return;
		} else {
			to_id = message.getTo_id();
			switch (message.getType()) {
			case 5: // 打个招呼吧
				if (rl_tool.getVisibility() == View.GONE) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				}
				break;
			default:
				break;
			}

		}
	}

	private class GetMessageTask extends ProgressAsyncTask<ArrayList<Message>> {

		public GetMessageTask(Activity context) {
			super(context);
		}

		@Override
		public ArrayList<Message> onCall() throws Exception {
			return mStub.getTalkHistoryList(currentPage, userId);
		}

		@Override
		public void onSuccess(ArrayList<Message> newMessages) throws Exception {
			// A pull-down result replaces the list. An empty pull-up page steps the page back, so
			// if page 3 is empty currentPage returns to 2 and the next pull-up asks for 3 again.
			if (currentMode == PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH) {
				messages.clear();
			} else if (currentMode == PullToRefreshBase.Mode.PULL_UP_TO_REFRESH) {
				if (newMessages.size() < 1) {
					currentPage--;
				}
			}
			messages.addAll(newMessages);
			adapter.notifyDataSetChanged();
			pullToRefreshListView.onRefreshComplete();
			// The empty view shows only when the whole list is empty.
			if (messages.size() < 1) {
				tv_empty.setVisibility(View.VISIBLE);
			} else {
				
				tv_empty.setVisibility(View.GONE);
			}
		}

		@Override
		protected void onException(Exception e) throws RuntimeException {
			pullToRefreshListView.onRefreshComplete();
			// Only a failed pull-up rolls the page back; a failed pull-down leaves it at 1.
			if (currentMode == PullToRefreshBase.Mode.PULL_UP_TO_REFRESH) {
				currentPage--;
			}
			super.onException(e);
		}
	}

	private class SendHelloTask extends ProgressAsyncTask<Boolean> {

		private String content;
		private int user_id;

		public SendHelloTask(Activity context, String content, int user_id) {
			super(context);
			this.content = content;
			this.user_id = user_id;
		}

		@Override
		public Boolean onCall() throws Exception {
			return mStub.sendHenlloMsg(user_id, content);
		}

		@Override
		public void onSuccess(Boolean result) throws Exception {
			// On success the keyboard is hidden, the box is cleared and the list reloads from page
			// 1. A false result or an exception only shows the failure toast.
			if (result) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(emojiconEditText.getWindowToken(), 0);
				emojiconEditText.getText().clear();
				refreshTask();
			} else {
				ToastUtils.show(mContext, "发送失败");
			}
		}

		@Override
		protected void onException(Exception e) throws RuntimeException {
			super.onException(e);
			ToastUtils.show(mContext, "发送失败");
		}

	}
}

/*
 * Shows messages in a pull-to-refresh list that pages through getMessageList, and lets the user
 * greet someone through a text-and-emoji input bar. The first load and pull-down go through
 * refreshTask, and pull-up goes through loadMoreTask. Both run GetMessageTask, which reads
 * currentPage and currentMode when it runs and then replaces or extends the messages list the
 * adapter shows. Tapping a message opens a screen chosen by the message's type and stores its
 * to_id, which the send button later passes to SendHelloTask as the recipient. A layout listener
 * shows the input bar only while the soft keyboard takes up part of the window, and the emoji
 * popup opens and closes together with that keyboard.
 */
package com.dornezo.me;

import android.app.Activity;
import android.content.Intent;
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
import com.dornezo.utils.AppUtil;
import com.dornezo.utils.ProgressAsyncTask;
import com.dornezo.utils.StringUtils;
import com.dornezo.utils.ToastUtils;
import com.dornezo.web.WebViewActivity;
import com.dornezo.widget.MyActionBar;
import com.dornezo.yuege.PinbaoDetailActivity;
import com.dornezo.yuege.PinbaoManageActivity;

import github.ankushsachdeva.emojicon.EmojiconEditText;
import github.ankushsachdeva.emojicon.EmojiconGridView;
import github.ankushsachdeva.emojicon.EmojiconsPopup;
import github.ankushsachdeva.emojicon.emoji.Emojicon;

import java.util.ArrayList;

public class MessageCenterActivity extends BaseFragmentActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
	private PullToRefreshListView pullToRefreshListView;
	/**
	 * Which kind of load is in flight. refreshTask or loadMoreTask sets it before starting the
	 * task, and GetMessageTask reads it afterwards to choose between replacing the list and
	 * appending to it.
	 */
	private PullToRefreshBase.Mode currentMode;
	private MessageAdapter adapter;
	/**
	 * Backing list shared with the adapter. It is changed in place and then followed by
	 * notifyDataSetChanged; it is never reassigned, so the adapter keeps seeing the same list.
	 */
	private ArrayList<Message> messages;
	private RelativeLayout rl_tool;
	private View rootView;
	private EmojiconsPopup popup;
	private EmojiconEditText emojiconEditText;
	private ImageView emoji_btn;
	private TextView tv_sendComment;
	private IMugeServerStub mStub;
	/**
	 * Target id of the last tapped message. The send button uses it as the user to greet, so it is
	 * 0 until a message has been tapped.
	 */
	private int to_id;
	/**
	 * Page sent to getMessageList. Every reload resets it to 1 and pull-up increments it before the
	 * request, because onCall reads this field when it runs; a pull-up page that fails or comes back
	 * empty takes it back, so the next pull-up asks for that page again.
	 */
	private int currentPage = 1;

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_message_center);
	}

	@Override
	protected void initializeViews(Bundle savedInstanceState) {
		rootView = findViewById(R.id.root_view);
		rl_tool = (RelativeLayout) findViewById(R.id.rl_tool);
		rl_tool.setOnClickListener(this);
		emojiconEditText = (EmojiconEditText) findViewById(R.id.emojicon_edit_text);
		tv_sendComment = (TextView) findViewById(R.id.tv_sendComment);
		tv_sendComment.setOnClickListener(this);
		emoji_btn = (ImageView) findViewById(R.id.emoji_btn);
		emoji_btn.setOnClickListener(this);

		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pullToRefreshListview);
		// BOTH allows pull-down and pull-up, and the listener below tells them apart by the mode
		// the gesture ended in.
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH) {
					currentPage = 1;
					refreshTask();
				} else if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_UP_TO_REFRESH) {
					currentPage++;
					loadMoreTask();
				}
			}
		});
		messages = new ArrayList<Message>();
		adapter = new MessageAdapter(mContext, messages);
		pullToRefreshListView.setAdapter(adapter);
		pullToRefreshListView.setOnItemClickListener(this);
	}

	@Override
	protected void initializeData() {

	}

	@Override
	protected void initActionbar() {
		MyActionBar ab = new MyActionBar(this);
		ab.configActionBar("消息中心", "清空", -1);
		ab.setLeftEnable(true);
		// The right-hand action clears every message on the server through ClearMessageTask, which
		// reloads the list if the clear succeeds.
		ab.setRightClickListenner(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new ClearMessageTask(MessageCenterActivity.this).execute();
			}
		});
		RelativeLayout actionbar = (RelativeLayout) findViewById(R.id.rl_actionbar);
		actionbar.addView(ab);
	}

	@Override
	protected void init() {
		mStub = MugeServerImpl.getInstance(this);
		initEmoji();
		rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				// When the window resizes for the keyboard, the window's root view is taller than
				// this layout by the keyboard's height. For example, 1920 - 1200 = 720 counts as
				// open, while a gap of 100 pixels or less counts as closed.
				int heightDiff = rootView.getRootView().getHeight() - rootView.getHeight();
				if (heightDiff > 100) {
					rl_tool.setVisibility(View.VISIBLE);
					// While the keyboard is open, focus the input and put the caret after the last
					// character so typing continues at the end.
					emojiconEditText.requestFocus();
					emojiconEditText.setSelection(emojiconEditText.getText().toString().length());

				} else {
					rl_tool.setVisibility(View.GONE);
				}
			}
		});
		// Sends messageIconState false to receivers of this action as soon as the screen starts,
		// before the list has loaded.
		Intent intent = new Intent("com.dornezo_broadcast_action_have_unread_message");
		intent.putExtra("messageIconState", false);
		sendBroadcast(intent);
		refreshTask();
	}

	private void refreshTask() {
		// Reload from page 1. The pull-down mode makes onSuccess clear the list before adding the
		// result.
		currentMode = PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH;
		currentPage = 1;
		new GetMessageTask(this).execute();
	}

	private void loadMoreTask() {
		// Leaves currentPage as the pull-up listener already set it, so the request asks for the
		// page after the last one loaded.
		currentMode = PullToRefreshBase.Mode.PULL_UP_TO_REFRESH;
		new GetMessageTask(this).execute();
	}

	private class GetMessageTask extends ProgressAsyncTask<ArrayList<Message>> {

		public GetMessageTask(Activity context) {
			super(context);
		}

		@Override
		public ArrayList<Message> onCall() throws Exception {
			return mStub.getMessageList(currentPage);
		}

		@Override
		public void onSuccess(ArrayList<Message> newMessages) throws Exception {
			// A reload replaces the list, and a pull-up appends to it.
			if (currentMode == PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH) {
				messages.clear();
			} else if (currentMode == PullToRefreshBase.Mode.PULL_UP_TO_REFRESH) {
				if (newMessages.size() < 1) {
					currentPage--;
				}
			}

			messages.addAll(newMessages);
			adapter.notifyDataSetChanged();
			// Ends the pull indicator on success. onException does the same, so both outcomes end
			// it.
			pullToRefreshListView.onRefreshComplete();
			// An empty result shows the toast after both reloads and pull-ups.
			if(newMessages.size() < 1){
				ToastUtils.show(context, "没有消息了哦");
			}
		}

		@Override
		protected void onException(Exception e) throws RuntimeException {
			pullToRefreshListView.onRefreshComplete();
			if (currentMode == PullToRefreshBase.Mode.PULL_UP_TO_REFRESH) {
				currentPage--;
			}
			// The page rollback and the indicator reset run first, and then the exception goes to
			// ProgressAsyncTask's own handling.
			super.onException(e);
		}
	}

	private class ClearMessageTask extends ProgressAsyncTask<Boolean> {

		public ClearMessageTask(Activity context) {
			super(context);
		}

		@Override
		public Boolean onCall() throws Exception {
			return mStub.clearMessage();
		}

		@Override
		public void onSuccess(Boolean result) throws Exception {
			// After a successful clear, reload page 1 so the list matches the server. On false,
			// the list is left as it was.
			if (result) {
				ToastUtils.show(mContext, "已清空所有消息");
				refreshTask();
			} else {
				ToastUtils.show(mContext, "清空消息失败");
			}
			// Ends any pull indicator that was still running when the clear started.
			pullToRefreshListView.onRefreshComplete();
		}

		@Override
		protected void onException(Exception e) throws RuntimeException {
			pullToRefreshListView.onRefreshComplete();
			super.onException(e);
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions include the pull-to-refresh header row, so tapped position 1 maps to
		// messages[0].
		Message message = messages.get(position - 1);
		// Stored in the field because the send button reads it later as the greeting recipient.
		to_id = message.getTo_id();
		// The message type picks the screen. Types 1 and 3 pass to_id to a createIntent factory, 2
		// passes it as publishId, 4 opens the message's to_url in a web view, and 5 opens the
		// keyboard for a reply.
		switch (message.getType()) {
		case 1:
			startActivity(PinbaoDetailActivity.createIntent(mContext, to_id));
			break;
		case 2:// 有人报名了拼图
			Bundle bundle2 = new Bundle();
			bundle2.putInt("publishId", to_id);
			AppUtil.openActivity(mContext, PinbaoManageActivity.class, bundle2);
			break;
		case 3:// 有人跟你打招呼了
			startActivity(OtherPersonIndexAct.createIntent(this, to_id));
			break;
		case 4: // 运营活动
			Bundle bundle = new Bundle();
			bundle.putString("url", message.getTo_url());
			bundle.putString("title", "活动详情");
			AppUtil.openActivity(mContext, WebViewActivity.class, bundle);
			break;
		case 5:
			// The keyboard is toggled only while the input bar is hidden, because toggling an open
			// keyboard would close it. Once the keyboard shows, the layout listener makes the bar
			// visible.
			if (rl_tool.getVisibility() == View.GONE) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}

			break;

		default:
			break;
		}
	}

	/**
	 * Builds the emoji popup on rootView and connects it to the edit text: inserting at the
	 * selection, emulating delete, closing with the keyboard, and restoring the smiley icon when
	 * it closes.
	 */
	private void initEmoji() {
		// Give the topmost view of your activity layout hierarchy. This will be
		// used to measure soft keyboard height
		popup = new EmojiconsPopup(rootView, this);

		// Will automatically set size according to the soft keyboard size
		popup.setSizeForSoftKeyboard();

		// If the emoji popup is dismissed, change emojiButton to smiley icon
		popup.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				changeEmojiKeyboardIcon(emoji_btn, R.drawable.smiley);
			}
		});

		// If the text keyboard closes, also dismiss the emoji popup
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

				// The selection ends can be reversed when text is selected backwards, so min and
				// max give the range to replace. For example, start 5 and end 2 replace characters
				// 2 to 5, and a caret at 4 inserts at 4. A negative start means there is no
				// cursor, so the emoji is appended.
				int start = emojiconEditText.getSelectionStart();
				int end = emojiconEditText.getSelectionEnd();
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
				// A single ACTION_DOWN event with KEYCODE_DEL, which the edit text handles like
				// the delete key by removing the character before the caret or the selected text.
				KeyEvent event = new KeyEvent(0, 0, 0, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0, KeyEvent.KEYCODE_ENDCALL);
				emojiconEditText.dispatchKeyEvent(event);
			}
		});
	}

	/**
	 * Will change button image of your choice. This will be triggered when
	 * emoji keyboard is shown or closed
	 *
	 * @param iconToBeChanged
	 *            ImageView to change icon of
	 * @param drawableResourceId
	 *            drawable resource id of new icon
	 */
	private void changeEmojiKeyboardIcon(ImageView iconToBeChanged, int drawableResourceId) {
		iconToBeChanged.setImageResource(drawableResourceId);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// If not logged in, opens the login screen. Otherwise the keyboard is toggled only while
		// the input bar is hidden, the same as for type 5 messages.
		case R.id.rl_hello:
			if (!mStub.isLogined()) {
				startActivity(LoginActivity.createIntent(this));
			} else {
				if (rl_tool.getVisibility() == View.GONE) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
					imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
			break;
		case R.id.emoji_btn:
			if (!popup.isShowing()) {
				// If keyboard is visible, simply show the emoji popup
				if (popup.isKeyBoardOpen()) {
					popup.showAtBottom();
					// The button shows the keyboard icon while the popup is up, and the dismiss
					// listener in initEmoji puts the smiley back.
					changeEmojiKeyboardIcon(emoji_btn, R.drawable.ic_action_keyboard);
				}
				// else, open the text keyboard first and immediately after that
				// show the emoji popup
				else {
					emojiconEditText.setFocusableInTouchMode(true);
					emojiconEditText.requestFocus();
					popup.showAtBottomPending();
					final InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
					inputMethodManager.showSoftInput(emojiconEditText, InputMethodManager.SHOW_IMPLICIT);
					changeEmojiKeyboardIcon(emoji_btn, R.drawable.ic_action_keyboard);
				}
			}

			// If popup is showing, simply dismiss it to show the undelying
			// text keyboard
			else {
				popup.dismiss();
			}
			break;
		case R.id.tv_sendComment:
			// The text is trimmed before the StringUtils.isNull check, so input of only spaces is
			// checked as empty text.
			String content = emojiconEditText.getText().toString().trim();
			if (StringUtils.isNull(content)) {
				ToastUtils.show(this, "请输入内容");
			} else {
				new SendHelloTask(this, content, to_id).execute();
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Sends one greeting. The content and recipient are copied into the task when it is created,
	 * so later edits or taps do not change what this request sends.
	 */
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
			if (result) {
				// On success the keyboard is hidden, which lets the layout listener hide the input
				// bar, and the text is cleared so the next greeting starts from empty input.
				InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(emojiconEditText.getWindowToken(), 0);
				emojiconEditText.getText().clear();
				ToastUtils.show(mContext, "你向TA打了个招呼");
			} else {
				ToastUtils.show(mContext, "发送失败");
			}
		}

		@Override
		protected void onException(Exception e) throws RuntimeException {
			// Base handling runs first, then the same failure toast as a false result.
			super.onException(e);
			ToastUtils.show(mContext, "发送失败");
		}

	}
}

/*
 * Shows another user's profile page for the int id passed in the "user_id" extra, and lets the
 * viewer follow or unfollow that user, open related screens and send them a greeting with emoji
 * input. initializeData reads the id, and init then builds the emoji popup, adds a layout listener
 * that swaps the input row with the bottom bar, and starts GetUserInfoTask. init relies on the
 * views and user_id being set before it runs. The task's callback fills the views, stores userInfo
 * and puts the follow state on rl_attention's tag. Click handlers that need that data do nothing
 * until userInfo is set, and the follow and unfollow tasks rewrite the label and the tag so the
 * next click goes the other way.
 */
package com.dornezo.me;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fedorvlasov.lazylist.ImageLoader;
import com.dornezo.R;
import com.dornezo.account.LoginActivity;
import com.dornezo.account.entity.LoginBackUserInfo;
import com.dornezo.main.BaseFragmentActivity;
import com.dornezo.server.module.IMugeServerStub;
import com.dornezo.server.moduleImpl.MugeServerImpl;
import com.dornezo.utils.AppUtil;
import com.dornezo.utils.LevelUtil;
import com.dornezo.utils.ProgressAsyncTask;
import com.dornezo.utils.RoundImageUtil;
import com.dornezo.utils.SexUtil;
import com.dornezo.utils.StringUtils;
import com.dornezo.utils.TextDrawableUtils;
import com.dornezo.utils.ToastUtils;

import github.ankushsachdeva.emojicon.EmojiconEditText;
import github.ankushsachdeva.emojicon.EmojiconGridView;
import github.ankushsachdeva.emojicon.EmojiconsPopup;
import github.ankushsachdeva.emojicon.emoji.Emojicon;

/**
 * 个人介绍页面
 */
public class OtherPersonIndexAct extends BaseFragmentActivity implements View.OnClickListener {
	private ImageView back;
	private ImageView mePhoto;
	private TextView tvName;
	private TextView tvLevel;
	private ImageView ivSex;
	private TextView meAttention;// 关注和粉丝
	private View isVip;
	private IMugeServerStub mStub;
	/**
	 * Holds 0 when the activity was started without the "user_id" extra.
	 */
	private int user_id;
	private RelativeLayout rl_my_production;
	private RelativeLayout rl_my_pinbao;
	private RelativeLayout rl_hello;
	private RelativeLayout rl_attention;
	private TextView attention;
	private TextView hello;
	/**
	 * Stays null until GetUserInfoTask reports back, which is why onClick checks it before using
	 * it.
	 */
	private LoginBackUserInfo userInfo;

	private EmojiconsPopup popup;
	private View rootView;
	private RelativeLayout rl_tool;
	private EmojiconEditText emojiconEditText;
	private ImageView emoji_btn;
	private TextView tv_sendComment;
	private LinearLayout ll_bottom;
	private ImageView iv_talk_history;
	
	/**
	 * The extra key here must match the one read in initializeData, or the page loads user 0.
	 */
	public static Intent createIntent(Context context, int userId) {
		Intent intent = new Intent(context, OtherPersonIndexAct.class);
		intent.putExtra("user_id", userId);
		return intent;
	}

	@Override
	protected void setContentView() {
		this.setContentView(R.layout.act_other_person_index);
	}

	@Override
	protected void initializeViews(Bundle savedInstanceState) {
		back = (ImageView) findViewById(R.id.back);
		mePhoto = (ImageView) findViewById(R.id.me_photo);
		mePhoto.setOnClickListener(this);
		iv_talk_history = (ImageView) findViewById(R.id.iv_talk_history);
		iv_talk_history.setOnClickListener(this);
		tvName = (TextView) findViewById(R.id.me_username);
		tvLevel = (TextView) findViewById(R.id.me_level);
		ivSex = (ImageView) findViewById(R.id.iv_sex);
		meAttention = (TextView) findViewById(R.id.me_attention);
		isVip = findViewById(R.id.me_isVip);
		rl_my_production = (RelativeLayout) findViewById(R.id.rl_my_production);
		rl_my_pinbao = (RelativeLayout) findViewById(R.id.rl_my_pinbao);
		rl_my_pinbao.setOnClickListener(this);
		rl_my_production.setOnClickListener(this);

		back.setOnClickListener(this);
		ll_bottom = (LinearLayout) findViewById(R.id.ll_bottom);
		attention = (TextView) findViewById(R.id.attention);
		hello = (TextView) findViewById(R.id.hello);

		rl_attention = (RelativeLayout) findViewById(R.id.rl_attention);
		rl_attention.setOnClickListener(this);
		rl_hello = (RelativeLayout) findViewById(R.id.rl_hello);
		rl_hello.setOnClickListener(this);
		rootView = findViewById(R.id.root_view);

		rl_tool = (RelativeLayout) findViewById(R.id.rl_tool);
		rl_tool.setOnClickListener(this);
		emojiconEditText = (EmojiconEditText) findViewById(R.id.emojicon_edit_text);
		tv_sendComment = (TextView) findViewById(R.id.tv_sendComment);
		tv_sendComment.setOnClickListener(this);
		emoji_btn = (ImageView) findViewById(R.id.emoji_btn);
		emoji_btn.setOnClickListener(this);
	}

	@Override
	protected void initializeData() {
		user_id = getIntent().getIntExtra("user_id", 0);
	}

	@Override
	protected void initActionbar() {

	}

	@Override
	protected void init() {
		initEmoji();
		rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// The difference between the window's root height and this layout's height is read
				// as the on-screen keyboard height in pixels. For example, with a 1920 root and
				// root_view shrunk to 1100, the difference is 820, which is above 100, so the
				// keyboard counts as open: the input row is shown and the bottom bar hidden.
				int heightDiff = rootView.getRootView().getHeight() - rootView.getHeight();
				if (heightDiff > 100) {
					rl_tool.setVisibility(View.VISIBLE);
					ll_bottom.setVisibility(View.GONE);
					emojiconEditText.requestFocus();
					// Puts the cursor at the end of any text already typed, so new input is
					// appended.
					emojiconEditText.setSelection(emojiconEditText.getText().toString().length());
				} else {
					rl_tool.setVisibility(View.GONE);
					ll_bottom.setVisibility(View.VISIBLE);
				}
			}
		});
		mStub = MugeServerImpl.getInstance(OtherPersonIndexAct.this);
		GetUserInfoTask task = new GetUserInfoTask(OtherPersonIndexAct.this, user_id, new GetUserInfoTask.OnTaskFinishListener() {
			@Override
			public void onTaskFinish(LoginBackUserInfo result) {
				userInfo = result;
				// The hint names the profile owner so the input row reads as a reply to them.
				emojiconEditText.setHint("回复" + userInfo.getNickname() + "...");
				tvName.setText(result.getNickname());
				tvLevel.setText("LV " + result.getLevel());
				LevelUtil.setLevelBack(tvLevel, result.getLevel());
				SexUtil.setSexIcon(result.getSex(), ivSex);
				// Negative counts are clamped to 0 and written back into the result before the
				// "fans | follows" line is built.
				if (result.getFansCount() < 0) {
					result.setFansCount(0);
				}
				if (result.getConcernCount() < 0) {
					result.setConcernCount(0);
				}
				meAttention.setText("粉丝:" + result.getFansCount() + " | " + "关注:" + result.getConcernCount());
				if (result.isVip()) {
					isVip.setVisibility(View.VISIBLE);
				} else {
					isVip.setVisibility(View.GONE);
				}
				if (result.isFollow()) {
					attention.setText("取消关注");
					TextDrawableUtils.setTextDrawableLeft(mContext, getResources().getDrawable(R.drawable.cacncle_attention), attention);
				} else {
					attention.setText("关注TA");
					TextDrawableUtils.setTextDrawableLeft(mContext, getResources().getDrawable(R.drawable.icon_attention), attention);
				}
				// The tag stores the follow state as a Boolean. onClick reads it to choose between
				// following and unfollowing, and the follow tasks overwrite it.
				rl_attention.setTag(result.isFollow());
				ImageLoader.getInstance(OtherPersonIndexAct.this).displayImage(result.getHeadUrl(), mePhoto,
						RoundImageUtil.getHeadPicDecorator(mContext));
			}
		});
		task.execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.iv_talk_history:
			Bundle historyBundle = new Bundle();
			historyBundle.putInt("userId", user_id);
			AppUtil.openActivity(mContext, TalkHistoryActivity.class, historyBundle);
			break;
		case R.id.me_photo:
			// Nothing to show until the user info has loaded.
			if (userInfo == null) {
				break;
			}
			Bundle bundle = new Bundle();
			bundle.putString("imgUrl", userInfo.getHeadUrl());
			AppUtil.openActivity(mContext, ScaleImageActivity.class, bundle);
			break;
		case R.id.rl_my_pinbao:
			startActivity(MyPinbaoHistoryAct.createIntent(this, user_id));
			break;
		case R.id.rl_my_production:
			startActivity(new Intent(OtherPersonIndexAct.this, MyAttentionActivity.class));
			break;
		case R.id.rl_attention:
			// The follow state is known, and the tag set, only once the user info has loaded.
			if (userInfo == null) {
				break;
			}
			// Unboxing is safe here because the tag is set in the same callback that sets
			// userInfo, and userInfo was checked above.
			boolean hasAttention = (Boolean) v.getTag();
			if (!hasAttention) {
				new FollowDarenTask(this).execute();
			} else {
				new cancleFollowDarenTask(this).execute();
			}
			break;
		case R.id.rl_hello:
			// A greeting needs a login, so a guest is sent to the login screen instead.
			if (!mStub.isLogined()) {
				startActivity(LoginActivity.createIntent(this));
			} else {
				// The keyboard is toggled only while the input row is hidden. Opening the keyboard
				// then makes the layout listener show the row and focus the text field.
				if (rl_tool.getVisibility() == View.GONE) {
					((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(
							0, InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
			break;
		case R.id.emoji_btn:
			if (!popup.isShowing()) {

				// If keyboard is visiable, simply show the emoji popup
				if (popup.isKeyBoardOpen()) {
					popup.showAtBottom();
					changeEmojiKeyboardIcon(emoji_btn, R.drawable.ic_action_keyboard);
				}

				// else, open the text keyboard first and immediately after that
				// show the emoji popup
				else {
					emojiconEditText.setFocusableInTouchMode(true);
					emojiconEditText.requestFocus();
					popup.showAtBottomPending();
					final InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					inputMethodManager.showSoftInput(emojiconEditText, InputMethodManager.SHOW_IMPLICIT);
					changeEmojiKeyboardIcon(emoji_btn, R.drawable.ic_action_keyboard);
				}
			}

			// If popup is showing, simply dismiss it to show the undelying text
			// keyboard
			else {
				popup.dismiss();
			}
			break;
		case R.id.tv_sendComment:
			// Trimmed so that surrounding spaces are not sent and a blank entry gets the prompt
			// toast instead of a request.
			String newText = emojiconEditText.getText().toString().trim();
			if (!StringUtils.isNull(newText)) {
				new SendHelloTask(this, newText).execute();
			} else {
				ToastUtils.show(this, "请输入评论内容");
			}
			break;
		}
	}

	private void initEmoji() {
		// The popup is anchored to the root view and sized to the soft keyboard, so it takes the
		// keyboard's place on screen.
		popup = new EmojiconsPopup(rootView, OtherPersonIndexAct.this);
		popup.setSizeForSoftKeyboard();
		popup.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				// Any dismissal puts back the smiley icon, undoing the keyboard icon set when the
				// popup was shown.
				changeEmojiKeyboardIcon(emoji_btn, R.drawable.smiley);
			}
		});

		popup.setOnSoftKeyboardOpenCloseListener(new EmojiconsPopup.OnSoftKeyboardOpenCloseListener() {

			@Override
			public void onKeyboardOpen(int keyBoardHeight) {

			}

			@Override
			public void onKeyboardClose() {
				// The popup occupies the keyboard's space, so it is closed whenever the keyboard
				// closes.
				if (popup.isShowing())
					popup.dismiss();
			}
		});

		popup.setOnEmojiconClickedListener(new EmojiconGridView.OnEmojiconClickedListener() {
			@Override
			public void onEmojiconClicked(Emojicon emojicon) {
				if (emojiconEditText == null || emojicon == null) {
					return;
				}

				// A negative start means the field has no cursor, so the emoji is appended.
				// Otherwise it replaces the selection. min and max allow for a backwards
				// selection, e.g. start 5 and end 2 replace the range 2 to 5.
				int start = emojiconEditText.getSelectionStart();
				int end = emojiconEditText.getSelectionEnd();
				if (start < 0) {
					emojiconEditText.append(emojicon.getEmoji());
				} else {
					emojiconEditText.getText().replace(Math.min(start, end), Math.max(start, end), emojicon.getEmoji(), 0,
							emojicon.getEmoji().length());
				}
			}
		});

		popup.setOnEmojiconBackspaceClickedListener(new EmojiconsPopup.OnEmojiconBackspaceClickedListener() {
			@Override
			public void onEmojiconBackspaceClicked(View v) {
				// Sends a synthetic DEL key to the field so the backspace button deletes the same
				// way a keyboard backspace would.
				KeyEvent event = new KeyEvent(0, 0, 0, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0, KeyEvent.KEYCODE_ENDCALL);
				emojiconEditText.dispatchKeyEvent(event);
			}
		});

	}

	private void changeEmojiKeyboardIcon(ImageView iconToBeChanged, int drawableResourceId) {
		iconToBeChanged.setImageResource(drawableResourceId);
	}

	/**
	 * Posts the greeting text to user_id. onCall makes the server call and onSuccess receives its
	 * Boolean result.
	 */
	private class SendHelloTask extends ProgressAsyncTask<Boolean> {
		private String content;

		public SendHelloTask(Activity context, String content) {
			super(context);
			this.content = content;
		}

		@Override
		public Boolean onCall() throws Exception {
			return mStub.sendHenlloMsg(user_id, content);
		}

		@Override
		public void onSuccess(Boolean t) throws Exception {
			if (t) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				// Hiding the keyboard makes the layout listener collapse the input row. The text
				// is then cleared so the next greeting starts empty.
				imm.hideSoftInputFromWindow(emojiconEditText.getWindowToken(), 0);
				emojiconEditText.getText().clear();
				ToastUtils.show(mContext, "你向TA打了个招呼");
			} else {
				ToastUtils.show(mContext, "发送失败");
			}
		}

		@Override
		protected void onException(Exception e) throws RuntimeException {
			super.onException(e);
			// An exception is reported with the same failure toast as a false result, after the
			// base handling.
			ToastUtils.show(mContext, "发送失败");
		}
	}

	/**
	 * Follows user_id, which is sent as a string. On success it sets the label to the unfollow
	 * text and the tag to true, so the next click on rl_attention runs cancleFollowDarenTask.
	 */
	public class FollowDarenTask extends ProgressAsyncTask<Boolean> {

		private Activity context;

		public FollowDarenTask(Activity context) {
			super(context);
			this.context = context;
		}

		@Override
		public Boolean onCall() throws Exception {
			return mStub.followDaren(user_id + "");
		}

		@Override
		public void onSuccess(Boolean result) throws Exception {
			if (result) {
				ToastUtils.show(context, "关注成功");
				attention.setText("取消关注");
				rl_attention.setTag(true);
				TextDrawableUtils.setTextDrawableLeft(context, getResources().getDrawable(R.drawable.cacncle_attention), attention);
			} else {
				ToastUtils.show(context, "关注失败");
			}
		}

		@Override
		protected void onException(Exception e) throws RuntimeException {
			// Only the base handling runs, so a failed follow shows no toast of its own here.
			super.onException(e);
		}

	}

	public class cancleFollowDarenTask extends ProgressAsyncTask<Boolean> {

		private Activity context;
		/**
		 * Shadows the activity's mStub with its own instance, taken from
		 * MugeServerImpl.getInstance with this task's context.
		 */
		private IMugeServerStub mStub;

		public cancleFollowDarenTask(Activity context) {
			super(context);
			this.context = context;
			this.mStub = MugeServerImpl.getInstance(context);
		}

		@Override
		public Boolean onCall() throws Exception {

			// The id goes to the server as an int here, while the follow call sends it as a
			// string.
			return mStub.cancleFollowDaren(user_id);
		}

		@Override
		public void onSuccess(Boolean result) throws Exception {
			if (result) {
				ToastUtils.show(context, "取消关注成功");
				attention.setText("关注TA");
				// Resetting the tag to false makes the next click on rl_attention start
				// FollowDarenTask again.
				rl_attention.setTag(false);
				TextDrawableUtils.setTextDrawableLeft(context, getResources().getDrawable(R.drawable.icon_attention), attention);
			} else {
				ToastUtils.show(context, "取消关注失败");
			}
		}

		@Override
		protected void onException(Exception e) throws RuntimeException {
			// As with following, only the base handling runs on an exception, with no failure
			// toast.
			super.onException(e);
		}
	}
}

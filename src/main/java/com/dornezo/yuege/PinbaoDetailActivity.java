/*
 * Shows one pinbao (a shared-room booking) with the creator's profile, photos, viewers and a paged
 * comment list, and lets the user comment, apply to join or manage their own pinbao. The detail is
 * fetched once in init, and setHead then fills the list header and the join button. Comments are
 * reloaded from page 0 on every onResume and appended page by page as the list scrolls, with
 * isLoading, isRefresh, pageNo and pageCount shared between the scroll listener, refresh and
 * GetRecommentTask. A global layout listener treats a shrunken root view as an open soft keyboard
 * and swaps the join button for the comment toolbar.
 */
package com.dornezo.yuege;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dornezo.R;
import com.dornezo.account.LoginActivity;
import com.dornezo.main.BaseFragmentActivity;
import com.dornezo.main.PageItemResult;
import com.dornezo.map.MapActivity;
import com.dornezo.map.MapUtils;
import com.dornezo.me.ScaleImageActivity;
import com.dornezo.server.module.IMugeServerStub;
import com.dornezo.server.moduleImpl.MugeServerImpl;
import com.dornezo.utils.AppUtil;
import com.dornezo.utils.LevelUtil;
import com.dornezo.utils.ProgressAsyncTask;
import com.dornezo.utils.StringUtils;
import com.dornezo.utils.TextDrawableUtils;
import com.dornezo.utils.ToastUtils;
import com.dornezo.widget.AvatarImageView;
import com.dornezo.widget.CustomDialog;
import com.dornezo.widget.MyActionBar;
import com.dornezo.widget.NewGallery;
import com.dornezo.yuege.entity.LookUserInfo;
import com.dornezo.yuege.entity.PinbaoDetail;
import com.dornezo.yuege.entity.PinbaoUserInfo;
import com.dornezo.yuege.entity.RecommendEntity;

import github.ankushsachdeva.emojicon.EmojiconEditText;
import github.ankushsachdeva.emojicon.EmojiconGridView;
import github.ankushsachdeva.emojicon.EmojiconsPopup;
import github.ankushsachdeva.emojicon.emoji.Emojicon;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * 拼包 详情
 */
public class PinbaoDetailActivity extends BaseFragmentActivity implements View.OnClickListener,AdapterView.OnItemClickListener{
	/**
	 * Anchor for the emoji popup and the view whose height is compared with the window root to
	 * detect the soft keyboard.
	 */
	private View rootView;
	private Button btn_tojoin;//加入拼包
	/**
	 * Backing list shared with mAdapter; refresh clears it on the next successful load, and
	 * load-more appends to it.
	 */
	private List<RecommendEntity> dateList;
	private ListView listview;
	private View head;
	private View loadMoreView;
	private IMugeServerStub mStub;
	private RecommendAdapter mAdapter;
	private RelativeLayout rl_tool;
	private EmojiconEditText emojiconEditText;
	private TextView tv_sendComment;
	private ImageView emoji_btn;
	private EmojiconsPopup popup;
	
	/**
	 * Adapter position of the last visible row, with the header row counted as position 0.
	 */
	private int lastItem;
	/**
	 * Set before each comment request and cleared on success or failure, so scrolling cannot start
	 * a second request while one is pending.
	 */
	private boolean isLoading;
	private boolean isRefresh;
	boolean isfirstLoadMore;
	/**
	 * Both values are overwritten by the server's paging data after every successful load;
	 * load-more stops once pageNo reaches pageCount.
	 */
	private int pageNo = 1;
	private int pageCount = 10;
	
	private AvatarImageView headImg;//头像
	private ImageView sex;//性别
	private TextView level;//等级
	private TextView jion_count;//加入人数
	private TextView nickname;//昵称
	private TextView payType;//付款方式
	private TextView content;//备注
	private TextView address;//地址
	private TextView date;//时间
	private View isVip;
	
	private TextView tv_add_comment;//我来评论
	private TextView tv_comment_count;
	/**
	 * Null until getPinbaoDetails succeeds; the click handlers for join, map, phone and image read
	 * it without a null check.
	 */
	private PinbaoDetail pinbao;
	private TextView distance;//距你XXKM
	private LinearLayout lookUserRecy;//看过的用户
	private FinalBitmap finalBitmap;
	private NewGallery  gallery;
	/**
	 * One dot per gallery image, filled only when there is more than one image.
	 */
	private List<ImageView> pointList;
	private LinearLayout  point_container;
	private GalleryAdapter galleryAdapter;
	private TextView pay_type_sex;//AA 仅男生
	/**
	 * Pinbao id from the "id" extra; it selects the detail, the comment list and the management
	 * screen.
	 */
	private int id;//订单id
	/**
	 * The activity registers itself as this dialog's confirm and cancel listener, so its buttons
	 * arrive in onClick as tv_comfirn and tv_cancel.
	 */
	private CustomDialog customJoinPinbaoDialog;
	private TextView phone_ktv;
	private TextView tvLookCount;//看过的数量
	/**
	 * 跳转intent
	 * @param context
	 * @param id 订单id
	 * @return
	 */
	public static Intent createIntent(Context context, int id) {
		Intent i = new Intent(context, PinbaoDetailActivity.class);
		i.putExtra("id", id);
		return i;
	}
	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_pinbao_detail);
	}
	@Override
	protected void onResume() {
		super.onResume();
		refresh();
	}
	@Override
	protected void initializeViews(Bundle savedInstanceState) {
		customJoinPinbaoDialog = new CustomDialog(mContext, "确定赴约吗？在对方同意你的申请后，可以看到对方的手机号码");
		btn_tojoin = (Button) findViewById(R.id.btn_tojoin);
		btn_tojoin.setOnClickListener(this);
		rootView = findViewById(R.id.root_view);
		listview = (ListView) findViewById(R.id.listview);
		rl_tool = (RelativeLayout) findViewById(R.id.rl_tool);
		rl_tool.setOnClickListener(this);
		emojiconEditText = (EmojiconEditText) findViewById(R.id.emojicon_edit_text);
		tv_sendComment = (TextView) findViewById(R.id.tv_sendComment);
		tv_sendComment.setOnClickListener(this);
		emoji_btn = (ImageView) findViewById(R.id.emoji_btn);
		emoji_btn.setOnClickListener(this);
		head = initHeadView();
		loadMoreView = LayoutInflater.from(this).inflate(R.layout.load_more_footer, null);
		listview.addHeaderView(head);
		listview.addFooterView(loadMoreView);
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Because the header takes position 0, comments occupy positions 1 to n; with 10
				// comments, settling on lastItem 9 or more asks for the next page.
				if (lastItem>=dateList.size()-1 && scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					onloadMore();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Example: firstVisibleItem 3 and visibleItemCount 5 give lastItem 7.
				lastItem = firstVisibleItem + visibleItemCount - 1;
			}
		});
	}

	/**
	 * Increments pageNo before loadDate, because GetRecommentTask reads the pageNo field when it
	 * runs; the server's reply then replaces it.
	 */
	protected void onloadMore() {
		if (!isLoading) {
			// pageCount starts at 10 and only holds the real total after the first response.
			if (pageNo >=pageCount) {
				if (dateList.size()>0&&isfirstLoadMore) {
					ToastUtils.show(this, R.string.no_more_date);
				}
			}else {
				isfirstLoadMore=false;
				isLoading = true;
				pageNo++;
				loadDate();
			}
		}
	}

	@Override
	protected void initializeData() {
		// Falls back to 0 when the extra is missing.
		id = getIntent().getIntExtra("id", 0);
	}

	@Override
	protected void initActionbar() {
		MyActionBar actionBar = new MyActionBar(this);
		actionBar.configActionBar("详情", null, -1);
		actionBar.setLeftEnable(true);
		RelativeLayout actionbar = (RelativeLayout) findViewById(R.id.rl_actionbar);
		actionbar.addView(actionBar);
	}

	@Override
	protected void init() {
		finalBitmap=FinalBitmap.create(mContext);
		mStub = MugeServerImpl.getInstance(this);
		dateList = new ArrayList<RecommendEntity>();
		mAdapter = new RecommendAdapter(this, dateList);
		listview.setAdapter(mAdapter);
		
		initEmoji();
		// Fetched without a progress dialog; setHead only runs if the result is non-null.
		new getPinbaoDetails(this,false).execute();
		
		// 根布局高度差大于100时视为软键盘弹出
		rootView.getViewTreeObserver().addOnGlobalLayoutListener( new ViewTreeObserver.OnGlobalLayoutListener(){
			@Override
	        public void onGlobalLayout() {     
	            // The window root keeps its full height while the content shrinks under the
	            // keyboard; for example 1920 minus 1100 gives 820, above the 100-pixel threshold,
	            // so the keyboard counts as open.
	            int heightDiff = rootView.getRootView().getHeight()-rootView.getHeight();               
	            if (heightDiff > 100) { 
	            	// Read before rl_tool is made visible, so it is true only on the first layout
	            	// pass after the keyboard appears.
	            	boolean opening = rl_tool.getVisibility() != View.VISIBLE;
	            	rl_tool.setVisibility(View.VISIBLE);
	            	// The join button stays hidden while typing; setJoinBtnVisitility restores it
	            	// from pinbao's state when the keyboard closes, and keeps it gone while pinbao
	            	// is null.
	            	btn_tojoin.setVisibility(View.GONE);
	            	emojiconEditText.requestFocus();
	            	// When the keyboard opens, puts the caret at the end of any text already typed,
	            	// so reopening the keyboard continues the draft.
	            	if (opening)
	            		emojiconEditText.setSelection(emojiconEditText.getText().toString().length());
	            }else{
	            	rl_tool.setVisibility(View.GONE);
	            	// Runs on every layout pass without the keyboard, re-applying the button state
	            	// each time.
	            	setJoinBtnVisitility();
	            }
			}
		});
	}
	
	private void initEmoji() {
		popup = new EmojiconsPopup(rootView, this);
		// Gives the popup the soft keyboard's height so it can cover the keyboard area.
		popup.setSizeForSoftKeyboard();
		popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				changeEmojiKeyboardIcon(emoji_btn, R.drawable.smiley);
			}
		});
		popup.setOnSoftKeyboardOpenCloseListener(new EmojiconsPopup.OnSoftKeyboardOpenCloseListener() {
			
			@Override
			public void onKeyboardOpen(final int keyBoardHeight) {
				
			}

			@Override
			public void onKeyboardClose() {
				// Closing the keyboard also closes the emoji panel, whose dismiss listener
				// switches the icon back to the smiley.
				if(popup.isShowing())
					popup.dismiss();
			}
		});
		popup.setOnEmojiconClickedListener(new EmojiconGridView.OnEmojiconClickedListener() {
			
			@Override
			public void onEmojiconClicked(Emojicon emojicon) {
				if (emojiconEditText == null || emojicon == null) {
					return;
				}
				// Selection ends can be reversed, so min and max pick the range; start 5 and end 2
				// replace characters 2 to 5 with the emoji.
				int start = emojiconEditText.getSelectionStart();
				int end = emojiconEditText.getSelectionEnd();
				// A negative start means the field has no cursor, so the emoji goes at the end.
				if (start < 0) {
					emojiconEditText.append(emojicon.getEmoji());
				} else {
					emojiconEditText.getText().replace(Math.min(start, end),
							Math.max(start, end), emojicon.getEmoji(), 0,
							emojicon.getEmoji().length());
				}
			}
		});
		popup.setOnEmojiconBackspaceClickedListener(new EmojiconsPopup.OnEmojiconBackspaceClickedListener() {
			
			@Override
			public void onEmojiconBackspaceClicked(View v) {
				// Builds a DEL key press (action 0 is ACTION_DOWN) so the editor deletes the
				// character before the cursor just as a hardware backspace would.
				KeyEvent event = new KeyEvent(0, 0, 0, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0, KeyEvent.KEYCODE_ENDCALL);
				emojiconEditText.dispatchKeyEvent(event);
			}
		});
	}
	
	private void changeEmojiKeyboardIcon(ImageView iconToBeChanged, int drawableResourceId){
		iconToBeChanged.setImageResource(drawableResourceId);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.emoji_btn:
			// With the keyboard open the panel is shown over it at once; otherwise the field is
			// focused, the panel is queued to appear when the keyboard opens, and the keyboard is
			// requested.
			if (!popup.isShowing()) {
				if (popup.isKeyBoardOpen()) {
					popup.showAtBottom();
					changeEmojiKeyboardIcon(emoji_btn,
							R.drawable.ic_action_keyboard);
				} else {
					emojiconEditText.setFocusableInTouchMode(true);
					emojiconEditText.requestFocus();
					popup.showAtBottomPending();
					final InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					inputMethodManager.showSoftInput(emojiconEditText,
							InputMethodManager.SHOW_IMPLICIT);
					changeEmojiKeyboardIcon(emoji_btn,
							R.drawable.ic_action_keyboard);
				}
			} else {
				popup.dismiss();
			}
			break;
		case R.id.tv_sendComment:
			// Trimmed first, so a comment of only spaces is rejected with a prompt.
			String newText = emojiconEditText.getText().toString().trim();
			if (!StringUtils.isNull(newText)) {
				new CommentTask(this, newText).execute();
			}else {
				ToastUtils.show(this, "请输入评论内容");
			}
			break;
		case R.id.btn_tojoin:
			// The logged-in owner of the pinbao goes to the management screen with the id as
			// "publishId"; anyone else, including a guest, gets the join confirmation.
			if (mStub.getUserDate()!=null&&pinbao.getUserInfo().getId()==mStub.getUserDate().getId()) {//拼包管理
				Bundle bundle = new Bundle();
				bundle.putInt("publishId", id);
				AppUtil.openActivity(mContext, PinbaoManageActivity.class, bundle);
			}else {
				customJoinPinbaoDialog.show();
				// Listeners are set again on every show, and both point back to this activity's
				// onClick.
				customJoinPinbaoDialog.setConfrimClick(this);
				customJoinPinbaoDialog.setCancelClick(this);
			}
			break;
		case R.id.ll_daohang:
			startActivity(MapActivity.createIntent(this, pinbao.getGPS(),pinbao.getShop_name()));
			break;
		case R.id.tv_cancel:
			customJoinPinbaoDialog.dismiss();
			break;
		case R.id.tv_comfirn:
			customJoinPinbaoDialog.dismiss();
			// On success the button switches to the waiting state locally, without reloading the
			// detail.
			new ApplyPinbaoTask(this, pinbao.getId(), new ApplyPinbaoTask.onSuccessListener() {
				@Override
				public void onApplySuccess() {
					btn_tojoin.setEnabled(false);
					btn_tojoin.setText("等待发起人同意");
				}
			}).execute();
			break;
		case R.id.phone_ktv:
			// Shows the creator's nickname and mobile; confirming dials through ACTION_CALL, which
			// needs the CALL_PHONE permission.
			final CustomDialog customDialog=new CustomDialog(mContext,"联系 "+pinbao.getUserInfo().getNickname()+"\n"+pinbao.getUserInfo().getMobile());
			customDialog.show();
			customDialog.setCancelClick(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					customDialog.dismiss();
				}
			});
			customDialog.setConfrimClick(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					customDialog.dismiss();
					Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+pinbao.getUserInfo().getMobile()));
					startActivity(intent);
				}
			});
			break;
		case R.id.tv_add_comment:
			// Guests are sent to login; for a logged-in user with the toolbar hidden, toggling the
			// keyboard makes the layout listener reveal the comment toolbar.
			if (mStub.isLogined()) {
				if(rl_tool.getVisibility()==View.GONE){
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}else {
				startActivity(LoginActivity.createIntent(this));
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Inflates the header layout and binds its views through the overload below.
	 */
	protected View initHeadView() {
		View head = LayoutInflater.from(this).inflate(R.layout.pinbao_detail_head, null);
		initHeadView(head);
		return head;
	}
	
	private void initHeadView(View head) {
		gallery = (NewGallery ) head.findViewById(R.id.recyclerview_horizontal);
		headImg = (AvatarImageView) head.findViewById(R.id.head);
		nickname = (TextView) head.findViewById(R.id.nickname);
		address = (TextView) head.findViewById(R.id.address);
		isVip = head.findViewById(R.id.vip);
		sex = (ImageView) head.findViewById(R.id.sex);
		level = (TextView) head.findViewById(R.id.level);
		jion_count = (TextView) head.findViewById(R.id.jion_count);
		content = (TextView) head.findViewById(R.id.content);
		payType = (TextView) head.findViewById(R.id.pay_type);
		pay_type_sex = (TextView) head.findViewById(R.id.pay_type_sex);
		date = (TextView) head.findViewById(R.id.date);
		level = (TextView) head.findViewById(R.id.level);
		tv_add_comment = (TextView) head.findViewById(R.id.tv_add_comment);
		tv_add_comment.setOnClickListener(this);
		tv_comment_count = (TextView) head.findViewById(R.id.tv_comment_count);
		point_container = (LinearLayout) head.findViewById(R.id.point_container);
		phone_ktv = (TextView) head.findViewById(R.id.phone_ktv);
		lookUserRecy = (LinearLayout) head.findViewById(R.id.container);
		distance = (TextView) head.findViewById(R.id.distance);
		tvLookCount = (TextView) head.findViewById(R.id.lookcount);
		View toMap = head.findViewById(R.id.ll_daohang);
		toMap.setOnClickListener(this);
	}

	/**
	 * Fills the header from pinbao after the detail loads: avatar, sex icon, target sex, VIP
	 * badge, level, phone, address, distance, photos and viewers, then the join button.
	 */
	private void setHead() {//设置主体内容
		
		PinbaoUserInfo info = pinbao.getUserInfo();
		headImg.setUrl(info.getHeadUrl());
		int userId = info.getId();
		int myId;
		// A guest uses 0 as their own id when comparing with the creator or viewers.
		if (mStub.getUserDate()==null) {
			myId = 0;
		}else {
			myId = mStub.getUserDate().getId();
		}
		headImg.setClick(userId, myId, mStub.isLogined());
		nickname.setText(info.getNickname());
		// Any sex value other than "女" gets the boy icon.
		if ("女".equals(info.getSex())) {
			TextDrawableUtils.setTextDrawableRight(this, getResources().getDrawable(R.drawable.icon_girl), nickname);
		}else {
			TextDrawableUtils.setTextDrawableRight(this, getResources().getDrawable(R.drawable.icon_boy), nickname);
		}
		if ("男".equals(pinbao.getTarget())) {
			pay_type_sex.setText("仅男生");
		}else if ("女".equals(pinbao.getTarget())) {
			pay_type_sex.setText("仅女生");
		}else {
			pay_type_sex.setText("不限");	
		}
		if (info.isVip()) {
			isVip.setVisibility(View.VISIBLE);
		}else {
			isVip.setVisibility(View.GONE);
		}
		level.setText("LV "+info.getLevel());
		LevelUtil.setLevelBack(level,info.getLevel());
		// The mobile is shown and tappable only when the application is approved (applyStatus 1);
		// the owner sees their own number without a tap action, and others get a placeholder.
		if (!StringUtils.isNull(pinbao.getUserInfo().getMobile())&&pinbao.getApplyStatus()==1) {
			phone_ktv.setText(pinbao.getUserInfo().getMobile());
			phone_ktv.setOnClickListener(this);
			phone_ktv.setEnabled(true);
		}else {
			if (pinbao.getUserInfo().getId()==myId) {
				phone_ktv.setText(pinbao.getUserInfo().getMobile());
				phone_ktv.setEnabled(false);
			}else {
				phone_ktv.setText("只有申请通过才能显示手机号哦");
				phone_ktv.setEnabled(false);
			}
			
		}
		address.setText(pinbao.getAddress());
		distance.setText(MapUtils.getinstance().getDistance(pinbao.getGPS()));
		date.setText(pinbao.getTime());
		payType.setText(pinbao.getPayType());
		// An empty remark leaves the layout's default text in place.
		if (!StringUtils.isNull(pinbao.getContent())) {
			content.setText(pinbao.getContent());
		}
		pointList = new ArrayList<ImageView>();
		if (pinbao.getImgUrl()!=null&&pinbao.getImgUrl().size()>0) {
			((View) gallery.getParent()).setVisibility(View.VISIBLE);
			galleryAdapter = new GalleryAdapter(pinbao.getImgUrl(),this);
			gallery.setAdapter(galleryAdapter);
			gallery.setOnItemClickListener(this);
			// With a single image no dots are made, so pointList is empty and the selection
			// listener changes nothing.
			if (pinbao.getImgUrl().size()>1) {
				for (int i = 0; i < pinbao.getImgUrl().size(); i++) {
					ImageView iv = new ImageView(PinbaoDetailActivity.this);
					iv.setBackgroundResource(R.drawable.white_circle_point_normal);
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					lp.rightMargin = getResources().getDimensionPixelSize(R.dimen.padding_small);
					iv.setLayoutParams(lp);
					point_container.addView(iv);
					if (i==0) {
						iv.setBackgroundResource(R.drawable.white_circle_point);
					}
					pointList.add(iv);
				}
			}
			gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> arg0, View arg1,int position, long arg3) {
					// Highlights only the dot whose index equals the selected position; with 3
					// images and position 1, the middle dot is lit.
					for (int i = 0; i < pointList.size(); i++) {
						ImageView iv = pointList.get(i);
						if (i==position) {
							iv.setBackgroundResource(R.drawable.white_circle_point);
						}else {
							iv.setBackgroundResource(R.drawable.white_circle_point_normal);
						}
					}
				}
				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
					
				}
			});
		}else {
			((View) gallery.getParent()).setVisibility(View.GONE);
		}
		
		// The count shows the number of viewer entries returned, and each one gets its own
		// tappable avatar with a 10-pixel right margin.
		List<LookUserInfo> list=pinbao.getLookUserInfo();
		tvLookCount.setText("看过  "+list.size());
		for (int i = 0; i < list.size(); i++) {
			LookUserInfo lookUserInfo = list.get(i);
			View v = LayoutInflater.from(this).inflate(R.layout.look_user_item, null);
			AvatarImageView iv = (AvatarImageView) v.findViewById(R.id.iv);
			iv.setUrl(lookUserInfo.getUrl());
			iv.setClick(lookUserInfo.getUser_id(), myId, mStub.isLogined());
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.rightMargin=10;
			lp.gravity=Gravity.CENTER_VERTICAL;
			v.setLayoutParams(lp);
			lookUserRecy.addView(v);
		}
		setJoinBtnVisitility();
	}
	
	/**
	 * Status 1 means closed, 0 open and 2 expired; any other status leaves the button as it is. On
	 * an open pinbao the owner sees "拼包管理", applyStatus 0 and 1 disable the button, and -1 or any
	 * other value offers joining again.
	 */
	private void setJoinBtnVisitility() {
		if (pinbao!=null) {
			if (pinbao.getStatus()==1) {//已关闭
				btn_tojoin.setVisibility(View.VISIBLE);
				btn_tojoin.setText("约唱已关闭");
				btn_tojoin.setEnabled(false);
			}else if (pinbao.getStatus()==0) {//进行中
				if (mStub.getUserDate()!=null&&pinbao.getUserInfo().getId()==mStub.getUserDate().getId()) {
					btn_tojoin.setText("拼包管理");
					btn_tojoin.setEnabled(true);
				}else {
					if (pinbao.getApplyStatus()==0) {//已申请，待发起人同意
						btn_tojoin.setText("等待发起人同意");
						btn_tojoin.setEnabled(false);
					}else if (pinbao.getApplyStatus()==1) {// 申请通过 
						btn_tojoin.setText("等您赴约");
						btn_tojoin.setEnabled(false);
					}else if (pinbao.getApplyStatus()==-1) {//申请失败
						btn_tojoin.setText("我要赴约");
						btn_tojoin.setEnabled(true);
					}else {
						btn_tojoin.setText("我要赴约");
						btn_tojoin.setEnabled(true);
					}	
				}
				btn_tojoin.setVisibility(View.VISIBLE);
			}else if (pinbao.getStatus()==2) {//已过期
				btn_tojoin.setVisibility(View.VISIBLE);
				btn_tojoin.setText("约唱已过期");
				btn_tojoin.setEnabled(false);	
			}
		}else {
			btn_tojoin.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Always asks for list type 1, the same type CommentTask posts under.
	 */
	protected void loadDate() {
		new GetRecommentTask(this,1).execute();
	}
	public String getEmptyString() {
		return "暂无评论";
	}
	/**
	 * Sets pageNo to 0 and flags a refresh, so the next success clears the old comments before
	 * adding the new page.
	 */
	private void refresh() {
		isLoading = true;
		isRefresh=true;
		pageNo = 0;
		loadDate();
	}
	private class GetRecommentTask extends
			ProgressAsyncTask<PageItemResult<RecommendEntity>> {
		private int type;

		public GetRecommentTask(Activity context,int type) {
			super(context);
			this.type=type;
		}

		@Override
		public PageItemResult<RecommendEntity> onCall() throws Exception {
			// Uses the pinbao id and the current pageNo as they stand when the task runs.
			return mStub.getRecommendList(type,id,pageNo);
		}

		@Override
		public void onSuccess(PageItemResult<RecommendEntity> result)
				throws Exception {
			isLoading = false;
			if (isRefresh) {
				isRefresh = false;
				dateList.clear();
			}
			dateList.addAll(result.getList());
			// Adopts the server's page number and total, so the next load-more continues from
			// there.
			pageNo = result.getPageNo();
			pageCount = result.getPageCount();
			mAdapter.notifyDataSetChanged();
			// The count is the number of comments loaded so far, not a server total.
			tv_comment_count.setText(dateList.size()+"");
			if (pageNo>=pageCount) {
				loadMoreView.setVisibility(View.GONE);
			}
		}

		@Override
		protected void onException(Exception e) throws RuntimeException {
			super.onException(e);
			// Clearing the flag on failure lets a later scroll try again.
			isLoading = false;
		}
	}
	private class getPinbaoDetails extends
			ProgressAsyncTask<PinbaoDetail> {
		public getPinbaoDetails(Activity context,boolean showDialog) {
			super(context,showDialog);
		}

		@Override
		public PinbaoDetail onCall() throws Exception {
			return mStub.getPinbaoDetail(id);
		}

		@Override
		public void onSuccess(PinbaoDetail result) throws Exception {
			pinbao=result;
			// A null detail leaves the header unfilled and the join button as set in the layout.
			if (pinbao!=null) {
				setHead();
			}
		}
	}
	private class CommentTask extends
			ProgressAsyncTask<String> {

		private String content;
		public CommentTask(Activity context,String content) {
			super(context);
			this.content=content;
		}

		@Override
		public String onCall() throws Exception {
			// Only success matters, so nothing is returned; pinbao must already be loaded here.
			mStub.recommentPinbao(1,pinbao.getId(), content);
			return null;
		}

		@Override
		public void onSuccess(String result) throws Exception {
			// Hiding the keyboard makes the layout listener hide the toolbar; the draft is cleared
			// and the list reloaded from the start so the new comment shows.
			InputMethodManager imm = (InputMethodManager) PinbaoDetailActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(emojiconEditText.getWindowToken(), 0);
			emojiconEditText.getText().clear();
			ToastUtils.show(PinbaoDetailActivity.this, "评论成功");
			PinbaoDetailActivity.this.refresh();
		}
		@Override
		protected void onException(Exception e) throws RuntimeException {
			super.onException(e);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		Bundle bundle = new Bundle();
		// The gallery position indexes straight into the image URL list, and only that one URL is
		// passed to the zoom screen.
		bundle.putString("imgUrl", pinbao.getImgUrl().get(position));
		AppUtil.openActivity(mContext, ScaleImageActivity.class, bundle);
	}
}

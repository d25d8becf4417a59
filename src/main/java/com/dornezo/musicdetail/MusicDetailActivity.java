/*
 * Runs the song detail screen: a comment list whose header holds the singer card, a horizontal row
 * of flower senders, a seek bar with time labels and a scrolling lyric view. Playback goes through
 * a bound PlayMusicService. initPlayMusic starts and binds the service, and onServiceConnected
 * stores the binder, starts playing and loads the lyrics. From then on a Runnable on the handler
 * polls the binder once a second to move the seek bar, the time label and the lyric highlight. The
 * music field from initializeData and the views from initializeViews must both exist before init()
 * runs initPlayMusic, and onDestroy stops playback, unregisters the receiver and unbinds.
 */
package com.dornezo.musicdetail;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dornezo.R;
import com.dornezo.application.MugeApplication;
import com.dornezo.lrc.LyricAdapter;
import com.dornezo.lrc.LyricDownloadManager;
import com.dornezo.lrc.LyricLoadHelper;
import com.dornezo.lrc.LyricSentence;
import com.dornezo.luzhi.Music;
import com.dornezo.luzhi.PlayMusicInterface;
import com.dornezo.luzhi.PlayMusicService;
import com.dornezo.main.BaseFragmentActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MusicDetailActivity extends BaseFragmentActivity implements View.OnClickListener{

	private PullToRefreshListView pullToRefreshListView;
	private MusicDetailCommentAdapter adapter;
	private ArrayList<MusicDetailComment> musicDetailComments;

	private ImageView iv_singerFace;
	private TextView tv_singerNick;
	private TextView tv_vip;
	private TextView tv_level;
	private ImageView iv_sex;
	private TextView tv_fansCount;
	private TextView tv_follow;
	private TextView tv_singnature;
	private TextView tv_date;
	private TextView tv_fromOs;
	private TextView tv_shareCount;
	private TextView tv_commentCount;
	private TextView tv_flowerCount;
	private TextView tv_listenTimes;
	private TextView tv_sendFlowerPeopleCount;
	private TextView tv_commentPeopleCount;

	private RecyclerView recyclerView;
	private LinearLayoutManager mLayoutManager;
	private MusicDetailSendFlowerPeopleAdapter peopleAdapter;
	private ArrayList<MusicDetailSendFlowerPeople> sendFlowerPeoples;

	private SeekBar seekBar;
	private TextView tv_currentPlayTime;
	private TextView tv_totalPlayTime;

	/** 歌词列表 */
	private ListView mLrcListView;
	/** 当没有歌词时显示的View */
	private TextView mLrcEmptyView;

	private ImageView iv_play;
	private ImageView iv_collect;
	private ImageView iv_back;

	private LinearLayout ll_sendFlower;
	private LinearLayout ll_comment;
	private LinearLayout ll_share;
	
	private TextView tv_songName;
	private TextView tv_wantSing;

	protected static final int SET_SEEKBAR_POSITION = 401;

	/**
	 * Created with the activity on the main thread, and it also carries the runnable's one-second
	 * reposts; any message sent to it sets the seek bar progress to msg.what, so what must be a
	 * second count within the bar's range.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			seekBar.setProgress(msg.what);
			super.handleMessage(msg);
		}
	};

	/**
	 * Polls the service once per second: the current position in seconds becomes the time label,
	 * the seek bar progress and, times 1000, the lyric clock; for example 125 s shows "02:05" and
	 * notifies 125000 ms. It reschedules itself only while the position is below the seek bar max,
	 * so the chain ends when the song reaches its full length and must be posted again by play(),
	 * replay() or pause().
	 */
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			// Needs myBinder, so the runnable must not be posted before onServiceConnected has
			// run.
			int position = myBinder.getMediaPlayCurrentSeconds();
			if (position < seekBar.getMax()) {
				int curminute = position/60;
				int cursecond = position%60;
				String curTimeString = String.format("%02d:%02d", curminute,cursecond);
				tv_currentPlayTime.setText(curTimeString);

				mLyricLoadHelper.notifyTime(position*1000);
				seekBar.setProgress(position);

				handler.postDelayed(runnable, 1000);
			}
		}
	};


	/**
	 * The helper parses an .lrc file and reports back through mLyricListener, the download manager
	 * searches the web when no local file exists, and the adapter renders the sentences in
	 * mLrcListView.
	 */
	private LyricLoadHelper mLyricLoadHelper;
	private LyricDownloadManager mLyricDownloadManager;
	private LyricAdapter mLyricAdapter;

	/**
	 * Set to true when a web search for lyrics starts and back to false on the worker thread once
	 * searchLyricFromWeb returns.
	 */
	private boolean mIsLyricDownloading;

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_music_detail);
	}

	@Override
	protected void initActionbar() {

	}

	@Override
	protected void initializeViews(Bundle savedInstanceState) {
		// The header must be inflated first, because it is added to the list right below and
		// supplies the seek bar, lyric view and other header fields used later.
		initHeader();
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pullToRefreshListview);
		pullToRefreshListView.getRefreshableView().addHeaderView(header);
		// Only pulling up from the bottom triggers a refresh; pulling down at the top does
		// nothing.
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
		pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			}
		});
		musicDetailComments = new ArrayList<MusicDetailComment>();
		adapter = new MusicDetailCommentAdapter(mContext, musicDetailComments);
		pullToRefreshListView.setAdapter(adapter);

		ll_sendFlower = (LinearLayout) findViewById(R.id.ll_sendFlower);
		ll_comment = (LinearLayout) findViewById(R.id.ll_comment);
		ll_share = (LinearLayout) findViewById(R.id.ll_share);

		ll_sendFlower.setOnClickListener(this);
		ll_comment.setOnClickListener(this);
		ll_share.setOnClickListener(this);
		
		
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_songName = (TextView) findViewById(R.id.tv_songName);
		tv_wantSing = (TextView) findViewById(R.id.tv_wantSing);
		
		iv_back.setOnClickListener(this);
		tv_wantSing.setOnClickListener(this);
	}

	/**
	 * Inflated once by initHeader and added as the list's header view, so it scrolls together with
	 * the comment rows.
	 */
	private View header;

	@SuppressLint("InflateParams")
	private void initHeader() {
		// Inflated without a parent because addHeaderView attaches it later; the layout params of
		// the XML root are therefore not applied.
		header = LayoutInflater.from(mContext).inflate(R.layout.music_detail_listview_header, null);

		iv_singerFace = (ImageView) header.findViewById(R.id.iv_singerFace);
		tv_singerNick = (TextView) header.findViewById(R.id.tv_singerNick);
		tv_vip = (TextView) header.findViewById(R.id.tv_vip);
		tv_level = (TextView) header.findViewById(R.id.tv_level);
		iv_sex = (ImageView) header.findViewById(R.id.iv_sex);
		tv_fansCount = (TextView) header.findViewById(R.id.tv_fansCount);
		tv_follow = (TextView) header.findViewById(R.id.tv_follow);
		tv_follow.setOnClickListener(this);
		tv_singnature = (TextView) header.findViewById(R.id.tv_singnature);
		tv_date = (TextView) header.findViewById(R.id.tv_date);
		tv_fromOs = (TextView) header.findViewById(R.id.tv_fromOs);
		tv_shareCount = (TextView) header.findViewById(R.id.tv_shareCount);
		tv_commentCount = (TextView) header.findViewById(R.id.tv_commentCount);
		tv_flowerCount = (TextView) header.findViewById(R.id.tv_flowerCount);
		tv_listenTimes = (TextView) header.findViewById(R.id.tv_listenTimes);
		tv_sendFlowerPeopleCount = (TextView) header.findViewById(R.id.tv_sendFlowerPeopleCount);
		tv_commentPeopleCount = (TextView) header.findViewById(R.id.tv_commentPeopleCount);

		recyclerView = (RecyclerView) header.findViewById(R.id.recyclerView);
		mLayoutManager = new LinearLayoutManager(this);
		// Horizontal so the flower senders form a single scrolling row.
		mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		recyclerView.setLayoutManager(mLayoutManager);
		// Filled with eight fixed entries that share one face image before the adapter is created
		// at the end of this method.
		sendFlowerPeoples = new ArrayList<MusicDetailSendFlowerPeople>();
		MusicDetailSendFlowerPeople people1 = new MusicDetailSendFlowerPeople();
		people1.setFaceUrl("http://g.hiphotos.baidu.com/image/w%3D310/sign=f2e6d8e6d11b0ef46ce89e5fedc551a1/b219ebc4b74543a9d4026a041d178a82b80114d8.jpg");
		MusicDetailSendFlowerPeople people2 = new MusicDetailSendFlowerPeople();
		people2.setFaceUrl("http://g.hiphotos.baidu.com/image/w%3D310/sign=f2e6d8e6d11b0ef46ce89e5fedc551a1/b219ebc4b74543a9d4026a041d178a82b80114d8.jpg");
		MusicDetailSendFlowerPeople people3 = new MusicDetailSendFlowerPeople();
		people3.setFaceUrl("http://g.hiphotos.baidu.com/image/w%3D310/sign=f2e6d8e6d11b0ef46ce89e5fedc551a1/b219ebc4b74543a9d4026a041d178a82b80114d8.jpg");
		MusicDetailSendFlowerPeople people4 = new MusicDetailSendFlowerPeople();
		people4.setFaceUrl("http://g.hiphotos.baidu.com/image/w%3D310/sign=f2e6d8e6d11b0ef46ce89e5fedc551a1/b219ebc4b74543a9d4026a041d178a82b80114d8.jpg");
		MusicDetailSendFlowerPeople people5 = new MusicDetailSendFlowerPeople();
		people5.setFaceUrl("http://g.hiphotos.baidu.com/image/w%3D310/sign=f2e6d8e6d11b0ef46ce89e5fedc551a1/b219ebc4b74543a9d4026a041d178a82b80114d8.jpg");
		MusicDetailSendFlowerPeople people6 = new MusicDetailSendFlowerPeople();
		people6.setFaceUrl("http://g.hiphotos.baidu.com/image/w%3D310/sign=f2e6d8e6d11b0ef46ce89e5fedc551a1/b219ebc4b74543a9d4026a041d178a82b80114d8.jpg");
		MusicDetailSendFlowerPeople people7 = new MusicDetailSendFlowerPeople();
		people7.setFaceUrl("http://g.hiphotos.baidu.com/image/w%3D310/sign=f2e6d8e6d11b0ef46ce89e5fedc551a1/b219ebc4b74543a9d4026a041d178a82b80114d8.jpg");
		MusicDetailSendFlowerPeople people8 = new MusicDetailSendFlowerPeople();
		people8.setFaceUrl("http://g.hiphotos.baidu.com/image/w%3D310/sign=f2e6d8e6d11b0ef46ce89e5fedc551a1/b219ebc4b74543a9d4026a041d178a82b80114d8.jpg");

		sendFlowerPeoples.add(people1);
		sendFlowerPeoples.add(people2);
		sendFlowerPeoples.add(people3);
		sendFlowerPeoples.add(people4);
		sendFlowerPeoples.add(people5);
		sendFlowerPeoples.add(people6);
		sendFlowerPeoples.add(people7);
		sendFlowerPeoples.add(people8);


		seekBar = (SeekBar) header.findViewById(R.id.seekBar);
		tv_currentPlayTime = (TextView) header.findViewById(R.id.tv_currentPlayTime);
		tv_totalPlayTime = (TextView) header.findViewById(R.id.tv_totalPlayTime);

		iv_play = (ImageView) header.findViewById(R.id.iv_play);		
		iv_play.setOnClickListener(this);
		iv_collect = (ImageView) header.findViewById(R.id.iv_collect);
		iv_collect.setOnClickListener(this);
		mLrcListView = (ListView) header.findViewById(R.id.lyricshow);
		mLrcEmptyView = (TextView) header.findViewById(R.id.lyric_empty);

		// Fades the lyric list in once when the header is built.
		mLrcListView.startAnimation(AnimationUtils.loadAnimation(this,
				android.R.anim.fade_in));

		peopleAdapter = new MusicDetailSendFlowerPeopleAdapter(mContext, sendFlowerPeoples);
		recyclerView.setAdapter(peopleAdapter);

		// Progress is in whole seconds, because initPlayMusic sets the max to the song length in
		// seconds.
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			}

			//			进度条停止拖动时调用
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				int stopProgress = seekBar.getProgress();
				// Converts the dragged second to milliseconds for the service, e.g. progress 90
				// seeks to 90000.
				myBinder.playTo(stopProgress*1000);
				int mediaPlayerState = myBinder.getMediaPlayState();
				// While playing, nothing more is done here; the next tick of the poll reads the
				// new position.
				if (mediaPlayerState == PlayMusicInterface.STATE_PLAYING) {
				}else if (mediaPlayerState == PlayMusicInterface.STATE_PAUSED) {
					// While paused, the runnable is posted so the time label and lyric highlight
					// jump to the new spot, and pause() then acts on the paused state it reads
					// from the service.
					handler.post(runnable);
					pause();
				}
			}

			//			进度条开始拖动时调用
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
		});
	}

	@Override
	protected void initializeData() {
		// The launching Intent must carry a Serializable Music under the key "music"; init() reads
		// it to start playback.
		music = (Music) getIntent().getExtras().getSerializable("music");
	}

	@Override
	protected void init() {
		initPlayMusic();
	}

	/**
	 * Views are matched by identity against the fields set in initializeViews and initHeader; only
	 * the back arrow and the play button have an action here.
	 */
	@Override
	public void onClick(View v) {
		if (v == ll_sendFlower) {

		}else if(v == ll_comment){

		}else if(v == ll_share){

		}else if (v == iv_back) {
			finish();
		}else if(v == tv_wantSing){
			
		}else if(v == tv_follow){
			
		}else if (v == iv_play) {
			pause();
		}
	}

	/**
	 * 暂停
	 */
	private void pause(){
		// The polling change depends on the state read before the command is sent: when playing,
		// the poll is cancelled; when paused, it is restarted. The same PAUSE command goes to the
		// service in both cases.
		int mediaPlayerState = myBinder.getMediaPlayState();
		if (mediaPlayerState == PlayMusicInterface.STATE_PLAYING) {
			handler.removeCallbacks(runnable);
		}else if (mediaPlayerState == PlayMusicInterface.STATE_PAUSED) {
			// As in replay(), removing before posting keeps exactly one polling chain.
			handler.removeCallbacks(runnable);
			handler.post(runnable);
		}
		myBinder.operate(music, PAUSE);
	}

	/**
	 * 从头播放
	 */
	private void replay(){
		// The bar is reset to 0 right after REPLAY, and the poll is restarted so the label and
		// lyrics follow the song from its start.
		myBinder.operate(music, REPLAY);
		seekBar.setProgress(0);
		handler.removeCallbacks(runnable);

		handler.post(runnable);
	}
	
	/**
	 * 停止
	 */
	private void stop(){
		// Without a connection nothing was played, and there is no binder to tell.
		if (myBinder != null) {
			myBinder.operate(music, STOP);
		}
		// The bar is reset and polling cancelled even when no binder exists, since onDestroy calls
		// this unconditionally.
		seekBar.setProgress(0);
		handler.removeCallbacks(runnable);
	}
	
	/**
	 * 播放
	 */
	private void play(){
		// Assumes myBinder is set; it is only called from onServiceConnected.
		myBinder.operate(music, PLAY);
		handler.post(runnable);
	}

	private Music music;

	/**
	 * Command codes passed to myBinder.operate; PLAY and REPLAY are also matched against the
	 * buttonState extra of the broadcast.
	 */
	private static final int PLAY = 101;
	private static final int REPLAY = 102;
	private static final int PAUSE = 103;
	private static final int STOP = 104;
	/**
	 * Song length in whole seconds, used as the seek bar max.
	 */
	private int musicMaxSeconds;

	/**
	 * Must run after initializeViews and initializeData, as it uses the header views and music;
	 * the seek bar max is set here before the service starts, so the first poll compares against
	 * the real length.
	 */
	private void initPlayMusic(){
		tv_songName.setText(music.getTitle());
		mLyricLoadHelper = new LyricLoadHelper();
		mLyricLoadHelper.setLyricListener(mLyricListener);
		mLyricDownloadManager = new LyricDownloadManager(this);
		mLyricAdapter = new LyricAdapter(this);
		mLrcListView.setAdapter(mLyricAdapter);
		// The ListView shows the empty view while the lyric adapter has no sentences.
		mLrcListView.setEmptyView(mLrcEmptyView);

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.huahuaban.changePlayMusicButtonState");
		// Registered here and unregistered in onDestroy, so the two calls stay paired over the
		// activity's life.
		registerReceiver(broadcastReceiver, intentFilter);

		// getDuration holds milliseconds as a string; integer division drops the fraction, e.g.
		// "215999" gives 215 s and a total label of "03:35". A non-numeric value makes parseInt
		// throw NumberFormatException.
		musicMaxSeconds = Integer.parseInt(music.getDuration())/1000;
		seekBar.setMax(musicMaxSeconds);
		int maxminute = musicMaxSeconds / 60;
		int maxsecond = musicMaxSeconds % 60;
		String maxTimeString = String.format("%02d:%02d", maxminute,maxsecond);
		tv_totalPlayTime.setText(maxTimeString);

		// Starting the service as well as binding keeps it running on its own when this activity
		// unbinds.
		Intent intent2service = new Intent(MusicDetailActivity.this, PlayMusicService.class);
		startService(intent2service);

		myConn = new MyConn();
		// myBinder stays null until onServiceConnected(), which starts the playback.
		bindService(intent2service, myConn, BIND_AUTO_CREATE);
	}
	/**
	 * Set only in onServiceConnected; every caller except stop() assumes the connection is already
	 * up.
	 */
	private PlayMusicInterface myBinder;
	private MyConn myConn;

	/**
	 * onServiceConnected casts the IBinder straight to PlayMusicInterface, which works only when
	 * the service hands back such an object in the same process.
	 */
	private class MyConn implements ServiceConnection{

		@Override
		public void onServiceDisconnected(ComponentName name) {

		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			myBinder = (PlayMusicInterface) service;
			// Playback and polling start first, then lyrics load, either at once from a local file
			// or later from the download task.
			play();
			loadLyric(music);
		}

	}

	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.huahuaban.changePlayMusicButtonState")) {
				// A missing extra yields 0, which matches no command code and falls to default.
				int buttonState = intent.getIntExtra("buttonState", 0);
				switch (buttonState) {
				case PLAY:

					break;
				case REPLAY:

					break;
				default:
					break;
				}
			}
		}
	};


	/**
	 * 加载LRC歌词
	 */
	public void loadLyric(Music playingSong){
		// A null song does nothing. Lyrics are looked up as lrcPath + "/" + title + ".lrc", e.g. a
		// song titled Rain maps to lrcPath + "/Rain.lrc"; an existing file is loaded on this
		// thread, otherwise the title and artist go to the background search.
		if (null != playingSong) {
			String lyricFilePath = MugeApplication.lrcPath
					+ "/" + playingSong.getTitle() + ".lrc";
			File file = new File(lyricFilePath);
			if (file.exists()) {
				mLyricLoadHelper.loadLyric(lyricFilePath);
			} else {
				mIsLyricDownloading = true;
				new LyricDownloadAsyncTask().execute(
						playingSong.getTitle(),
						playingSong.getArtist());
			}
		}
	}

	/**
	 * Called by mLyricLoadHelper; onLyricLoaded replaces the adapter's sentences and highlight,
	 * and ignores a null list so the adapter keeps what it had.
	 */
	private LyricLoadHelper.LyricListener mLyricListener = new LyricLoadHelper.LyricListener() {
		@SuppressLint("NewApi")
		@Override
		public void onLyricLoaded(List<LyricSentence> lyrics, int indexOfCurSentence) {
			if (null != lyrics) {
				mLyricAdapter.setLyric(lyrics);
				mLyricAdapter.setCurrentSentenceIndex(indexOfCurSentence);
				mLyricAdapter.notifyDataSetChanged();
			}
		}

		@Override
		public void onLyricSentenceChanged(int indexOfCurSentence) {
			mLyricAdapter.setCurrentSentenceIndex(indexOfCurSentence);
			mLyricAdapter.notifyDataSetChanged();
			// Scrolls the current sentence to half the list's height from its top over 500 ms,
			// keeping the sung line near the middle.
			mLrcListView.smoothScrollToPositionFromTop(indexOfCurSentence,
					mLrcListView.getHeight() / 2, 500);
		}
	};

	/**
	 * 加载网络歌词AsyncTask
	 */
	class LyricDownloadAsyncTask extends
	AsyncTask<String, Void, String> {
		/**
		 * Runs on a worker thread; params[0] is the title and params[1] the artist, as passed by
		 * loadLyric, and the current song title is passed again as the third argument. The
		 * returned path reaches onPostExecute.
		 */
		@Override
		protected String doInBackground(String... params) {
			String lyricFilePath = mLyricDownloadManager
					.searchLyricFromWeb(params[0], params[1],
							music.getTitle());
			mIsLyricDownloading = false;
			return lyricFilePath;
		}

		/**
		 * Runs on the main thread and hands the downloaded path to the same helper that loads
		 * local files.
		 */
		@Override
		protected void onPostExecute(String result) {
			mLyricLoadHelper.loadLyric(result);
		}

	}

	@Override
	protected void onDestroy() {
		// stop() runs before unbinding, while myBinder can still reach the service.
		stop();
		unregisterReceiver(broadcastReceiver);
		// unbindService throws IllegalArgumentException when the connection is not bound, so the
		// failure is caught and only logged.
		try {
			unbindService(myConn);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}
}

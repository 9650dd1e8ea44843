/*
 * Hosts a single frame whose content fragment is swapped from a slide-in menu, and shows a timed
 * advert banner over it. onCreate finds the views, shows the main fragment, wires the advert,
 * fetches advert data and starts the update check. A menu tap stores its key in the static
 * NowMenu. AnimationFragmentSelector then closes the menu if it is open and calls
 * FragmentSelector, which clears every menu icon and highlights the chosen one. Other code reaches
 * this activity through the static GetCutFragment, whose Cut posts a message that swaps in the
 * settings fragment on the handler's thread.
 */
package com.briratec.yys.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.briratec.yys.R;
import com.briratec.yys.adapter.InformationAdapter;
import com.briratec.yys.fragment.MainFragment;
import com.briratec.yys.fragment.NewPleyerFragment;
import com.briratec.yys.fragment.NewsFragment;
import com.briratec.yys.fragment.SettingFragment;
import com.briratec.yys.fragment.ShiShenFragment;
import com.briratec.yys.fragment.SkillFragment;
import com.briratec.yys.fragment.SynthesisFragment;
import com.briratec.yys.fragment.VideoFragment;
import com.briratec.yys.fragment.YuHunFragment;
import com.briratec.yys.httputils.MyXUtilsBitMapUtils;
import com.briratec.yys.interfaces.IApiCallBack;
import com.briratec.yys.model.AdvertInfo;
import com.briratec.yys.model.UpdateProperty;
import com.briratec.yys.utils.HttpRequestUtil;
import com.briratec.yys.utils.ToastUtil;
import com.briratec.yys.utils.UpdateHelper;

public class MainActivity extends FragmentActivity implements
		View.OnClickListener, InformationAdapter.CutFragment {
	/**
	 * FragmentSelector compares NowMenu against these keys with equals, so each must stay
	 * distinct, and a key matched by no branch falls back to the main fragment.
	 */
	public static final String MENUMAIN = "MENUMAIN";
	public static final String MENUNEWS = "MENUNEWS";
	public static final String MENUNEWPLAYER = "MENUNEWPLAYER";
	public static final String MENUSYNTHESIS = "MENUSYNTHESIS";
	public static final String MENUVIDEO = "MENUVIDEO";
	public static final String MENUSHISHEN = "MENUSHISHEN";
	public static final String MENUYUHUN = "MENUYUHUN";
	public static final String MENUSKILL = "MENUSKILL";
	public static final String MENUSTARTEGY = "MENUSTARTEGY";
	public static final String MENUSETTING = "MENUSETTING";
	/**
	 * Set to the most recently created instance in init and handed out by GetCutFragment; null
	 * until the first onCreate runs.
	 */
	private static InformationAdapter.CutFragment cutf;
	/**
	 * Static, so the last menu choice is shared by every instance of this activity; it starts as
	 * the main page.
	 */
	private static String NowMenu = MENUMAIN;
	public static int currentTab = -1;
	public static boolean flags = false;
	public static boolean flag = false;

	/**
	 * True while the slide-in menu is open or opening; it flips at the start of each toggle, not
	 * when the animation ends.
	 */
	private boolean IsMenu = false;

	private ImageView titleImage; // 首页界面的顶部标题
	private ImageView setting; // 首页界面的设置
	private ImageView menu; // 首页界面的菜单
	private LinearLayout mainMenuItme; // 处理菜单的动画
	private ImageView mainMenuMain;
	private ImageView mainMenuNews;
	private ImageView mainMenuNewPlayer;
	private ImageView mainMenuSynthesis;
	private ImageView mainMenuVideo;
	private ImageView mainMenuShiShen;
	private ImageView mainMenuYuHun;
	private ImageView mainMenuSkill;
	private RelativeLayout mainMenuSearch;
	private LinearLayout mainMenuLinear;

	/**
	 * One fragment per page, created with the activity and reused on every switch, so each replace
	 * re-attaches the same object instead of building a new one.
	 */
	private MainFragment mainFragment = new MainFragment();
	private NewPleyerFragment newPleyerFragment = new NewPleyerFragment();
	private NewsFragment newsFragment = new NewsFragment();
	private VideoFragment videoFragment = new VideoFragment();
	private SettingFragment settingFragment = new SettingFragment();
	private ShiShenFragment shiShenFragment = new ShiShenFragment();
	private SkillFragment skillFragment = new SkillFragment();
	private YuHunFragment yuHunFragment = new YuHunFragment();
	private SynthesisFragment synthesisFragment = new SynthesisFragment();
	/**
	 * Time of the last back press that showed the exit hint; starting at 0 means the first press
	 * always shows it.
	 */
	private long mExitTime = 0;

	private TextView mDownload;

	private RelativeLayout mAdvert;

	private ImageView mClose;

	private ImageView img_game_logo;
	private TextView txt_download_tip;
	private TextView txt_child_title;
	/**
	 * Latest advert from requestAdvertInfo; the download button does nothing while this is null.
	 */
	private AdvertInfo info;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_layout);
		// Order matters: cutf is set before anything can call GetCutFragment, and the advert views
		// are found before requestAdvertInfo's callback writes to them.
		init();
		initView();
		initAdvertView();
		requestAdvertInfo();
		initData();
	}

	public void init() {
		cutf = this;
	}

	public void initView() {
		titleImage = (ImageView) findViewById(R.id.activity_main_head_title);
		setting = (ImageView) findViewById(R.id.activity_main_head_setting);
		menu = (ImageView) findViewById(R.id.activity_main_head_menu);
		mainMenuItme = (LinearLayout) findViewById(R.id.activity_main_menu_itme);
		mainMenuMain = (ImageView) findViewById(R.id.itme_main_menu_main);
		mainMenuNews = (ImageView) findViewById(R.id.itme_main_menu_news);
		mainMenuNewPlayer = (ImageView) findViewById(R.id.itme_main_menu_newplayer);
		mainMenuSynthesis = (ImageView) findViewById(R.id.itme_main_menu_synthesis);
		mainMenuVideo = (ImageView) findViewById(R.id.itme_main_menu_video);
		mainMenuSearch = (RelativeLayout) findViewById(R.id.itme_main_menu_relative);
		mainMenuLinear = (LinearLayout) findViewById(R.id.itmo_main_menu_nolinear);
		mainMenuShiShen = (ImageView) findViewById(R.id.itme_main_menu_shishen);
		mainMenuSkill = (ImageView) findViewById(R.id.itme_main_menu_skill);
		mainMenuYuHun = (ImageView) findViewById(R.id.itme_main_menu_yuhun);

		// The header buttons and every menu item share this activity's onClick, which tells them
		// apart by view id.
		menu.setOnClickListener(this);
		setting.setOnClickListener(this);
		mainMenuMain.setOnClickListener(this);
		mainMenuNews.setOnClickListener(this);
		mainMenuNewPlayer.setOnClickListener(this);
		mainMenuSynthesis.setOnClickListener(this);
		mainMenuVideo.setOnClickListener(this);
		mainMenuSearch.setOnClickListener(this);
		mainMenuLinear.setOnClickListener(this);
		mainMenuYuHun.setOnClickListener(this);
		mainMenuSkill.setOnClickListener(this);
		mainMenuShiShen.setOnClickListener(this);

		// Each creation shows the main fragment with its icon highlighted, matching NowMenu's
		// starting value.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.activity_main_frame, mainFragment).commit();
		titleImage.setImageResource(R.drawable.yys_main_head_main);
		mainMenuMain.setImageResource(R.drawable.yys_menu_main_click);
	}

	public void initData() {
		// The update check starts on every creation of this activity, using this context and a
		// property object built from it.
		UpdateHelper updateHelper = new UpdateHelper(this,
				new UpdateProperty(this));
		updateHelper.startUpdate();
	}

	private void initAdvertView() {
		mClose = (ImageView) findViewById(R.id.iv_close);
		mDownload = (TextView) findViewById(R.id.tv_download);
		mAdvert = (RelativeLayout) findViewById(R.id.rl_advert);
		img_game_logo = (ImageView) findViewById(R.id.id_img_game_logo);
		txt_download_tip = (TextView) findViewById(R.id.id_txt_download_tip);
		txt_child_title=(TextView)findViewById(R.id.id_txt_child_title);
		// The banner stays hidden until requestAdvertInfo receives an advert.
		mAdvert.setVisibility(View.GONE);

		// Consuming every touch keeps taps on the banner's background from reaching the page
		// beneath it.
		mAdvert.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		mDownload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (info != null) {
					// 广告点击
					Uri uri = Uri.parse(info.getUrl());
					Intent it = new Intent(Intent.ACTION_VIEW, uri);
					// Targets the stock browser by class name; where it is missing, the system picks
					// a handler.
					it.setClassName("com.android.browser",
							"com.android.browser.BrowserActivity");
					try {
						startActivity(it);
					} catch (ActivityNotFoundException e) {
						it.setComponent(null);
						startActivity(it);
					}
					// Logs one click event, labelled with the advert title, after the browser
					// intent has been started.
					StatService.onEvent(MainActivity.this, "strategy_id",
							info.getTitle(), 1);
				}
			}
		});
		mClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Hides the banner only; the delayed message 1 still arrives later, and setting
				// GONE again has no further effect.
				mAdvert.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Built on the thread that constructs the activity, so both messages are handled there.
	 * Message 1 hides the advert once its display time is up. Message 2, sent by Cut, shows the
	 * settings fragment and clears every menu highlight without changing NowMenu.
	 */
	public Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				mAdvert.setVisibility(View.GONE);
				break;
			case 2:
				getSupportFragmentManager().beginTransaction()
				.replace(R.id.activity_main_frame, settingFragment).commit();		
				titleImage.setImageResource(R.drawable.yys_main_head_setting);
				RestoreImage();
				break;
			}
		}
	};

	/**
	 * The success callback shows the banner and schedules its hiding. Failure callbacks are
	 * ignored, so the banner stays hidden.
	 */
	private void requestAdvertInfo() {
		HttpRequestUtil.getAdvertInfo(new IApiCallBack<Object>() {

			@Override
			public void onSuccess(Object response, Object... obj) {

				if (response != null) {
					try {
						// A response of another type throws here, and the catch only logs it,
						// leaving the banner hidden.
						info = (AdvertInfo) response;
						if (info != null) {
							mAdvert.setVisibility(View.VISIBLE);
							MyXUtilsBitMapUtils
									.GetBitmapUtils(MainActivity.this)
									.GetXUtilsImage(img_game_logo,
											info.getIcon());
							txt_download_tip.setText(info.getTitle());
							txt_child_title.setText(info.getSubtitle());
							// getRemaintTime is read as seconds: "5" gives 5 × 1000 = 5000 ms
							// before message 1 hides the banner. If the value is not a number,
							// parseInt throws after the banner is already visible, so it stays
							// until closed.
							handler.sendEmptyMessageDelayed(1, Integer
									.parseInt(info.getRemaintTime()) * 1000);
						}
					} catch (Exception e) {

						Log.v("------", e.toString());
					}
				}
			}

			@Override
			public void onFailure(Object errorResponse, Object... obj) {

			}
		});
	}

	@Override
	public void onClick(View v) {
		// The header settings button opens a separate SettingActivity, while Cut shows the
		// settings fragment inside this frame. The search row starts SearchActivity. Each page
		// item stores its key in NowMenu before switching, because FragmentSelector reads only
		// that field.
		switch (v.getId()) {
		case R.id.activity_main_head_setting:
			startActivity(new Intent(MainActivity.this, SettingActivity.class));
			break;
		case R.id.activity_main_head_menu:
			menuInOrOut();
			break;
		// This area toggles the menu the same way as the header menu button.
		case R.id.itmo_main_menu_nolinear:
			menuInOrOut();
			break;
		case R.id.itme_main_menu_relative:
			startActivity(new Intent(MainActivity.this, SearchActivity.class));
			break;
		case R.id.itme_main_menu_main:
			NowMenu = MENUMAIN;
			AnimationFragmentSelector();
			break;
		case R.id.itme_main_menu_news:
			NowMenu = MENUNEWS;
			AnimationFragmentSelector();
			break;
		case R.id.itme_main_menu_newplayer:
			NowMenu = MENUNEWPLAYER;
			AnimationFragmentSelector();
			break;
		case R.id.itme_main_menu_video:
			NowMenu = MENUVIDEO;
			AnimationFragmentSelector();
			break;
		case R.id.itme_main_menu_skill:
			NowMenu = MENUSKILL;
			AnimationFragmentSelector();
			break;
		case R.id.itme_main_menu_shishen:
			 NowMenu = MENUSHISHEN;
			 AnimationFragmentSelector();
			break;
		case R.id.itme_main_menu_yuhun:
			NowMenu = MENUYUHUN;
			AnimationFragmentSelector();
			break;
		case R.id.itme_main_menu_synthesis:
			NowMenu = MENUSYNTHESIS;
			AnimationFragmentSelector();
			break;
		}
	}

	/*************************** 动画菜单控制监听事件 ******************************************************/
	public void AnimationFragmentSelector() {
		// With the menu open, the out animation plays first and the fragment is swapped in
		// onAnimationEnd, after the menu is hidden. With the menu closed, the swap happens at
		// once.
		if (IsMenu) {
			if (mainMenuItme != null) {

				Animation animation;
				final int endVisibility;
				if (IsMenu) {
					IsMenu = false;
					animation = AnimationUtils.loadAnimation(this,
							R.anim.main_menu_out);
					endVisibility = View.GONE;
				} else {
					IsMenu = true;
					animation = AnimationUtils.loadAnimation(this,
							R.anim.main_menu_in);
					endVisibility = View.VISIBLE;
					mainMenuItme.setVisibility(endVisibility);
				}

				animation.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						mainMenuItme.setVisibility(endVisibility);
						FragmentSelector();
					}
				});
				mainMenuItme.startAnimation(animation);
			}
		} else {
			FragmentSelector();
		}
	}

	/*************** 进入指定的界面 **************************************/
	public void FragmentSelector() {
		// Resets every icon to its plain image first, so only the icon set in the matching branch
		// below ends up highlighted.
		RestoreImage();
		if (NowMenu.equals(MENUMAIN)) {
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.activity_main_frame, mainFragment).commit();
			titleImage.setImageResource(R.drawable.yys_main_head_main);
			mainMenuMain.setImageResource(R.drawable.yys_menu_main_click);
		} else if (NowMenu.equals(MENUNEWS)) {
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.activity_main_frame, newsFragment).commit();
			titleImage.setImageResource(R.drawable.yys_main_head_news);
			mainMenuNews.setImageResource(R.drawable.yys_menu_news_click);
		} else if (NowMenu.equals(MENUNEWPLAYER)) {
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.activity_main_frame, newPleyerFragment)
					.commit();
			titleImage.setImageResource(R.drawable.yys_main_head_newplayer); 
			mainMenuNewPlayer.setImageResource(R.drawable.yys_menu_newplayer_click);
		} else if (NowMenu.equals(MENUSYNTHESIS)) {
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.activity_main_frame, synthesisFragment)
					.commit();
			titleImage.setImageResource(R.drawable.yys_main_head_syntheasis);
			mainMenuSynthesis.setImageResource(R.drawable.yys_menu_synthesis_click);
		} else if (NowMenu.equals(MENUSHISHEN)) {
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.activity_main_frame, shiShenFragment)
					.commit();
			titleImage.setImageResource(R.drawable.yys_main_head_shishen);
			mainMenuShiShen.setImageResource(R.drawable.yys_menu_shishen_click);
		} else if (NowMenu.equals(MENUYUHUN)) {
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.activity_main_frame, yuHunFragment).commit();
			titleImage.setImageResource(R.drawable.yys_main_head_yuhun);
			mainMenuYuHun.setImageResource(R.drawable.yys_menu_yuhun_click);
		} else if (NowMenu.equals(MENUSKILL)) {
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.activity_main_frame, skillFragment).commit();
			titleImage.setImageResource(R.drawable.yys_main_head_skill);
			mainMenuSkill.setImageResource(R.drawable.yys_menu_skill_click);
		} else if (NowMenu.equals(MENUVIDEO)) {
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.activity_main_frame, videoFragment).commit();
			titleImage.setImageResource(R.drawable.yys_main_head_video);
			mainMenuVideo.setImageResource(R.drawable.yys_menu_video_click);
		} else if (NowMenu.equals(MENUSETTING)) {
			// The settings branch changes only the title image, so all menu icons stay plain.
			getSupportFragmentManager().beginTransaction()
			.replace(R.id.activity_main_frame, settingFragment).commit();
			titleImage.setImageResource(R.drawable.yys_main_head_setting);
		} else {
			// Any unmatched key shows the main page, the same as MENUMAIN.
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.activity_main_frame, mainFragment).commit();
			titleImage.setImageResource(R.drawable.yys_main_head_main);
			mainMenuMain.setImageResource(R.drawable.yys_menu_main_click);
		}
	}

	/*************** 恢复图片 ***************************************/
	public void RestoreImage() {
		// Must cover every menu ImageView; an icon left out would keep its highlight after a
		// switch.
		mainMenuMain.setImageResource(R.drawable.yys_menu_mian);
		mainMenuNews.setImageResource(R.drawable.yys_menu_news);
		mainMenuNewPlayer.setImageResource(R.drawable.yys_menu_newplayer);
		mainMenuSynthesis.setImageResource(R.drawable.yys_menu_synthesis);
		mainMenuVideo.setImageResource(R.drawable.yys_menu_video);
		mainMenuShiShen.setImageResource(R.drawable.yys_menu_shishen);
		mainMenuYuHun.setImageResource(R.drawable.yys_menu_yuhun);
		mainMenuSkill.setImageResource(R.drawable.yys_menu_skill);
	}

	/*****************************************************************
	 * 顶部菜单监听事件 菜单进入或者退出 参数：无 返回结果：无 IsMenu：等于true的时候表示该控件已经打开,false的时候表示控件隐藏
	 *****************************************************************/
	public void menuInOrOut() {
		// Opening makes the menu VISIBLE before the in animation so it can be seen. Closing hides
		// it only in onAnimationEnd, so the out animation plays first. IsMenu flips at once, so a
		// tap during an animation reverses the direction.
		if (mainMenuItme != null) {
			Animation animation;
			final int endVisibility;
			if (IsMenu) {
				IsMenu = false;
				animation = AnimationUtils.loadAnimation(this,
						R.anim.main_menu_out);
				endVisibility = View.GONE;
			} else {
				IsMenu = true;
				animation = AnimationUtils.loadAnimation(this,
						R.anim.main_menu_in);
				endVisibility = View.VISIBLE;
				mainMenuItme.setVisibility(endVisibility);
			}

			animation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					mainMenuItme.setVisibility(endVisibility);
				}
			});
			mainMenuItme.startAnimation(animation);
		}
	}

	@Override
	public void onBackPressed() {
		// With the menu open, back closes it instead of leaving. Otherwise two presses within 2000
		// ms finish the activity. A press at 10,000 ms records that time; a press at 11,500 gives
		// 1,500, not over 2000, so finish runs. A press at 12,500 would give 2,500 and show the
		// hint again.
		if (IsMenu) {
			menuInOrOut();
		} else {
			if ((System.currentTimeMillis() - mExitTime) > 2000) {
				ToastUtil.showShort(MainActivity.this, "再按一次退出程序");
				mExitTime = System.currentTimeMillis();
			} else {
				this.finish();
			}
		}
	}

	/**
	 * Posts a message instead of swapping directly, so the fragment change always runs on the
	 * handler's thread whoever calls this.
	 */
	@Override
	public void Cut() {
		handler.sendEmptyMessage(2);
	}

	/**
	 * Returns the instance stored by init, or null if none has been created.
	 */
	public static InformationAdapter.CutFragment GetCutFragment() {

		return cutf;
	}
}

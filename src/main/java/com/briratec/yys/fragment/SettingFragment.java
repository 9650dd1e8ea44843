/*
 * Runs the settings page. It covers the image and push toggles, kept in preferences, a version
 * label, and buttons that open web pages, copy to the clipboard, open the about screen or check
 * for updates. It also fills two lists. The MOMO entry arrives asynchronously through onBoardCast
 * after QueryUtitls is queried. The game entries are built from saved download records in
 * initData. A Handler takes messages from UpdateHelper and GameAdapter to close the progress
 * dialog or hide the game list. The static DownloadListener is told when downloads are present.
 */
package com.briratec.yys.fragment;

import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.androidquery.AQuery;
import com.baidu.android.pushservice.PushConstants;
import com.baidu.android.pushservice.PushManager;
import com.baidu.mobstat.StatService;
import com.briratec.yys.R;
import com.briratec.yys.activity.AboutusItmoActivity;
import com.briratec.yys.activity.ActivityManager;
import com.briratec.yys.activity.MainActivity;
import com.briratec.yys.activity.WebViewActivity;
import com.briratec.yys.adapter.GameAdapter;
import com.briratec.yys.adapter.MomoAdapter;
import com.briratec.yys.download.DownloadData;
import com.briratec.yys.download.DownloadService;
import com.briratec.yys.httputils.QueryUtitls;
import com.briratec.yys.interfaces.IResponse;
import com.briratec.yys.model.GameModel;
import com.briratec.yys.model.MomoModel;
import com.briratec.yys.model.UpdateProperty;
import com.briratec.yys.utils.DeviceUtils;
import com.briratec.yys.utils.PreferencesUtils;
import com.briratec.yys.utils.UpdateHelper;
import com.briratec.yys.utils.Utils;
import com.briratec.yys.view.MyListView;

import java.util.ArrayList;
import java.util.List;

public class SettingFragment extends Fragment implements View.OnClickListener, IResponse {
	/**
	 * These are preference keys. ISPICTURE_PATH is public so that other code can read the same
	 * setting.
	 */
	private static final String ISPUSH_PATH = "IsPush";
	public static final String ISPICTURE_PATH = "IsPicture";
	private ListView mListView;
	private MyListView gameListView;
	private MomoAdapter mMomoAdapter;
	private GameAdapter mGameAdapter;
	private List<GameModel> gameList,adGameList;
	private ArrayList<MomoModel> mMomoList;
	private View divider;
	private TextView version;
	private LinearLayout update, official, weixin, weibo, about;
	private ToggleButton IsPicture, IsPush;
	private MomoModel momoModel;
	private View mView;
	private ProgressDialog progressDialog;
	/**
	 * A copy of MainActivity.flag taken in initData and handed to GameAdapter.
	 */
	private boolean flag;
	/**
	 * This listener is static, so it is shared by all instances. It must be set through
	 * setDownloadListener before the handler receives 98 or initData finds MainActivity.flags
	 * true, because both call it directly.
	 */
	private static DownloadListener listener = null;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Same view reuse as the news fragment: inflate once, detach from any old parent.
		if (mView == null) {
			mView = inflater.inflate(R.layout.activity_setting_layout, null);
		}
		ViewGroup viewGroup = (ViewGroup) mView.getParent();
		if (viewGroup != null) {
			viewGroup.removeView(mView);
		}
		return mView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
		
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
		initData();
	}

	private void init() {
		gameList = new ArrayList<GameModel>();
		adGameList = new ArrayList<GameModel>();
		mMomoList = new ArrayList<MomoModel>();
		// onBoardCast fills mMomoList in place, so this adapter stays bound to it.
		mMomoAdapter = new MomoAdapter(getActivity(), mMomoList);
		
	}

	public void initView() {
		progressDialog = new ProgressDialog(getActivity());
		mListView = (ListView) mView.findViewById(R.id.xlv_setting_list);
		divider = mView.findViewById(R.id.listView_divider);
		gameListView = (MyListView) mView.findViewById(R.id.down_game_list);
		version = (TextView) mView.findViewById(R.id.activity_setting_version);
		update = (LinearLayout) mView.findViewById(R.id.activity_setting_update);
		official = (LinearLayout) mView
				.findViewById(R.id.activity_setting_official);
		weibo = (LinearLayout) mView.findViewById(R.id.activity_setting_weibo);
		about = (LinearLayout) mView.findViewById(R.id.activity_setting_about);
		weixin = (LinearLayout) mView.findViewById(R.id.activity_setting_weixin);
		IsPicture = (ToggleButton) mView
				.findViewById(R.id.activity_setting_picture);
		IsPush = (ToggleButton) mView.findViewById(R.id.activity_setting_push);
		official.setOnClickListener(this);
		weibo.setOnClickListener(this);
		about.setOnClickListener(this);
		weixin.setOnClickListener(this);
		update.setOnClickListener(this);
		// These listeners are attached before the setChecked calls below. Restoring a saved value
		// that differs from the current state therefore fires them, so a stored push setting of
		// true starts push work each time the view is built.
		IsPicture
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						PreferencesUtils.SetBoolean(ISPICTURE_PATH, isChecked);
					}
				});
		IsPush.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				PreferencesUtils.SetBoolean(ISPUSH_PATH, isChecked);
				if (isChecked) {
					PushManager.startWork(getActivity(),
							PushConstants.LOGIN_TYPE_API_KEY,
							DeviceUtils.getMetaValue(getActivity(), "api_key"));
				} else {
					PushManager.stopWork(getActivity().getApplicationContext());
				}
			}
		});
		
		IsPicture.setChecked(PreferencesUtils.GetBoolean(ISPICTURE_PATH));
		IsPush.setChecked(PreferencesUtils.GetBoolean(ISPUSH_PATH));
		// getPackageInfo can throw; in that case the label keeps its layout text.
		try {
			version.setText("当前版本 " +  Utils.getPackageInfo(getActivity()).versionName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}


	public void initData() {
		adGameList.clear();
		gameList.clear();
		// The flag is consumed: MainActivity.flag is reset, so only this GameAdapter sees true.
		flag = MainActivity.flag;
		MainActivity.flag = false;
		mGameAdapter = new GameAdapter(getActivity(), gameList,handler,flag);
		// This registers the fragment for onBoardCast events. initData runs on every
		// onActivityCreated, and onDestroyView takes the registration back.
		ActivityManager.getInstance().add(this);
		mListView.setAdapter(mMomoAdapter);
		gameListView.setAdapter(mGameAdapter);
		// The reply comes back later through onBoardCast with what equal to 1.
		QueryUtitls.getMomoAppInfo(new AQuery(getActivity()), this);
		// Each saved download record becomes a GameModel tagged with download route 1.
		List<DownloadData> myAdData  = DownloadService.getDownloadDao().getDownloadData(1);
		if (myAdData != null && myAdData.size() > 0){
				divider.setVisibility(View.VISIBLE);
			for (DownloadData downData : myAdData) {
				GameModel gameModel = new GameModel();
				gameModel.setId(downData.getDownloadId());
				gameModel.setName(downData.getDownloadName());
				gameModel.setIcon(downData.getDownloadImagePath());
				gameModel.setPackages(downData.getDownloadPackage());
				gameModel.setSize(downData.getDownloadSize());
				gameModel.setUrl(downData.getDownloadPath());
				gameModel.setVersionName(downData.getDownloadVersionName());
				gameModel.setDownloadRoute(1);
				// Inserting at the front reverses the order, so records A, B, C give C, B, A.
				// Duplicates are detected with GameModel.equals.
				if(!adGameList.contains(gameModel))
					adGameList.add(0, gameModel);
			}
			// gameList was just cleared, so whenever adGameList has entries this check passes and
			// they all go first.
			if (!gameList.containsAll(adGameList)) {
				gameList.addAll(0, adGameList);
			}
		}
		// MainActivity.flags is consumed once, and the listener is told about the downloads.
		if (MainActivity.flags) {
			MainActivity.flags = false;
			listener.hasDown(true);
		}
	}

	public static void setDownloadListener(DownloadListener listener) {
		SettingFragment.listener = listener;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_setting_update:
			// The dialog stays open until the handler receives 99.
			progressDialog.setMessage("检测更新中...");
			progressDialog.show();
			UpdateHelper updateHelper = new UpdateHelper(getActivity(),
					new UpdateProperty(getActivity()), handler);
			updateHelper.setShowToast(true);
			updateHelper.startUpdate();
			break;
		case R.id.activity_setting_official:
			Intent intent = new Intent(getActivity(),WebViewActivity.class);
			intent.putExtra(WebViewActivity.DETAIL_URL, "http://m.gamesite.example/" );
			intent.putExtra(WebViewActivity.TITLE, "星光官网");
			intent.putExtra(WebViewActivity.FLAG, true);
			startActivity(intent);
			break;
		case R.id.activity_setting_weixin:
			ClipboardManager clip = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
			// Copies a fixed account name with no label, then confirms with a toast.
			clip.setPrimaryClip(ClipData.newPlainText(null,"gameofficial")); 
			Toast.makeText(getActivity(), "已复制", Toast.LENGTH_SHORT).show();
			break;
		case R.id.activity_setting_weibo:
			Intent intents = new Intent(getActivity(),WebViewActivity.class);
			intents.putExtra(WebViewActivity.DETAIL_URL, "http://weibo.com/u/0000000000" );
			intents.putExtra(WebViewActivity.TITLE, "星光新浪微博");
			intents.putExtra(WebViewActivity.FLAG, true);
			startActivity(intents);
			break;
		case R.id.activity_setting_about:
			getActivity().startActivity(new Intent(getActivity(), AboutusItmoActivity.class));
			break;

		default:
			break;
		}
	}

	/**
	 * This IResponse hook and doInitData below are empty; setup runs through the lifecycle methods
	 * instead.
	 */
	@Override
	public void doInitFindView() {
		
	}

	@Override
	public void doInitData() {
	}

	@Override
	public void onBoardCast(int what, Object... obj) {
		// What 100 carrying the update action refreshes an adapter only when its list has rows.
		if (what == 100 && obj.length > 0
				&& obj[0].equals("action_update_all_data")) {
			if (mMomoList != null && mMomoList.size() > 0) {
				mMomoAdapter.notifyDataSetChanged();
			}
			if (gameList != null && gameList.size() > 0) {
				mGameAdapter.notifyDataSetChanged();
			}
		}
		// What 1 is keyed by the request URL, and obj[1] carries the server's MomoModel. Its
		// display fields are overwritten with fixed values, and it becomes the only entry in the
		// list.
		if (what == 1 && obj[0].equals("http://mobile.gamesite.example/strategy/momo")) {
			momoModel = (MomoModel) obj[1];
			momoModel.setId("111");
			momoModel.setName("MOMO助手");
			momoModel.setDescription("精品二次元游戏网站");
			momoModel.setPackages("com.briratec.momo");
			mMomoList.clear();
			mMomoList.add(momoModel);
			mMomoAdapter.notifyDataSetChanged();
		}
	}
	/**
	 * Handler() binds to the looper of the thread that creates the fragment, so messages posted
	 * from UpdateHelper and GameAdapter run there. 99 ends the update check, 98 hides the game
	 * list and notifies the listener, and 97 hides it silently.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what == 99){
				progressDialog.dismiss();
			}
			if(msg.what == 98){
				divider.setVisibility(View.GONE);
				gameListView.setVisibility(View.GONE);
				listener.hasDown(true);
			}
			if( msg.what == 97){
				divider.setVisibility(View.GONE);
				gameListView.setVisibility(View.GONE);
			}
		}
	};
	/**
	 * Receives hasDown(true) when the handler gets 98 or when initData finds MainActivity.flags
	 * set.
	 */
	public interface DownloadListener {
		void hasDown(boolean flag);
	}
	@Override
	public void onDestroyView() {
		ActivityManager.getInstance().remove(this);
		super.onDestroyView();
	}
	@Override
	public void onResume() {
		super.onResume();
		/**
		 * 百度统计
		 */
		StatService.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		/**
		 * 百度统计
		 */
		StatService.onPause(this);
	}
}

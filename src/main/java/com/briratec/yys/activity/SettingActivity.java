/*
 * Settings screen with saved toggles for pictures and push, links to outside pages, an update
 * check and two lists. One list shows a single app entry from a server query; the other shows
 * games built from stored download records. onCreate runs init, then initView, then initData,
 * which registers with ActivityManager, starts the query and reads the records. Results arrive
 * through the IResponse callback onBoardCast. One handler takes messages from both the update
 * helper and GameAdapter, and a static DownloadListener is told when the games section changes.
 */
package com.briratec.yys.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.androidquery.AQuery;
import com.baidu.android.pushservice.PushConstants;
import com.baidu.android.pushservice.PushManager;
import com.briratec.yys.R;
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

public class SettingActivity extends Activity implements OnClickListener ,IResponse{

	private ImageView back;
	private LinearLayout update, official, about, weixin, weibo;
	/**
	 * Preference key for the picture toggle. It is public, so other classes can reach it.
	 */
	public static final String ISPICTURE_PATH="IsPicture";
	private static final String ISPUSH_PATH="IsPush";
	private TextView version;
	private ProgressDialog progressDialog;
	private ToggleButton IsPicture, IsPush;
	private ListView mListView; 
	private MyListView gameListView;
	private List<GameModel> gameList;
	private List<GameModel> adGameList;
	private GameAdapter mGameAdapter;
	/**
	 * Copy of MainActivity.flag taken in initData. initData then resets the static to false, so
	 * only the first screen opened after it is set sees true. The copy is passed to GameAdapter.
	 */
	private boolean flag;
	private MomoAdapter mMomoAdapter;
	private View divider;
	private ArrayList<MomoModel> mMomoList;
	private MomoModel momoModel;
	/**
	 * Static, so it stays set across instances. It is set through setDownloadListener and called
	 * with true from initData and from handler message 98, so it must be set before either runs.
	 */
	private static DownloadListener listener=null;
	public interface DownloadListener{
		public void hasDown(boolean downloaded);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_layout);
		init();
		initView();
		initData();
	}
	/**
	 * Creates the lists and the MomoAdapter that initData later attaches.
	 */
	private void init() {
		gameList=new ArrayList<GameModel>();
		adGameList=new ArrayList<GameModel>();
		mMomoList=new ArrayList<MomoModel>();
		mMomoAdapter=new MomoAdapter(SettingActivity.this, mMomoList);
	}
	public void initView() {
		back=(ImageView)findViewById(R.id.activity_main_head_back);
		progressDialog = new ProgressDialog(SettingActivity.this);
		mListView = (ListView) findViewById(R.id.xlv_setting_list);
		divider = findViewById(R.id.listView_divider);
		gameListView=(MyListView)findViewById(R.id.down_game_list);
		version=(TextView)findViewById(R.id.activity_setting_version);
		update=(LinearLayout)findViewById(R.id.activity_setting_update);
		official=(LinearLayout)findViewById(R.id.activity_setting_official);
		weibo=(LinearLayout)findViewById(R.id.activity_setting_weibo);
		about=(LinearLayout)findViewById(R.id.activity_setting_about);
		weixin=(LinearLayout)findViewById(R.id.activity_setting_weixin);
		IsPicture=(ToggleButton)findViewById(R.id.activity_setting_picture);
		IsPush=(ToggleButton)findViewById(R.id.activity_setting_push);
		official.setOnClickListener(this); 
		weibo.setOnClickListener(this);
		about.setOnClickListener(this);
		weixin.setOnClickListener(this);
		update.setOnClickListener(this);
		back.setOnClickListener(this);
		IsPicture.setOnCheckedChangeListener(new OnCheckedChangeListener() {  
            @Override  
            public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {  
                // Every change is saved at once under ISPICTURE_PATH.
                PreferencesUtils.SetBoolean(ISPICTURE_PATH, isChecked);
            }  
        });  
		IsPush.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				PreferencesUtils.SetBoolean(ISPUSH_PATH, isChecked);
				if(isChecked){
					// Starts push with the value DeviceUtils.getMetaValue returns for "api_key".
					// Turning the toggle off stops push work.
					PushManager.startWork(SettingActivity.this, PushConstants.LOGIN_TYPE_API_KEY,DeviceUtils.getMetaValue(SettingActivity.this, "api_key"));
				}else{
					PushManager.stopWork(getApplicationContext());
				}
			}
		});
		// The saved states are applied after the listeners are attached. If a saved value is true,
		// its listener runs, so push is started again here.
		IsPicture.setChecked(PreferencesUtils.GetBoolean(ISPICTURE_PATH));
		IsPush.setChecked(PreferencesUtils.GetBoolean(ISPUSH_PATH));
		// If the package info lookup throws, the version label is left as it is.
		try {
			version.setText("当前版本 "+Utils.getPackageInfo(SettingActivity.this).versionName);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void initData() {
		// Both lists are emptied first, so running initData again does not add duplicate rows.
		adGameList.clear();
		gameList.clear();
		flag = MainActivity.flag;
		MainActivity.flag = false;
		mGameAdapter = new GameAdapter(SettingActivity.this, gameList, handler,flag);
		ActivityManager.getInstance().add(SettingActivity.this);
		mListView.setAdapter(mMomoAdapter);
		gameListView.setAdapter(mGameAdapter);
		// onBoardCast with what 1 later fills mMomoList with the app entry.
		QueryUtitls.getMomoAppInfo(new AQuery(this),this);
		List<DownloadData> dataList = DownloadService.getDownloadDao()
				.getDownloadData(1);
		if(dataList!=null&&dataList.size()>0){
			divider.setVisibility(View.VISIBLE);
			// Each record becomes a GameModel with download route 1. Adding at index 0 reverses
			// the order, so records A, B, C are shown as C, B, A. The contains check depends on
			// GameModel's equals.
			for (DownloadData downloadData : dataList) {

				GameModel gameModel = new GameModel();

				gameModel.setId(downloadData.getDownloadId());
				gameModel.setName(downloadData.getDownloadName());
				gameModel.setIcon(downloadData.getDownloadImagePath());
				gameModel.setPackages(downloadData.getDownloadPackage());
				gameModel.setSize(downloadData.getDownloadSize());
				gameModel.setUrl(downloadData.getDownloadPath());
				gameModel.setVersionName(downloadData.getDownloadVersionName());
				gameModel.setDownloadRoute(1);
				if (!adGameList.contains(gameModel)){
					adGameList.add(0, gameModel);
				}
			}
			// gameList was cleared above, so it is empty here and the whole non-empty batch is
			// always prepended.
			if (!gameList.containsAll(adGameList))
				gameList.addAll(0, adGameList);
		}
		// MainActivity.flags is read once and cleared, so the listener is told only on the first
		// screen opened after it is set.
		if (MainActivity.flags) {
			MainActivity.flags = false;
			listener.hasDown(true);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_main_head_back:
		{
			finish();
		}break;
		case R.id.activity_setting_update:
		{
			// The dialog stays up until the handler receives message 99.
			progressDialog.setMessage("检测更新中...");
			progressDialog.show();
			UpdateHelper helper=new UpdateHelper(SettingActivity.this, new UpdateProperty(SettingActivity.this),handler);
			helper.setShowToast(true);
			helper.startUpdate();
		}break;
		case R.id.activity_setting_official:
		{
			Intent intent=new Intent(SettingActivity.this,WebViewActivity.class);
			intent.putExtra(WebViewActivity.DETAIL_URL, "http://m.portal.example/");
			intent.putExtra(WebViewActivity.TITLE, "星野官网");
			intent.putExtra(WebViewActivity.FLAG, true);
			startActivity(intent);
		}break;
		case R.id.activity_setting_weixin:
		{
			 ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			 // Copies a fixed account name to the clipboard and confirms with a toast.
			 clip.setPrimaryClip(ClipData.newPlainText(null, "fanportal"));
			 Toast.makeText(SettingActivity.this, "已复制", Toast.LENGTH_SHORT).show();
		}break;
		case R.id.activity_setting_weibo:
		{
			Intent intents=new Intent(SettingActivity.this,WebViewActivity.class);
			intents.putExtra(WebViewActivity.DETAIL_URL, "http://social.example/u/1234567890");
			intents.putExtra(WebViewActivity.TITLE, "星野新浪微博");
			intents.putExtra(WebViewActivity.FLAG, true);
			startActivity(intents);
		}break;
		case R.id.activity_setting_about:
		{
			startActivity(new Intent(SettingActivity.this,AboutusItmoActivity.class));
		}break;
		default:
			break;
		}
		
	}

	@Override
	public void doInitFindView() {
	}

	@Override
	public void doInitData() {
	}

	@Override
	public void onBoardCast(int what, Object... arg) {
		// Message 100 carrying the update action refreshes only the lists that have rows.
		if (what == 100 && arg.length > 0 && arg[0].equals("action_update_all_data")) {
			if(mMomoList!=null&&mMomoList.size()>0)
				mMomoAdapter.notifyDataSetChanged();
			if (gameList != null && gameList.size() > 0)
				mGameAdapter.notifyDataSetChanged();
		}
		// Replaces the single app entry with the model in arg[1], after overwriting its id, name,
		// description and package with fixed values.
		if(what==1&&arg[0].equals("http://mobile.gamesite.example/strategy/momo")){
			momoModel=(MomoModel) arg[1];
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
	 * Each code is tested separately. 99 closes the update dialog. 98 hides the games section and
	 * tells the listener. 97 hides the section without telling it.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what == 99) {
				progressDialog.dismiss();
			}
			if(msg.what == 98) {
				divider.setVisibility(View.GONE);
				gameListView.setVisibility(View.GONE);
				listener.hasDown(true);
			}
			if(msg.what == 97) {
				divider.setVisibility(View.GONE);
				gameListView.setVisibility(View.GONE);
			}
		}
	};
	@Override
	protected void onDestroy() {
		// Removes the registration that initData added.
		ActivityManager.getInstance().remove(SettingActivity.this);
		super.onDestroy();
	}
	/**
	 * Stores the listener in the static field, where it serves every later SettingActivity.
	 */
	public static void setDownloadListener(DownloadListener downloadListener){
		listener=downloadListener;
		
	}
}

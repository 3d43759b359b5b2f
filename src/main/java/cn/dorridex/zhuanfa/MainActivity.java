/*
 * Builds the app's home screen. It applies the language label saved in shared preferences before
 * inflating the layout, routes each tile click to a screen or web page, and fires four startup
 * requests whose results come back through onResponseSuccess by request id. Category data from one
 * request is kept for the video-course tiles, and the version response can start a
 * download-and-install flow. That flow hands its outcome back to the UI thread through a Handler.
 * Choosing a language saves the label and restarts this activity, so the new locale is applied on
 * the next initView.
 */
package cn.dorridex.zhuanfa;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import cn.dorridex.zhuanfanew.R;
import cn.norvemex.purchase.base.BaseActivity;
import cn.norvemex.purchase.base.MyApplication;
import cn.norvemex.purchase.dialog.YesOrNoDialog;
import cn.norvemex.purchase.dialog.YesOrNoDialogEntity;
import cn.norvemex.purchase.domain.KechengData;
import cn.norvemex.purchase.domain.ProvinceData;
import cn.norvemex.purchase.network.AbstractRequest;
import cn.norvemex.purchase.network.BeanRequest;
import cn.norvemex.purchase.network.JsonElementRequest;
import cn.norvemex.purchase.network.NetworkManager;
import cn.norvemex.purchase.network.PureListRequest;
import cn.norvemex.purchase.network.ReqTag;
import cn.norvemex.purchase.network.entity.DefaultMamahaoServerError;
import cn.norvemex.purchase.network.entity.MamaHaoServerError;
import cn.norvemex.purchase.utils.AppManager;
import cn.norvemex.purchase.utils.CommonUtils;
import cn.norvemex.purchase.utils.DownloadHelper;
import cn.norvemex.purchase.utils.SharedPreference;
import cn.norvemex.purchase.widget.PickerView;

import com.google.gson.JsonElement;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

public class MainActivity extends BaseActivity {
	
	/**
	 * Back-press state: 0 means the next press only warns, 1 means a press within the reset window
	 * exits the app.
	 */
	private int mBackKeyPressedTimes = 0;
	
	public static MainActivity instance;
	
	/**
	 * Request ids tag each queued request, so onResponseSuccess and onResponseFailure can tell
	 * which reply arrived and how to cast its data.
	 */
	private final int REQUEST_VERSION = 1;

	private final int REQUEST_DATAS = 0;
	
	private final int REQUEST_SUBMIT = 2;
	
	private final int REQUEST_CITYS = 3;
	
	/**
	 * Course categories from the "cate" request; stays null until that reply succeeds, and
	 * jumptoShipinActivity does nothing while it is null.
	 */
	private List<KechengData> shipinDatas;
	/**
	 * Labels shown in the language picker; a label only changes the locale if it matches one of
	 * the strings compared in initView.
	 */
	private List<String> languageDatas;
	
	/**
	 * Reply bean for the "version" request; the app_version and downloadurl accessors read and
	 * write the fields version and downurl.
	 */
	public class UpdateVersion {
		private String version;
		private String downurl;
		
		private String showLan;
		/**
		 * True only when showLan is exactly "1"; null or any other value gives false, so the
		 * language button keeps its layout visibility.
		 */
		public boolean getShowLan(){
			return "1".equals(showLan);
		}
		public void setShowLan(String showLan) {
			this.showLan = showLan;
		}
		public String getApp_version() {
			return version;
		}
		public void setApp_version(String app_version) {
			this.version = app_version;
		}
		public String getDownloadurl() {
			return downurl;
		}
		public void setDownloadurl(String downloadurl) {
			this.downurl = downloadurl;
		}

	}
	
	@Override
	protected void initView() {
	    // The saved label selects the Locale handed to read; an unknown or missing label falls
	    // through to the device default locale.
	    String lan = SharedPreference.getString(context, "language");
	    if("中文".equals(lan)){
	        read(Locale.SIMPLIFIED_CHINESE);
        }else if("English".equals(lan)){
            read(Locale.ENGLISH);
        }else if("한국어".equals(lan)){
            read(Locale.KOREAN);
        }else if("ภาษาไทย".equals(lan)){
            read(Locale.GERMAN);
        }else if("Malayu".equals(lan)){
            read(Locale.ITALIAN);
        }else if("日本语".equals(lan)){
            read(Locale.JAPANESE);
        }else if("ئۇيغۇر تىلى".equals(lan)){
            read(Locale.FRENCH);
        }else{
            read(Locale.getDefault());
        }
		// Inflated after read() so the layout resolves its strings under the chosen locale;
		// swapping these two steps would show the previous language until a restart.
		setContentView(R.layout.activity_main);
		setText(R.id.bt_language, lan, "中文");
	}

	@Override
	protected void initData() {
		
		// Static handle to the most recently initialised instance.
		instance=this;
		jumpToNextActivity(SplashActivity.class, false);
		findViewById(R.id.ll_tuwentuiguang).setOnClickListener(this);
		findViewById(R.id.ll_shipintuiguang).setOnClickListener(this);
		findViewById(R.id.ll_tijiaotuiguang).setOnClickListener(this);
		findViewById(R.id.ll_zhongguokeyuan).setOnClickListener(this);
		findViewById(R.id.ll_guojikeyuan).setOnClickListener(this);
		findViewById(R.id.ll_jingzhunkeyuan).setOnClickListener(this);
		findViewById(R.id.ll_zidaokeyuan).setOnClickListener(this);
		findViewById(R.id.ll_weixinjiaqun).setOnClickListener(this);
		findViewById(R.id.ll_weixinhufen).setOnClickListener(this);
		findViewById(R.id.ll_qqjiaqun).setOnClickListener(this);
		findViewById(R.id.ll_qqhufen).setOnClickListener(this);
		findViewById(R.id.ll_mainfeitijiao).setOnClickListener(this);
		findViewById(R.id.ll_mywenzhang).setOnClickListener(this);
		findViewById(R.id.ll_wenzhang).setOnClickListener(this);
		findViewById(R.id.ll_wenzhangliulan).setOnClickListener(this);
		findViewById(R.id.ll_taobaofenxiao).setOnClickListener(this);
		findViewById(R.id.ll_taobaoke).setOnClickListener(this);
		findViewById(R.id.ll_weishangkecheng).setOnClickListener(this);
		findViewById(R.id.ll_yinliu).setOnClickListener(this);
		findViewById(R.id.ll_xiaoshoujiqiao).setOnClickListener(this);
		findViewById(R.id.ll_gongzonghao).setOnClickListener(this);
		findViewById(R.id.ll_shitikaidian).setOnClickListener(this);
		findViewById(R.id.ll_dailichaxun).setOnClickListener(this);
		findViewById(R.id.ll_changjianwenti).setOnClickListener(this);
		findViewById(R.id.ll_guanyuruanjian).setOnClickListener(this);
		findViewById(R.id.ll_baofenpingtai).setOnClickListener(this);
		findViewById(R.id.ll_shezhizhiding).setOnClickListener(this);
		findViewById(R.id.ll_baofenyulan).setOnClickListener(this);
		findViewById(R.id.ll_lianghaokeyuan).setOnClickListener(this);
		findViewById(R.id.ll_url_wenzhang).setOnClickListener(this);
		findViewById(R.id.ll_wenzhangzhiru).setOnClickListener(this);
		findViewById(R.id.ll_wangshangkeyuan).setOnClickListener(this);
		findViewById(R.id.ll_chaojikeyuan).setOnClickListener(this);
		findViewById(R.id.ll_hangyekeyuan).setOnClickListener(this);
		findViewById(R.id.ll_jingzhunsskeyuan).setOnClickListener(this);
		findViewById(R.id.ll_quyukeyuan).setOnClickListener(this);
		findViewById(R.id.bt_language).setOnClickListener(this);
		// The four requests run through the queue, and their replies are matched in
		// onResponseSuccess by the id passed to addRequestQueue.
		requestSubmit();
		requestGoodsDatas();
		requestCitys();
		requestVersion();
		// Built after the requests are queued; it is only read when the language button is tapped.
		languageDatas = new ArrayList<String>();
		languageDatas.add("中文");
		languageDatas.add("English");
		languageDatas.add("한국어");
		languageDatas.add("ภาษาไทย");
		languageDatas.add("Malayu");
		languageDatas.add("日本语");
		languageDatas.add("ئۇيغۇر تىلى");
	}

	/**
	 * Sets the locale on the resources' shared Configuration and pushes it with
	 * updateConfiguration, so every later getString and inflate on these resources uses that
	 * locale.
	 */
	private void read(Locale l)
	{
		SharedPreferences sp = getSharedPreferences("language_choice", Context.MODE_PRIVATE);
		int id = sp.getInt("id", 0);

		Resources resources = this.getResources();
		Configuration config = resources.getConfiguration();
		DisplayMetrics dm = resources.getDisplayMetrics();
		config.locale = l;
		resources.updateConfiguration(config, dm);
	}
	@Override
	protected void processClick(View v) {
		// Tiles that go through the Class overload of startActivity are gated on activation; tiles
		// that build an Intent open without that check.
		switch (v.getId()) {
		case R.id.bt_language:
			showPickerDialog(languageDatas);
			break;
		case R.id.ll_tuwentuiguang:
			startActivity(new Intent(context,TuwenTuiguangActivity.class));
			break;
		case R.id.ll_shipintuiguang:
			startActivity(new Intent(context,ShipinTuiguangActivity.class));
			break;
		case R.id.ll_tijiaotuiguang:
			startActivity(TijiaoTuiguangActivity.class);
			break;
		case R.id.ll_zhongguokeyuan:
			startActivity(ZhongguoKeyuanActivity.class);
			break;
		case R.id.ll_guojikeyuan:
			startActivity(GuojiKeyuanActivity.class);
			break;
		case R.id.ll_jingzhunkeyuan:
			startActivity(JingzhunKeyuanActivity.class);
			break;
		case R.id.ll_zidaokeyuan:
			startActivity(ZidaoKeyuanActivity.class);
			break;
			
		case R.id.ll_lianghaokeyuan:
			startActivity(LianghaoKeyuanActivity.class);
			break;
			
		case R.id.ll_wangshangkeyuan:
			startActivity(WangshangkeyuanActivity.class);
			break;
		case R.id.ll_chaojikeyuan:
			startActivity(ChaojikeyuanActivivty.class);
			break;
		case R.id.ll_hangyekeyuan:
			startActivity(HangyeKeyuanActivity.class);
			break;
		case R.id.ll_jingzhunsskeyuan:
			startActivity(JingzhunsskeyuanActivivty.class);
			break;
		case R.id.ll_quyukeyuan:
			startActivity(QuyuKeyuanActivity.class);
			break;
		case R.id.ll_weixinjiaqun:
			startActivity(new Intent(context,WeixinjiaqunActivity.class));
			break;
		case R.id.ll_weixinhufen:
			startActivity(new Intent(context,WeixinHufenActivity.class));
			break;
			
		case R.id.ll_qqjiaqun:
			startActivity(new Intent(context,QQjiaqunActivity.class));
			break;
		case R.id.ll_qqhufen:
			startActivity(new Intent(context,QQhufenActivity.class));
			break;
			
		case R.id.ll_mainfeitijiao:
			startActivity(TijiaoMingpian.class);
			break;
			
		case R.id.ll_wenzhang:
			startActivity(WenzhangListActivity.class);
			break;
		case R.id.ll_wenzhangliulan:
			startActivity(new Intent(context,AnlizhanshiActivity.class));
			break;
		case R.id.ll_mywenzhang:
			startActivity(MywenzhangActivity.class);
			break;
			
		case R.id.ll_url_wenzhang:
			startActivity(URLzhiruActivivty.class);
			break;
			
		case R.id.ll_wenzhangzhiru:
			startActivity(WenzhangzhiruActivivty.class);
			break;
			
		case R.id.ll_baofenpingtai:
			startActivity(BaofenpingtaiActivity.class);
			break;
		case R.id.ll_shezhizhiding:
			startActivity(ShezhizhidingActivity.class);
			break;
		case R.id.ll_baofenyulan:
			startActivity(BaofenyulanActivity.class);
			break;
		case R.id.ll_taobaofenxiao:
			// Video-course tiles pass a localized title, which is matched against category names
			// from the "cate" reply.
			jumptoShipinActivity(getString(R.string.taobao_fenxiao));
			break;
		case R.id.ll_taobaoke:
			jumptoShipinActivity(getString(R.string.taobaoke));
			break;
		case R.id.ll_weishangkecheng:
			jumptoShipinActivity(getString(R.string.weishangkecheng));
			break;
		case R.id.ll_yinliu:
			jumptoShipinActivity(getString(R.string.yinliufangfa));
			break;
		case R.id.ll_xiaoshoujiqiao:
			jumptoShipinActivity(getString(R.string.xiaoshoujiqiao));
			break;
		case R.id.ll_gongzonghao:
			jumptoShipinActivity(getString(R.string.gongzonghao));
			break;
		case R.id.ll_shitikaidian:
			jumptoShipinActivity(getString(R.string.shitikaidian));
			break;
		case R.id.ll_dailichaxun:
			jumpToWebview("http://www.courses-host.example/dl/", getString(R.string.daili_chaxun), true);
			break;
		case R.id.ll_changjianwenti:
			jumpToWebview("http://courses-host.example/que/t2", getString(R.string.changjian_wenti), true);
			break;
		case R.id.ll_guanyuruanjian:
			startActivity(new Intent(context,AboutUsActivity.class));
			break;

		}
	}

	/**
	 * Overload taking a Class, separate from the framework's Intent version: it opens the screen
	 * only for an activated user and otherwise shows a one-button notice whose listener does
	 * nothing, so the tap just closes it.
	 */
	private void startActivity(Class clazz){
		if(MyApplication.getInstance().isUserLogin()){
			jumpToNextActivity(clazz, false);
		}else{
			new YesOrNoDialog(context,
					new YesOrNoDialogEntity("您尚未激活,无法进入此栏目", "", "确定"),
					new YesOrNoDialog.OnYesOrNoDialogClickListener() {

						@Override
						public void onYesOrNoDialogClick(
								YesOrNoDialog.YesOrNoType yesOrNoType) {
						}
					}).show();
		}
	}
	
	/**
	 * Linear search of the loaded categories for the first whose name equals title. For example,
	 * the taobaoke tile opens ShipinKechengActivity with the matching category's name and id, and
	 * no match opens nothing. The match depends on the string resolved under the current locale.
	 */
	private void jumptoShipinActivity(String title){
		if(MyApplication.getInstance().isUserLogin()){
			if (shipinDatas == null) {
				return;
			}
			for (KechengData sd : shipinDatas) {
				if (title.equals(sd.getCatename())) {
					startActivity(new Intent(context,ShipinKechengActivity.class).putExtra("title", sd.getCatename()).putExtra("id", sd.getId()));
					break;
				}
			}
		}else{
			new YesOrNoDialog(context,
					new YesOrNoDialogEntity("您尚未激活,无法进入此栏目", "", "确定"),
					new YesOrNoDialog.OnYesOrNoDialogClickListener() {

						@Override
						public void onYesOrNoDialogClick(
								YesOrNoDialog.YesOrNoType yesOrNoType) {
						}
					}).show();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	public void onBackPressed() {
		// The first press warns and arms the exit; a background thread resets the counter after
		// 2000 ms, so only a second press inside that window finishes every activity through
		// AppManager.
		if (mBackKeyPressedTimes == 0) {
			showToast(getString(R.string.exit_app));
			mBackKeyPressedTimes = 1;
			
			new Thread(){
				@Override
				public void run() {
					try {
						Thread.sleep(2000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					} finally {
						mBackKeyPressedTimes = 0;
					}
				}
			}.start();
		} else {
			AppManager.getInstance().finishAllActivity();
			super.onBackPressed();
		}
	}

	/**
	 * Sends the device id as "cid"; the reply's "status" string is stored on MyApplication in
	 * onResponseSuccess, and a failed call leaves that state untouched.
	 */
	private void requestSubmit(){
		showProgressBar(null);
		JsonElementRequest<MamaHaoServerError> req = new JsonElementRequest<MamaHaoServerError>(context,  
				"login", this);
		req.setParam("cid", MyApplication.getInstance().getDeviceId(context));
		addRequestQueue(req,REQUEST_SUBMIT);
	}
	
	//课程分类列表
	private void requestGoodsDatas() {
		showProgressBar(null);
		PureListRequest<KechengData,MamaHaoServerError> req = new PureListRequest<KechengData,MamaHaoServerError>(context, "cate",
				this, KechengData.class);
		addRequestQueue(req, REQUEST_DATAS,new ReqTag.Builder().handleSimpleRes(true));
	}
	
	private void requestCitys() {
		showProgressBar(null);
		PureListRequest<ProvinceData, MamaHaoServerError> req = new PureListRequest<ProvinceData, MamaHaoServerError>(
				context, "city", this, ProvinceData.class);
		// The "city" endpoint also takes cate=city; the resulting province list is stored app-wide
		// on MyApplication.
		req.setParam("cate", "city");
		addRequestQueue(req, REQUEST_CITYS);
	}
	
	private void requestVersion() {
		showProgressBar(null);
		BeanRequest<UpdateVersion,DefaultMamahaoServerError> req = new BeanRequest<UpdateVersion,DefaultMamahaoServerError>(context, "version",
				this, UpdateVersion.class,false);
		// apiCode and platform must be set before getPostToken, because the token is computed from
		// the parameters present at that moment; "token" is added afterwards and is not part of
		// its own input.
		req.setParam("apiCode", "_app_check_001");
		req.setParam("platform", "101");
		String token=NetworkManager.getInstance().getPostToken(req.getParam());
		req.setParam("token", token);
		addRequestQueue(req, REQUEST_VERSION,new ReqTag.Builder().handleSimpleRes(true));
	}
	
	@Override
	protected void onResponseSuccess(ReqTag tag, Object data) {
		super.onResponseSuccess(tag, data);
		switch (tag.getReqId()) {
		case REQUEST_DATAS:
			shipinDatas = (List<KechengData>)data;
			break;
		case REQUEST_CITYS:
			MyApplication.getInstance().setCityDatas((List<ProvinceData>)data);
			break;
		case REQUEST_VERSION:
			UpdateVersion updateVersion=(UpdateVersion)data;
			// Any string difference, higher or lower, from the installed version triggers the
			// update prompt; there is no ordering comparison.
			if(!updateVersion.getApp_version().equals(CommonUtils.getAppVersion(context))){
				alertUpdate("发现新版本，是否更新", updateVersion.getDownloadurl());
			}
			if(updateVersion.getShowLan()){
			    findViewById(R.id.bt_language).setVisibility(View.VISIBLE);
			}
			break;
		case REQUEST_SUBMIT:	
		    // Expects the reply to be a JSON object with a "status" member, read as a string.
		    MyApplication.getInstance().setState(((JsonElement)data).getAsJsonObject().get("status").getAsString());
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResponseFailure(ReqTag tag, MamaHaoServerError error,
			AbstractRequest.MamaHaoError clientError) {
		// Every failure is left to the base class; the REQUEST_SUBMIT case adds nothing.
		super.onResponseFailure(tag, error, clientError);
		switch (tag.getReqId()) {
		case REQUEST_SUBMIT:
			break;
		}

	}
	
	/**
	 * Set by the download thread before it posts INSTALL; install() reads it after that message
	 * reaches the UI thread.
	 */
	private File file;
	private ProgressDialog progressDialog;

	/**
	 * Message codes for the Handler below; ALERT_UPDATE shares the value 0 with REQUEST_DATAS, but
	 * the two sets are used in separate switches.
	 */
	private final int ALERT_UPDATE = 0;
	private final int CONN_ERROR = 1;
	private final int INSTALL = 2;
	private final int FAIL_DOWNLOAD = 3;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case CONN_ERROR:
				Toast.makeText(getApplicationContext(), "网络连接失败",
						Toast.LENGTH_SHORT).show();
				break;
			case INSTALL:
				install();
				break;
			case FAIL_DOWNLOAD:
				Toast.makeText(getApplicationContext(), "下载失败",
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	protected void alertUpdate(String msg, final String url) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Not cancelable, so the user must pick update or later.
		builder.setTitle("版本更新").setMessage(msg).setCancelable(false);
		builder.setPositiveButton("更新", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// One Message per tap, filled with FAIL_DOWNLOAD or INSTALL once the download
				// finishes.
				final Message msg = new Message();
				progressDialog = new ProgressDialog(MainActivity.this);
				progressDialog.setTitle("正在下载");
				progressDialog
						.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				progressDialog.show();
				// The download runs off the UI thread and drives the horizontal progress dialog
				// passed to DownloadHelper.
				new Thread() {
					@Override
					public void run() {
						file = new DownloadHelper().downloadNewVersion(url,
								progressDialog);
						progressDialog.dismiss();
						// A missing file or an APK that fails the signature check both end as a
						// download failure toast; only a matching APK goes on to install.
						if (file == null || !isSignedLikeThisApp(file)) {
							msg.what = FAIL_DOWNLOAD;
							handler.sendMessage(msg);
						} else {
							msg.what = INSTALL;
							handler.sendMessage(msg);
						}

					}
				}.start();
			}
		});
		builder.setNegativeButton("下次", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});

		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	private boolean isSignedLikeThisApp(File apk) {
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apk.getPath(), PackageManager.GET_SIGNATURES);
		// Rejects archives the package manager cannot parse, archives without signatures, and
		// archives whose package name differs from this app's.
		if (archive == null || archive.signatures == null || !getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo own = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			// Compares signatures as sets, so order and duplicates don't matter; an installed app
			// with no signatures never matches.
			return own.signatures != null && own.signatures.length > 0
					&& new HashSet<Signature>(Arrays.asList(own.signatures))
							.equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Hands the downloaded APK to the system installer by file URI and APK MIME type, using the
	 * framework's Intent overload rather than the activation-gated one.
	 */
	protected void install() {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");

		startActivity(intent);
	}
	
	
	
	private void showPickerDialog(List<String> list){

        // One-element array so the anonymous listener can record the picked label; it holds
        // whatever text onSelect last reported.
        final String[] result = new String[1];
        View outerView = LayoutInflater.from(this).inflate(R.layout.dialog_machine_lease_picker_view,null);
        PickerView pv = (PickerView)outerView.findViewById(R.id.pick_view);
        pv.setOnSelectListener(new PickerView.onSelectListener() {

            @Override
            public void onSelect(String text) {
                result[0] = text;
            }
        });
        pv.setData(list);

        // Bottom-anchored, full-width sheet, sized after setContentView through its window.
        final Dialog dialog = new Dialog(this, R.style.ActionSheetDialogStyle);
        dialog.setContentView(outerView);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.show();

        // 取消选择语言
        Button btnCancel = (Button) outerView.findViewById(R.id.btn_wheel_view_cancel);
        btnCancel.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();
            }

        });

        // 保存所选语言并重新打开首页
        Button btnOk = (Button) outerView.findViewById(R.id.btn_wheel_view_ok);
        btnOk.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                
                // Restarting runs initView again, which reads this saved label and applies the
                // matching locale before inflating the layout.
                SharedPreference.saveToSP(context, "language", result[0]);
                finish();
                Intent intent = new Intent();
                intent.setClass(context,MainActivity.class);
                context.startActivity(intent);
                
                dialog.cancel();
            }
        });
    
	}

}

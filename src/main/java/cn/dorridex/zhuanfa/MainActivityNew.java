/*
 * Serves as the home screen: it shows two grids of entry tiles, sends taps on tiles and other
 * views to further screens, and queues four server requests when it starts. initView applies the
 * saved language to the app resources before inflating the layout, and initData then fills the
 * tile lists, attaches the listeners and queues the requests. Each response returns through
 * onResponseSuccess and is routed by its request id. Most navigation passes a login check: an
 * activated user gets the screen, anyone else gets a one-button notice. A differing server version
 * can lead to an update dialog, a background download and a Handler message that opens the package
 * installer; picking a language saves it and restarts the activity so initView applies it.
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
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import cn.dorridex.zhuanfanew.R;
import cn.norvemex.purchase.adapter.BaseViewHolder;
import cn.norvemex.purchase.adapter.CommonAdapter;
import cn.norvemex.purchase.base.BaseActivity;
import cn.norvemex.purchase.base.MyApplication;
import cn.norvemex.purchase.dialog.YesOrNoDialog;
import cn.norvemex.purchase.dialog.YesOrNoDialog.OnYesOrNoDialogClickListener;
import cn.norvemex.purchase.dialog.YesOrNoDialog.YesOrNoType;
import cn.norvemex.purchase.dialog.YesOrNoDialogEntity;
import cn.norvemex.purchase.domain.HomeData;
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
import cn.norvemex.purchase.widget.PickerView.onSelectListener;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Suppresses lint's API-level warnings for the whole class.
 */
@SuppressLint("NewApi")
public class MainActivityNew extends BaseActivity {
    /**
     * Static reference to the most recently set-up instance, assigned at the start of initData;
     * nothing in this class clears it.
     */
    public static MainActivityNew instance;
    /**
     * datas1 and datas2 back the two grids; each HomeData holds a title, an icon resource and a
     * type code that the grid click listeners switch on.
     */
    private List<HomeData> datas, datas1, datas2, datas3, datas4, datas5, datas6,datas7;
    private HomeAdapter adapter, adapter2, adapter1, adapter3, adapter4, adapter5,adapter6,adapter7;
    /**
     * 0 means the next back press only shows the exit hint; 1 means a press within the following 2
     * seconds exits. A background thread resets it to 0.
     */
    private int mBackKeyPressedTimes = 0;
    /**
     * Display names offered by the language picker. The chosen string is saved under "language"
     * and compared literally in initView, so these entries must match those literals exactly.
     */
    private List<String> languageDatas;

    /**
     * Video course categories from the REQUEST_DATAS response; null until that response arrives,
     * and while null jumptoShipinActivity opens nothing.
     */
    private List<KechengData> shipinDatas;
    /**
     * Request ids given to addRequestQueue and read back through ReqTag.getReqId in
     * onResponseSuccess, so each must be distinct.
     */
    private final int REQUEST_DATAS = 0;
    private final int REQUEST_VERSION = 1;
    private final int REQUEST_SUBMIT = 2;
    private final int REQUEST_CITYS = 3;
    /**
     * Shared between the download thread and the main thread: the thread assigns file before
     * posting INSTALL, and install() reads it after the message arrives.
     */
    private ProgressDialog progressDialog;
    private File file;

    @Override
    protected void initView() {
        // The language name saved by showPickerDialog selects a Locale; a missing or unmatched
        // value falls back to the device default locale.
        String lan = SharedPreference.getString(context, "language");
        if ("中文".equals(lan)) {
            read(Locale.SIMPLIFIED_CHINESE);
        } else if ("English".equals(lan)) {
            read(Locale.ENGLISH);
        } else if ("한국어".equals(lan)) {
            read(Locale.KOREAN);
        } else if ("ภาษาไทย".equals(lan)) {
            read(Locale.GERMAN);
        } else if ("Malayu".equals(lan)) {
            read(Locale.ITALIAN);
        } else if ("日本语".equals(lan)) {
            read(Locale.JAPANESE);
        } else if ("ئۇيغۇر تىلى".equals(lan)) {
            read(Locale.FRENCH);
        } else {
            read(Locale.getDefault());
        }
        // Runs after read so that the layout and its strings are inflated under the locale just
        // applied.
        setContentView(R.layout.activity_main2);
        setText(R.id.bt_language, lan, "中文");
    }

    @Override
    protected void initData() {
        // Set first so the static reference is available while the rest of setup runs.
        instance = this;
        // Starting the splash screen does not block, so the tiles and requests below are still set
        // up underneath it.
        jumpToNextActivity(SplashActivity.class, false);
        datas1 = new ArrayList<HomeData>();
        // The fourth argument is the type code matched in the listview1 listener; for example 38
        // opens the group screen through the login-checked startActivity(Class).
        datas1.add(new HomeData("微商加群", R.drawable.ic_home_10, 0, 38));
        datas1.add(new HomeData("微商互粉", R.drawable.ic_home_11, 0, 15));
        datas1.add(new HomeData("提交二维码", R.drawable.ic_home_14, 0, 18));
        datas1.add(new HomeData("引流课堂", R.drawable.ic_home_27, 0, 39));
        datas1.add(new HomeData("我要发圈", R.drawable.ic_home_1, 0, 36));
        datas1.add(new HomeData("一键跟圈", R.drawable.ic_home_5, 0, 37));

        datas2 = new ArrayList<HomeData>();
        datas2.add(new HomeData(getString(R.string.zhongguo_keyuan), R.drawable.ic_home_4, 0, 4));
        datas2.add(new HomeData(getString(R.string.guoji_keyuan), R.drawable.ic_home_5, 0, 5));
        datas2.add(new HomeData(getString(R.string.jingzhun_keyuan), R.drawable.ic_home_6, 0, 6));
        datas2.add(new HomeData(getString(R.string.zidao_keyuan), R.drawable.ic_home_7, 0, 7));
        datas2.add(new HomeData(getString(R.string.lianghao_keyuan), R.drawable.ic_home_8, 0, 8));
        datas2.add(new HomeData("行业客源", R.drawable.ic_home_2, 0, 11));
        datas2.add(new HomeData(getString(R.string.tuwen_tuiguang), R.drawable.ic_home_1, 0, 1));
        datas2.add(new HomeData(getString(R.string.tijiao_tuiguang), R.drawable.ic_home_3, 0, 3));

        // Added after datas2 is built but into datas1, so the about tile is the seventh tile, at
        // index 6, of the first grid.
        datas1.add(new HomeData(getString(R.string.guanyu_ruanjian), R.drawable.ic_home_31, 0, 35));

        GridView listview1 = (GridView) findViewById(R.id.listview1);
        GridView listview2 = (GridView) findViewById(R.id.listview2);
        adapter2 = new HomeAdapter(this, datas2, R.layout.item_home_gird);
        adapter1 = new HomeAdapter(this, datas1, R.layout.item_home_gird);
        listview1.setAdapter(adapter1);
        listview2.setAdapter(adapter2);
        listview1.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The target is chosen by the tile's type code, not its position, so tiles can be
                // reordered without touching the switch.
                int type = datas1.get(position).getType();
                switch (type) {
                    case 15://微商互粉
                        // Type 15 checks login itself because it must pass the isHufen extra,
                        // which startActivity(Class) cannot carry.
                        if(MyApplication.getInstance().isUserLogin()){
                            startActivity(new Intent(context, WeishangjiaqunActivity.class)
                                    .putExtra("isHufen", true));
                        }else{
                            // The listener is empty, so the dialog only informs the user and
                            // closes.
                            new YesOrNoDialog(context, new YesOrNoDialogEntity("您尚未激活,无法进入此栏目", "", "确定"), new OnYesOrNoDialogClickListener() {
                                @Override
                                public void onYesOrNoDialogClick(YesOrNoType yesOrNoType) {

                                }
                            }).show();
                        }

                        break;
                    case 18://提交二维码

                        // Types 18, 36, 37 and 38 go through startActivity(Class), which performs
                        // the login check.
                        startActivity(TijiaoMingpian.class);

                        break;
                    case 35://关于软件
                        // Uses the framework startActivity(Intent), so the about screen opens
                        // without a login check.
                        startActivity(new Intent(context, AboutUsActivity.class));
                        break;
                    case 36://我要发圈
                        startActivity(FaquanActivity.class);
                        break;
                    case 37://一键跟圈
                        startActivity(TheySayActivity.class);
                        break;
                    case 38://微商加群
                        startActivity(WeishangjiaqunActivity.class);
                        break;
                    case 39://引流课堂
                        if(MyApplication.getInstance().isUserLogin()){
                            // A web page, not an activity class, so the login check is written
                            // inline here.
                            jumpToWebview("http://classroom.example/", "引流课堂", true);
                        }else{
                            new YesOrNoDialog(context, new YesOrNoDialogEntity("您尚未激活,无法进入此栏目", "", "确定"), new OnYesOrNoDialogClickListener() {
                                @Override
                                public void onYesOrNoDialogClick(YesOrNoType yesOrNoType) {

                                }
                            }).show();
                        }

                        break;
                    default:
                        break;
                }
            }
        });


        listview2.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Type 1 and type 35 build an Intent and so open without a login check; the other
                // cases go through startActivity(Class).
                int type = datas2.get(position).getType();
                switch (type) {
                    case 1:// 图文推广
                        startActivity(new Intent(context, TuwenTuiguangActivity.class));
                        break;
                    case 3:// 提交推广
                        startActivity(TijiaoTuiguangActivity.class);
                        break;
                    case 4:// 中国客源
                        startActivity(ZhongguoKeyuanActivity.class);
                        break;
                    case 5:// 国际客源
                        startActivity(GuojiKeyuanActivity.class);
                        break;
                    case 6:// 精准客源
                        startActivity(JingzhunKeyuanActivity.class);
                        break;
                    case 7:// 自到客源
                        startActivity(ZidaoKeyuanActivity.class);
                        break;
                    case 8:// 靓号客源
                        startActivity(LianghaoKeyuanActivity.class);
                        break;
                    case 9://网商客源
                        startActivity(WangshangkeyuanActivity.class);
                        break;
                    case 10://超级客源
                        startActivity(ChaojikeyuanActivivty.class);
                        break;
                    case 11:
                        // Type 11, the industry tile, opens the search screen through the login
                        // check.
                        startActivity(SearchActivity.class);

                        break;
                    case 12://精准三四线
                        startActivity(JingzhunsskeyuanActivivty.class);
                        break;
                    case 13://区域客源
                        startActivity(QuyuKeyuanActivity.class);
                        break;
                    case 35://关于软件
                        startActivity(new Intent(context, AboutUsActivity.class));
                        break;
                    default:
                        break;
                }
            }
        });

        // Registers the activity as the click listener for the language button and the
        // instructions text; both clicks are handled in processClick.
        findViewById(R.id.bt_language).setOnClickListener(this);
        findViewById(R.id.tv_desc).setOnClickListener(this);

        // Four requests are queued together and each calls showProgressBar. Because every response
        // is routed by its id, handling does not depend on the order in which they return.
        requestSubmit();//提交设备号建立档案
        requestGoodsDatas();
        requestCitys();
        requestVersion();
        // Filled here, before the user can tap the language button that opens the picker with this
        // list.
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
     * Changes the locale of the shared Resources configuration in place, so later resource lookups
     * in this process, including setContentView and getString, use the new language.
     */
    private void read(Locale locale) {
        SharedPreferences sp = getSharedPreferences("language_choice",
                Context.MODE_PRIVATE);
        int id = sp.getInt("id", 0);
        Resources resources = getResources();
        Configuration config = resources.getConfiguration();
        DisplayMetrics dm = resources.getDisplayMetrics();
        config.locale = locale;
        resources.updateConfiguration(config, dm);
    }

    @Override
    protected void processClick(View v) {
        // Dispatches on the clicked view's id. Cases that build an Intent open directly; cases
        // that pass a Class go through the login check in startActivity(Class).
        switch (v.getId()) {
            case R.id.tv_desc:
                // The usage instructions open as a web page with no login check.
                jumpToWebview(
                        "http://courses.example/Public/scouceinstruction.html",
                        "使用说明", true);
                break;
            case R.id.bt_language:
                // Opens the bottom picker; confirming a choice restarts this activity in the new
                // language.
                showPickerDialog(languageDatas);
                break;
            case R.id.ll_tuwentuiguang: // 图文推广
                startActivity(new Intent(context, TuwenTuiguangActivity.class));
                break;
            case R.id.ll_shipintuiguang: // 视频推广
                startActivity(new Intent(context, ShipinTuiguangActivity.class));
                break;
            case R.id.ll_tijiaotuiguang: // 提交推广
                startActivity(TijiaoTuiguangActivity.class);
                break;
            case R.id.ll_zhongguokeyuan: // 中国客源
                startActivity(ZhongguoKeyuanActivity.class);
                break;
            case R.id.ll_guojikeyuan: // 国际客源
                startActivity(GuojiKeyuanActivity.class);
                break;
            case R.id.ll_jingzhunkeyuan: // 精准客源
                startActivity(JingzhunKeyuanActivity.class);
                break;
            case R.id.ll_zidaokeyuan: // 自到客源
                startActivity(ZidaoKeyuanActivity.class);
                break;
            case R.id.ll_lianghaokeyuan: // 靓号客源
                startActivity(LianghaoKeyuanActivity.class);
                break;
            case R.id.ll_wangshangkeyuan: // 网上客源
                startActivity(WangshangkeyuanActivity.class);
                break;
            case R.id.ll_chaojikeyuan: // 超级客源
                startActivity(ChaojikeyuanActivivty.class);
                break;
            case R.id.ll_hangyekeyuan: // 行业客源
                startActivity(HangyeKeyuanActivity.class);
                break;
            case R.id.ll_jingzhunsskeyuan: // 精准三四线客源
                startActivity(JingzhunsskeyuanActivivty.class);
                break;
            case R.id.ll_quyukeyuan: // 区域客源
                startActivity(QuyuKeyuanActivity.class);
                break;
            case R.id.ll_weixinjiaqun: // 微信加群
                startActivity(new Intent(context, WeixinjiaqunActivity.class));
                break;
            case R.id.ll_weixinhufen: // 微信互粉
                startActivity(new Intent(context, WeixinHufenActivity.class));
                break;
            case R.id.ll_qqjiaqun: // QQ加群
                startActivity(new Intent(context, QQjiaqunActivity.class));
                break;
            case R.id.ll_qqhufen: // QQ互粉
                startActivity(new Intent(context, QQhufenActivity.class));
                break;
            case R.id.ll_mainfeitijiao: // 提交二维码
                startActivity(TijiaoMingpian.class);
                break;
            case R.id.ll_wenzhang: // 文章列表
                startActivity(WenzhangListActivity.class);
                break;
            case R.id.ll_wenzhangliulan://文章浏览
                startActivity(new Intent(context, AnlizhanshiActivity.class));
                break;
            case R.id.ll_mywenzhang://我的文章
                startActivity(MywenzhangActivity.class);
                break;
            case R.id.ll_url_wenzhang://URL直入
                startActivity(URLzhiruActivivty.class);
                break;
            case R.id.ll_wenzhangzhiru://文章直入
                startActivity(WenzhangzhiruActivivty.class);
                break;
            case R.id.ll_baofenpingtai: //爆粉平台
                startActivity(BaofenpingtaiActivity.class);
                break;
            case R.id.ll_shezhizhiding: //设置制定
                startActivity(ShezhizhidingActivity.class);
                break;
            case R.id.ll_baofenyulan: //爆粉预览
                startActivity(BaofenyulanActivity.class);
                break;
            case R.id.ll_taobaofenxiao: // 淘宝分销
                // Video categories are found by comparing the localized title with the server
                // category names, so these strings must match the names returned by the cate
                // request.
                jumptoShipinActivity(getString(R.string.taobao_fenxiao));
                break;
            case R.id.ll_taobaoke: // 淘宝客
                jumptoShipinActivity(getString(R.string.taobaoke));
                break;
            case R.id.ll_weishangkecheng: // 微商课程
                jumptoShipinActivity(getString(R.string.weishangkecheng));
                break;
            case R.id.ll_yinliu: // 引流方法
                jumptoShipinActivity(getString(R.string.yinliufangfa));
                break;
            case R.id.ll_xiaoshoujiqiao: // 销售技巧
                jumptoShipinActivity(getString(R.string.xiaoshoujiqiao));
                break;
            case R.id.ll_gongzonghao: // 公众号
                jumptoShipinActivity(getString(R.string.gongzonghao));
                break;
            case R.id.ll_shitikaidian: // 实体开店
                jumptoShipinActivity(getString(R.string.shitikaidian));
                break;
            case R.id.ll_dailichaxun: // 代理查询
                // Web pages opened through jumpToWebview skip the login check.
                jumpToWebview("http://www.courses.example/dl/",
                        getString(R.string.daili_chaxun), true);
                break;
            case R.id.ll_changjianwenti: // 常见问题
                jumpToWebview(
                        "http://courses.example/que/t2",
                        getString(R.string.changjian_wenti), true);
                break;
            case R.id.ll_guanyuruanjian: // 关于软件
                startActivity(new Intent(context, AboutUsActivity.class));
                break;
            case R.id.tv_search:
                String content = findTextView(R.id.et_search).getText()
                        .toString();
                // Empty input or fewer than 4 characters shows a toast and stops: "abc" has length
                // 3 and is rejected, while "abcd" is accepted. Spaces count toward the length.
                if (TextUtils.isEmpty(content) || content.length() < 4) {
                    showToast("关键词不得低于4个字");
                    return;
                }

                // The search runs only for a logged-in user and passes the keyword as the "key"
                // extra.
                if(MyApplication.getInstance().isUserLogin()){
                    startActivity(new Intent(context, SearchResActivity.class).putExtra("key", content));
                }else{
                    new YesOrNoDialog(context, new YesOrNoDialogEntity("您尚未激活,无法进入此栏目", "", "确定"), new OnYesOrNoDialogClickListener() {
                        @Override
                        public void onYesOrNoDialogClick(YesOrNoType yesOrNoType) {

                        }
                    }).show();
                }


                break;

            default:
                break;
        }
    }
    /**
     * Login gate for activity classes. A logged-in user is sent to clazz; otherwise an
     * informational dialog with a single confirm button is shown and nothing opens.
     */
    private void startActivity(Class clazz) {
        if(MyApplication.getInstance().isUserLogin()){
            jumpToNextActivity(clazz, false);
        }else{
            new YesOrNoDialog(context, new YesOrNoDialogEntity("您尚未激活,无法进入此栏目", "", "确定"), new OnYesOrNoDialogClickListener() {
                @Override
                public void onYesOrNoDialogClick(YesOrNoType yesOrNoType) {

                }
            }).show();
        }
    }

    /**
     * Linear search for the first category whose name equals title, then opens it with that name
     * and id. If the list is null or nothing matches, nothing happens and no message is shown.
     */
    private void jumptoShipinActivity(String title) {
        if (MyApplication.getInstance().isUserLogin()) {
            if (shipinDatas != null) {
                for (KechengData sd : shipinDatas) {
                    if (title.equals(sd.getCatename())) {
                        startActivity(new Intent(context,
                                ShipinKechengActivity.class)
                                .putExtra("title", sd.getCatename())
                                .putExtra("id", sd.getId()));
                        break;
                    }
                }
            }
        } else {
            new YesOrNoDialog(context, new YesOrNoDialogEntity("您尚未激活,无法进入此栏目", "", "确定"), new OnYesOrNoDialogClickListener() {
                @Override
                public void onYesOrNoDialogClick(YesOrNoType yesOrNoType) {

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
        // First press: show the hint, arm the flag and start a 2-second timer; a second press
        // before the timer ends exits.
        if (mBackKeyPressedTimes == 0) {
            showToast(getString(R.string.exit_app));
            mBackKeyPressedTimes = 1;
            new Thread() {
                public void run() {
                    try {
                        // The finally block resets the flag even if the sleep is interrupted, so
                        // the hint shows again on a later press.
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } finally {
                        mBackKeyPressedTimes = 0;
                    }
                }

                ;
            }.start();
        } else {
            // Closes every activity tracked by AppManager, then lets the default back handling
            // finish this one.
            AppManager.getInstance().finishAllActivity();
            super.onBackPressed();
        }
    }

    private void requestSubmit() {
        // Sends the device id as "cid" to the login endpoint; onResponseSuccess stores the
        // returned status in MyApplication.
        showProgressBar(null);
        //提交cid；
        JsonElementRequest<MamaHaoServerError> req = new JsonElementRequest<MamaHaoServerError>(
                context, "login", this);
        req.setParam("cid", MyApplication.getInstance().getDeviceId(context));
        addRequestQueue(req, REQUEST_SUBMIT);
    }

    private void requestGoodsDatas() {
        // The cate response fills shipinDatas, which the video category entries need before they
        // can open anything.
        showProgressBar(null);
        //分组显示；
        PureListRequest<KechengData, MamaHaoServerError> req = new PureListRequest<KechengData, MamaHaoServerError>(
                context, "cate", this, KechengData.class);
        addRequestQueue(req, REQUEST_DATAS,
                new ReqTag.Builder().handleSimpleRes(true));
    }

    private void requestCitys() {
        showProgressBar(null);
        // The city list is stored in MyApplication when it returns, so other screens can read it.
        PureListRequest<ProvinceData, MamaHaoServerError> req = new PureListRequest<ProvinceData, MamaHaoServerError>(
                context, "city", this, ProvinceData.class);
        req.setParam("cate", "city");
        addRequestQueue(req, REQUEST_CITYS);
    }

    //***************获取版本更新******begin
    private void requestVersion() {
        showProgressBar(null);
        //获取APP版本
        BeanRequest<UpdateVersion, DefaultMamahaoServerError> req = new BeanRequest<UpdateVersion, DefaultMamahaoServerError>(
                context, "version", this, UpdateVersion.class, false);
        // apiCode and platform must be set before the token is computed, because getPostToken
        // takes the current parameters. The token is added afterward, so it is not part of its own
        // input.
        req.setParam("apiCode", "_app_check_001");
        req.setParam("platform", "101");
        String token = NetworkManager.getInstance().getPostToken(req.getParam());
        req.setParam("token", token);
        addRequestQueue(req, REQUEST_VERSION,
                new ReqTag.Builder().handleSimpleRes(true));
    }

    @Override
    protected void onResponseSuccess(ReqTag tag, Object data) {
        super.onResponseSuccess(tag, data);
        // Each case casts data to the type its request was built with, for example the list of
        // KechengData from the cate request.
        switch (tag.getReqId()) {
            case REQUEST_DATAS:
                shipinDatas = (List<KechengData>) data;
                break;
            case REQUEST_VERSION:
                UpdateVersion updateVersion = (UpdateVersion) data;
                // Any difference from the installed version string, not only a higher one,
                // triggers the update prompt.
                if (!updateVersion.getApp_version().equals(
                        CommonUtils.getAppVersion(context))) {
                    alertUpdate("发现新版本，是否更新", updateVersion.getDownloadurl());
                }
                break;
            case REQUEST_CITYS:
                MyApplication.getInstance().setCityDatas(
                        (List<ProvinceData>) data);
                break;
            case REQUEST_SUBMIT:
                // Expects the login response to be a JSON object with a "status" member, and
                // stores that value as a string.
                JsonObject jo = ((JsonElement) data).getAsJsonObject();
                String state = jo.get("status").getAsString();
                MyApplication.getInstance().setState(state);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResponseFailure(ReqTag tag, MamaHaoServerError error,
                                     AbstractRequest.MamaHaoError cliError) {
        super.onResponseFailure(tag, error, cliError);
        switch (tag.getReqId()) {
            default:
                break;
        }
    }

    /**
     * Binds a HomeData to a grid cell by setting its icon image and title text; both grids use the
     * same item layout.
     */
    public class HomeAdapter extends CommonAdapter<HomeData> {
        public HomeAdapter(Context context, List<HomeData> mDatas,
                           int itemLayoutId) {
            super(context, mDatas, itemLayoutId);
        }

        @Override
        public void convert(BaseViewHolder holder, HomeData itemData,
                            int position, ViewGroup parent) {
            ImageView iv = (ImageView) holder.getView(R.id.iv_img);
            iv.setImageResource(itemData.getIcon());
            holder.setText(R.id.tv_title, itemData.getTitle());
        }
    }

    /**
     * 版本更新
     */
    protected void alertUpdate(String msg, final String url) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("版本更新").setMessage(msg).setCancelable(false);
        builder.setPositiveButton("更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The Message is created once on the main thread; the download thread fills in its
                // code and posts it to handler.
                final Message msg = new Message();
                progressDialog = new ProgressDialog(MainActivityNew.this);
                progressDialog.setTitle("正在下载");
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.show();
                new Thread() {
                    public void run() {
                        // Blocks this thread until the download ends, passing the progress dialog
                        // along; a null result means the download failed.
                        file = new DownloadHelper().downloadNewVersion(url, progressDialog);
                        progressDialog.dismiss();
                        // Failure posts FAIL_DOWNLOAD and success posts INSTALL, so the toast or
                        // the installer is launched on the main thread.
                        if (file == null) {
                            msg.what = FAIL_DOWNLOAD;
                            handler.sendMessage(msg);
                        } else {
                            msg.what = INSTALL;
                            handler.sendMessage(msg);
                        }
                    }

                    ;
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

    /**
     * Message codes for handler; the download thread sends INSTALL and FAIL_DOWNLOAD.
     */
    private final int ALERT_UPDATE = 0;
    private final int CONN_ERROR = 1;
    private final int INSTALL = 2;
    private final int FAIL_DOWNLOAD = 3;

    /**
     * Created when the activity is constructed on the main thread, so handleMessage runs there,
     * where toasts and starting activities are done.
     */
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
                default:
                    break;
            }
        }

        ;
    };

    /**
     * Opens the downloaded file with ACTION_VIEW and the APK MIME type so the system installer
     * handles it; it relies on file having been set by the download thread.
     */
    protected void install() {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        intent.setDataAndType(Uri.fromFile(file),
                "application/vnd.android.package-archive");
        startActivity(intent);
    }

    /**
     * Version response model. Getters and setters use names that differ from the fields:
     * getApp_version returns version and getDownloadurl returns downurl.
     */
    public class UpdateVersion {
        private String version;//apk版本
        private String downurl;//apk下载地址
        private String showLan;//语言名称是否显示1

        /**
         * True only for the exact string "1"; a null or any other value gives false.
         */
        public boolean getShowLan() {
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
    //***************获取版本更新******end

    private void showPickerDialog(List<String> list) {
        // A one-element array lets the anonymous listener store the selection. It stays null until
        // onSelect fires.
        final String result[] = new String[1];
        LayoutInflater inflater = LayoutInflater.from(this);
        View outerView = inflater.inflate(
                R.layout.dialog_machine_lease_picker_view, null);
        PickerView pv = (PickerView) outerView.findViewById(R.id.pick_view);
        pv.setOnSelectListener(new onSelectListener() {
            @Override
            public void onSelect(String text) {
                result[0] = text;
            }
        });
        pv.setData(list);

        // The dialog sits at the bottom of the screen, spans the full width and wraps its height.
        final Dialog dialog = new Dialog(this, R.style.ActionSheetDialogStyle);
        dialog.setContentView(outerView);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        android.view.WindowManager.LayoutParams lp = dialogWindow
                .getAttributes(); // 获取对话框当前的参数值

        lp.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = android.view.WindowManager.LayoutParams.WRAP_CONTENT;

        dialogWindow.setLayout(lp.width, lp.height);

        dialog.show();
        Button btnCancel = (Button) outerView.findViewById(R.id.btn_wheel_view_cancel);
        btnCancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        Button btnOk = (Button) outerView.findViewById(R.id.btn_wheel_view_ok);
        btnOk.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves the selection, finishes this activity and starts a fresh one so initView
                // reads and applies the new language. If onSelect never fired, result[0] is still
                // null when it is saved.
                SharedPreference.saveToSP(context, "language", result[0]);
                finish();
                Intent intent = new Intent();
                intent.setClass(context, MainActivityNew.class);
                context.startActivity(intent);
                dialog.cancel();
            }
        });

    }
}

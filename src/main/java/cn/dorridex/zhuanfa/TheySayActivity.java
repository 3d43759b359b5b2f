/*
 * Shows a paged list of posts for the current device: either the device's own posts or the posts
 * of devices it follows, chosen by the boolean "isMy" intent extra. From the list the user can
 * follow a device by code, unfollow a device, delete an own post, copy a device code, and share a
 * post's title and pictures. Each request* method builds a server call, tags it with one of the
 * REQUEST_* ids and queues it. The replies return through onResponseSuccess and onResponseFailure,
 * which branch on that id. The rows read from the shared datas list, which paging fills and
 * own-post deletion edits in place.
 */
package cn.dorridex.zhuanfa;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;

import cn.dorridex.zhuanfanew.R;
import cn.norvemex.purchase.adapter.BaseViewHolder;
import cn.norvemex.purchase.adapter.CommonAdapter;
import cn.norvemex.purchase.base.BaseActivity;
import cn.norvemex.purchase.base.MyApplication;
import cn.norvemex.purchase.dialog.YesOrNoDialog;
import cn.norvemex.purchase.dialog.YesOrNoDialogEntity;
import cn.norvemex.purchase.domain.TheySayData;
import cn.norvemex.purchase.network.AbstractRequest;
import cn.norvemex.purchase.network.JsonElementRequest;
import cn.norvemex.purchase.network.NetworkManager;
import cn.norvemex.purchase.network.PureListRequest;
import cn.norvemex.purchase.network.ReqTag;
import cn.norvemex.purchase.network.entity.DefaultMamahaoServerError;
import cn.norvemex.purchase.network.entity.MamaHaoServerError;
import cn.norvemex.purchase.utils.CommonUtils;
import cn.norvemex.purchase.utils.Constant;
import cn.norvemex.purchase.utils.FileDownloadListener;
import cn.norvemex.purchase.utils.ImageUtils;
import cn.norvemex.purchase.utils.ImgFileUtils;
import cn.norvemex.purchase.utils.PageLoadUtil;
import cn.norvemex.purchase.utils.PosterXQImgCache;
import cn.norvemex.purchase.widget.FooterListViewUtil;
import cn.norvemex.purchase.widget.MyListView;

import com.android.volley.Request;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TheySayActivity extends BaseActivity implements FooterListViewUtil.FooterScrollListener {

    /**
     * 数据列表
     */
    protected List<TheySayData> datas;

    private MyListView listview;
    private PageLoadUtil pageLoadUtil;
    private CommonAdapter<TheySayData> adapter;
    /**
     * Ids passed to addRequestQueue and read back with tag.getReqId() to route each response, so
     * they must stay distinct.
     */
    private final int REQUEST_DATAS = 0;
    private final int REQUEST_DELETE = 1;
    private final int REQUEST_SEARCH = 2;
    private final int REQUEST_FOCUS = 3;
    private final int REQUEST_DEL_MY = 4;
    /**
     * Row that a confirmed unfollow or delete acts on. It is set just before the request goes out,
     * so the REQUEST_DEL_MY reply knows which entry to remove. Only the most recent confirmation
     * is kept.
     */
    private TheySayData theySayData;
    /**
     * True for the own-posts view. It hides the search area and the add button, asks the server
     * for typeid 1 instead of 2, and shows a delete button instead of an unfollow button on each
     * row.
     */
    private boolean isMy;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_person_evalution);
        // Defaults to false, so a start without the extra shows the followed-posts view.
        isMy = getIntentExtra("isMy", false);
        initTitleBar(isMy ? "我的发圈" : "我要跟圈", Constant.DEFAULT_LEFT_BACK, isMy ? null : "添加");
        if (isMy) {
            findViewById(R.id.tv_flag).setVisibility(View.GONE);
            findViewById(R.id.rl_search).setVisibility(View.GONE);
        }
        listview = (MyListView) findViewById(R.id.listview_evaluation);
        // This activity is registered as the FooterScrollListener, so reaching the bottom of the
        // list calls onSrollToBottom for the next page.
        listview.setOnMyScrollListener(this, true, true);
        // In the header, the bt_focus button starts the follow-by-code search through
        // processClick(View). Rows reuse the same id for their unfollow button, and the adapter's
        // own processClick handles that one.
        findViewById(R.id.bt_focus).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        datas = new ArrayList<TheySayData>();
        // Avatar options with a placeholder image, built once and shared by every row.
        final DisplayImageOptions imageOptions = ImageUtils.getImageOptions(R.drawable.mmq_ic_weidenglu);
        adapter = new CommonAdapter<TheySayData>(context, datas, R.layout.item_my_say) {

            @Override
            public void convert(BaseViewHolder holder, final TheySayData itemData, int position, ViewGroup parent) {
                holder.setImageByUrl(R.id.iv_icon, itemData.getFriendhead(), imageOptions);
                holder.setText(R.id.tv_device, "设备号：" + itemData.getCid());
                holder.setText(R.id.tv_title, itemData.getTitle());
                // The views passed to addClickListener are the ones the adapter's processClick
                // below branches on by id.
                addClickListener(holder.getView(R.id.tv_device), position);
                // Each branch sets the visibility of both buttons, so neither depends on the
                // view's earlier state.
                if (isMy) {
                    holder.getView(R.id.bt_focus).setVisibility(View.GONE);
                    holder.getView(R.id.bt_del).setVisibility(View.VISIBLE);
                    addClickListener(holder.getView(R.id.bt_del), position);
                } else {
                    holder.getView(R.id.bt_focus).setVisibility(View.VISIBLE);
                    holder.getView(R.id.bt_del).setVisibility(View.GONE);
                    addClickListener(holder.getView(R.id.bt_focus), position);
                }
                addClickListener(holder.getView(R.id.bt_share), position);
                holder.setText(R.id.tv_time, CommonUtils.stampToDateTime(itemData.getSendtime()));
                final GridView gridView = (GridView) holder.getView(R.id.listview);
                // The picture grid is shown only when the post has at least one picture; a null or
                // empty list hides it.
                if (itemData.getPics() != null && itemData.getPics().size() > 0) {
                    gridView.setVisibility(View.VISIBLE);
                    gridView.setAdapter(new CommonAdapter<String>(mContext, itemData.getPics(), R.layout.item_they_say_img) {

                        @Override
                        public void convert(BaseViewHolder holder, String itemData, int position, ViewGroup parent) {
                            // A non-empty path that does not start with "http" is treated as
                            // server-relative and gets the fixed upload-host prefix, so "/2/a.jpg"
                            // becomes prefix + "/2/a.jpg". Empty strings and full URLs pass
                            // through unchanged.
                            if (!TextUtils.isEmpty(itemData) && !itemData.startsWith("http")) {
                                holder.setImageByUrl(R.id.iv_img, "http://files.example/Uploads" + itemData, ImageUtils.imgOptionsMiddle);
                            } else {
                                holder.setImageByUrl(R.id.iv_img, itemData, ImageUtils.imgOptionsMiddle);
                            }

                        }
                    });
                    // A new listener is made on each bind. Its popup and image view are created on
                    // the first tap and reused for later taps in the same grid.
                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        private ImageView iv;
                        private PopupWindow pw;

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            if (pw == null) {
                                View image = View.inflate(TheySayActivity.this.context, R.layout.image_view, null);
                                iv = (ImageView) image.findViewById(R.id.image);
                                // The popup fills the width and 90% of the screen height, taken
                                // from index 1 of getScreenSize, so a height of 1920 gives 1728.
                                // The last argument makes the popup focusable.
                                pw = new PopupWindow(image, ViewGroup.LayoutParams.MATCH_PARENT, (int) (CommonUtils.getScreenSize(TheySayActivity.this.context)[1] * 0.9), true);
                                pw.setOnDismissListener(new PopupWindow.OnDismissListener() {
                                    @Override
                                    public void onDismiss() {

                                    }
                                });
                                // Tapping the enlarged image closes the popup.
                                iv.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        pw.dismiss();
                                    }
                                });
                                pw.setBackgroundDrawable(new BitmapDrawable());
                            }
                            // Looks up the picture by grid position in the post captured at bind
                            // time. It applies the same relative-path rule as the grid cells, but
                            // with the large image options.
                            String p = itemData.getPics().get(position);
                            if (!TextUtils.isEmpty(p) && !p.startsWith("http")) {
                                ImageLoader.getInstance().displayImage("http://files.example/Uploads" + p, iv, ImageUtils.imgOptionsBig);
                            } else {
                                ImageLoader.getInstance().displayImage(p, iv, ImageUtils.imgOptionsBig);
                            }
                            // The popup is centred, anchored to the parent of the title bar.
                            pw.showAtLocation((View) TheySayActivity.this.title_bar.getParent(), Gravity.CENTER, 0, 0);
                        }
                    });
                } else {
                    gridView.setVisibility(View.GONE);
                }
            }

            // Runs the base handling first, then acts on the tapped view's id with that row's
            // data. Unfollow and delete both wait for confirmation from a YesOrNoDialog.
            @SuppressLint("NewApi")
            @Override
            public void processClick(int viewId, final TheySayData itemData) {
                super.processClick(viewId, itemData);
                if (viewId == (R.id.bt_focus)) {
                    YesOrNoDialog mYesOrNoDialog = new YesOrNoDialog(TheySayActivity.this.context, new YesOrNoDialogEntity("是否确认取消关注", "取消", "确认"), new YesOrNoDialog.OnYesOrNoDialogClickListener() {
                        @Override
                        public void onYesOrNoDialogClick(YesOrNoDialog.YesOrNoType yesOrNoType) {
                            switch (yesOrNoType) {
                                case BtnOk:
                                    // Unfollow sends the row's device code (cid), while delete
                                    // below sends the post id.
                                    theySayData = itemData;
                                    requestDelete(itemData.getCid());
                                    break;
                                default:
                                    break;
                            }
                        }
                    });
                    mYesOrNoDialog.show();
                } else if (viewId == (R.id.bt_share)) {
                    // The title goes to the clipboard first, so it is ready to paste whether or
                    // not pictures follow.
                    ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData mClipData = ClipData.newPlainText("Label", itemData.getTitle());
                    cm.setPrimaryClip(mClipData);
                    // A post without pictures has only its title to share, now on the clipboard.
                    if (itemData.getPics() == null || itemData.getPics().isEmpty()) {
                        TheySayActivity.this.showToast("已复制到粘贴板");
                        return;
                    }
                    // Each entry is added with a leading comma, then substring(1) drops the first
                    // comma. A relative "/a.jpg" and a full URL u produce ",prefix/a.jpg,u", which
                    // is sent as "prefix/a.jpg,u".
                    StringBuilder sb = new StringBuilder();
                    for (String s : itemData.getPics()) {
                        if (!TextUtils.isEmpty(s) && !s.startsWith("http")) {
                            sb.append(",http://files.example/Uploads").append(s);
                        } else {
                            sb.append(",").append(s);
                        }
                    }
                    // saveImgAND gets the joined list, and its listener passes the resulting File
                    // objects to the timeline share.
                    saveImgAND(sb.substring(1), new FileDownloadListener() {
                        @Override
                        public void onDownloadFinish(File[] files) {
                            shareMultiplePictureToTimeLine(files);
                        }
                    });

                    return;
                } else if (viewId == R.id.bt_del) {
                    YesOrNoDialog mYesOrNoDialog = new YesOrNoDialog(TheySayActivity.this.context, new YesOrNoDialogEntity("是否确认删除?", "取消", "删除"), new YesOrNoDialog.OnYesOrNoDialogClickListener() {
                        @Override
                        public void onYesOrNoDialogClick(YesOrNoDialog.YesOrNoType yesOrNoType) {
                            switch (yesOrNoType) {
                                case BtnOk:
                                    theySayData = itemData;
                                    requestDelmy(itemData.getId());
                                    break;
                                default:
                                    break;
                            }
                        }
                    });
                    mYesOrNoDialog.show();
                } else if (viewId == R.id.tv_device) {
                    ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    // Copies only the device code, without the label shown in the row.
                    cm.setText(itemData.getCid());
                    TheySayActivity.this.showToast("已复制到粘贴板");
                }
            }
        };
        listview.setAdapter(adapter);
        // Pages hold 20 items, and the first page is requested at once as a refresh.
        pageLoadUtil = new PageLoadUtil(20);
        requestTheySayData(true);
    }

    /**
     * Sends the files as file Uris straight to the explicit timeline-share component named here.
     * If starting it throws, 分享失败 is shown.
     */
    private void shareMultiplePictureToTimeLine(File... files) {
        try {
            Intent intent = new Intent();
            ComponentName comp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI");
            intent.setComponent(comp);
            intent.setAction(Intent.ACTION_SEND_MULTIPLE);
            intent.setType("image/*");
            ArrayList<Uri> imageUris = new ArrayList<Uri>();
            for (File f : files) {
                imageUris.add(Uri.fromFile(f));
            }
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
            intent.putExtra("Kdescription", "wwwwwwwwwwwwwwwwwwww");
            startActivity(intent);
        } catch (Exception e) {
            showToast("分享失败");
        }

    }


    /**
     * 分享多张图片到微信朋友圈
     */
    private void shareweipyqSomeImg(Context context, Uri[] uri) {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
        // The new-task flag lets the given Context start the activity even when it is not an
        // Activity.
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ArrayList<Uri> imageUris = new ArrayList<>();
        for (int i = 0; i < uri.length; i++) {
            imageUris.add(uri[i]);
        }
        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
        shareIntent.setType("image/*");
        ComponentName componentName = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI");
        shareIntent.setComponent(componentName);
        // Wraps the intent in a chooser titled 分享图片, unlike shareMultiplePictureToTimeLine, which
        // starts its target directly.
        context.startActivity(Intent.createChooser(shareIntent, "分享图片"));
    }

    @Override
    protected void processClick(View v) {
        // Header clicks: the right title button opens FaquanActivity, and bt_focus searches for
        // the code typed in et_search.
        switch (v.getId()) {
            case R.id.bt_title_right:
                jumpToNextActivity(FaquanActivity.class, false);
                break;
            case R.id.bt_focus:
                requestSearch(findTextView(R.id.et_search).getText().toString());
                break;
        }
    }

    private void requestTheySayData(boolean isRefresh) {
        // updataPage runs before getCurrentPage is read, so the URL and the params both use the
        // page it sets for this load.
        pageLoadUtil.updataPage(isRefresh);
        if (isRefresh) {
            // Only a refresh shows the progress bar; loads triggered at the list bottom do not.
            showProgressBar(null);
        }
        StringBuilder sb = new StringBuilder();
        // typeid 1 asks for own posts and 2 for followed ones. pindex and pcount repeat the page
        // and size that are also sent as params.
        sb.append("https://api.example/api/SCSInterface?ocid=")
                .append(MyApplication.getInstance().getDeviceId(context)).append("&typeid=").append(isMy ? "1" : "2")
                .append("&pindex=").append(String.valueOf(pageLoadUtil.getCurrentPage())).append("&pcount=")
                .append(String.valueOf(pageLoadUtil.getPageSize()));
        PureListRequest<TheySayData, MamaHaoServerError> req = new PureListRequest<TheySayData, MamaHaoServerError>(context, Request.Method.GET, sb.toString(), "", this, TheySayData.class);
        req.setParam("page", String.valueOf(pageLoadUtil.getCurrentPage()));
        req.setParam("size", String.valueOf(pageLoadUtil.getPageSize()));
        req.setParam("cid", MyApplication.getInstance().getDeviceId(context));
        // The token is computed over the params already set, so every other param is added before
        // this call. Each request method below follows the same order.
        String token = NetworkManager.getInstance().getPostToken(req.getParam());
        req.setParam("token", token);
        addRequestQueue(req, REQUEST_DATAS);
    }

    private void requestDelete(String deviceId) {
        showProgressBar(null);
        // Sends this device as oid and the followed device code as fid. Unlike the other requests,
        // it does not skip an empty code.
        JsonElementRequest<DefaultMamahaoServerError> req = new JsonElementRequest<DefaultMamahaoServerError>(context, Request.Method.GET, "https://api.example/api/SCSInterface?oid=" + MyApplication.getInstance().getDeviceId(context) + "&fid=" + deviceId, "", this);
        req.setParam("cid", MyApplication.getInstance().getDeviceId(context));
        String token = NetworkManager.getInstance().getPostToken(req.getParam());
        req.setParam("token", token);
        addRequestQueue(req, REQUEST_DELETE, new ReqTag.Builder().handleSimpleRes(true));
    }

    private void requestSearch(String id) {
        // Empty text sends nothing and shows no message.
        if (!TextUtils.isEmpty(id)) {
            showProgressBar(null);
            JsonElementRequest<DefaultMamahaoServerError> req = new JsonElementRequest<DefaultMamahaoServerError>(context, Request.Method.GET, "https://api.example/api/SCSInterface?devcode=" + id, "", this);
            req.setParam("id", id);
            req.setParam("cid", MyApplication.getInstance().getDeviceId(context));
            String token = NetworkManager.getInstance().getPostToken(req.getParam());
            req.setParam("token", token);
            addRequestQueue(req, REQUEST_SEARCH);
        }
    }

    private void requestFocus(String did) {
        if (!TextUtils.isEmpty(did)) {
            showProgressBar(null);
            // Drops every "-" for tockenid, while fcid keeps the raw text: "ab-12-cd" splits into
            // ab, 12 and cd and is joined as "ab12cd".
            String[] ss = did.split("-");
            StringBuilder sb = new StringBuilder();
            for (String s : ss) {
                sb.append(s);
            }
            JsonElementRequest<DefaultMamahaoServerError> req = new JsonElementRequest<DefaultMamahaoServerError>(context, Request.Method.GET,
                    "https://api.example/api/SCSInterface?ocid=" + MyApplication.getInstance().getDeviceId(context) + "&fcid=" + did + "&typeid=1&tockenid=" + sb.toString(), "", this);
            req.setParam("cid", MyApplication.getInstance().getDeviceId(context));
            String token = NetworkManager.getInstance().getPostToken(req.getParam());
            req.setParam("token", token);
            addRequestQueue(req, REQUEST_FOCUS, new ReqTag.Builder().handleSimpleRes(true));
        }
    }

    private void requestDelmy(String did) {
        // Deletes one own post by its id; an empty id sends nothing.
        if (!TextUtils.isEmpty(did)) {
            showProgressBar(null);
            JsonElementRequest<DefaultMamahaoServerError> req = new JsonElementRequest<DefaultMamahaoServerError>(context, Request.Method.GET,
                    "https://api.example/api/SCSInterface?id=" + did, "", this);
            req.setParam("cid", MyApplication.getInstance().getDeviceId(context));
            String token = NetworkManager.getInstance().getPostToken(req.getParam());
            req.setParam("token", token);
            addRequestQueue(req, REQUEST_DEL_MY, new ReqTag.Builder().handleSimpleRes(true));
        }
    }

    @Override
    protected void onResponseSuccess(ReqTag tag, Object data) {
        super.onResponseSuccess(tag, data);
        switch (tag.getReqId()) {
            case REQUEST_DATAS:
                // The REQUEST_DATAS reply is cast to a list of TheySayData, the element type given
                // to its PureListRequest.
                List<TheySayData> newDatas = (List<TheySayData>) data;
                pageLoadUtil.handleDatas(datas, newDatas);
                // Footer state 1 is used when judgeHasMoreData reports more, and state 2
                // otherwise.
                if (pageLoadUtil.judgeHasMoreData(newDatas)) {
                    listview.setFooterState(1);
                } else {
                    listview.setFooterState(2);
                }
                adapter.notifyDataSetChanged();
                break;
            case REQUEST_DELETE://取消关注需要重新刷新数据
                requestTheySayData(true);
                break;
            case REQUEST_DEL_MY://删除发圈
                // Removes the stored row locally instead of reloading, so the pages already loaded
                // stay in place.
                datas.remove(theySayData);
                adapter.notifyDataSetChanged();
                break;
            case REQUEST_SEARCH:
                // Follows the search box text as it reads now, not the code that was searched, so
                // an edit made while waiting changes what gets followed.
                requestFocus(findTextView(R.id.et_search).getText().toString());
                break;
            case REQUEST_FOCUS:
                showToast("关注成功");
                // After a follow, the list reloads from the first page.
                requestTheySayData(true);
                break;
        }
    }

    @Override
    protected void onResponseFailure(ReqTag tag, MamaHaoServerError error, AbstractRequest.MamaHaoError clientError) {
        super.onResponseFailure(tag, error, clientError);

        // Only list, search and follow failures get handling here; failed unfollows and deletes
        // get only what the super call does.
        switch (tag.getReqId()) {
            case REQUEST_DATAS:
                // Passing null hands the failed page to PageLoadUtil, and the footer goes to state
                // 2, the same as when no more data exists.
                pageLoadUtil.handleDatas(datas, null);
                listview.setFooterState(2);
                adapter.notifyDataSetChanged();
                break;
            case REQUEST_SEARCH:
                showToast("设备号不存在");
                break;
            case REQUEST_FOCUS:
                showToast("关注失败");
                break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onSrollToBottom() {
        // Loads the next page as a non-refresh, without the progress bar.
        requestTheySayData(false);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including when the user returns from the share screen.
        PosterXQImgCache.getInstance().removeImgCache();
        ImgFileUtils.deleteDir();
    }
}

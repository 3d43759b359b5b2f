package cn.dorridex.zhuanfa;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import cn.dorridex.zhuanfanew.R;
import cn.norvemex.purchase.base.BaseActivity;
import cn.norvemex.purchase.base.MyApplication;
import cn.norvemex.purchase.network.AbstractRequest;
import cn.norvemex.purchase.network.BeanRequest;
import cn.norvemex.purchase.network.JsonElementRequest;
import cn.norvemex.purchase.network.NetworkManager;
import cn.norvemex.purchase.network.ReqTag;
import cn.norvemex.purchase.network.entity.DefaultMamahaoServerError;
import cn.norvemex.purchase.network.entity.MamaHaoServerError;
import cn.norvemex.purchase.utils.BitmapUtils;
import cn.norvemex.purchase.utils.CommonUtils;
import cn.norvemex.purchase.utils.Constant;
import cn.norvemex.purchase.utils.FileUtils;
import cn.norvemex.purchase.utils.ImageUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class BaofenpingtaiShezhiActivity extends BaseActivity {

    /**
     * Request ids told apart in onResponseSuccess.
     */
    private final int  REQUEST_SUBMIT = 2,REQUEST_DATA = 3;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_baofen_pingtai_shezhi);
        initTitleBar("爆粉平台", Constant.DEFAULT_LEFT_BACK, null);
        findViewById(R.id.rl_add_product_img).setOnClickListener(this);
        findViewById(R.id.rl_add_code_img).setOnClickListener(this);
        findViewById(R.id.bt_ok).setOnClickListener(this);
        findViewById(R.id.iv_product).setOnClickListener(this);
        findViewById(R.id.iv_code).setOnClickListener(this);
    }

    /**
     * Last record returned by the server; only its qrcode and name are read.
     */
    private OldData oldData;

    @Override
    protected void initData() {
        requestDatas();
    }

    private void requestSubmit(List<String> list) {
        showProgressBar(null);
        JsonElementRequest<MamaHaoServerError> req = new JsonElementRequest<MamaHaoServerError>(context, "dotjtg", this, "http://service.example/Bf/bfpttj");
        req.setParam("cid", MyApplication.getInstance().getDeviceId(context));
        if (list.get(0).contains("http://")) {
            req.setParam("qrcode", list.get(0));
        } else {
            req.setParam("qrcode", CommonUtils.getImg(new File(list.get(0))));
        }
        // The name is trimmed here as well, matching the blank check made before the task started.
        req.setParam("name", findTextView(R.id.et_title).getText().toString().trim());
        addRequestQueue(req, REQUEST_SUBMIT, new ReqTag.Builder().handleSimpleRes(true));
    }

    private void requestDatas() {
        showProgressBar(null);
        BeanRequest<OldData, DefaultMamahaoServerError> req = new BeanRequest<OldData, DefaultMamahaoServerError>(context, "version", this, OldData.class, "http://service.example/Bf/ptxinxi");
        req.setParam("cid", MyApplication.getInstance().getDeviceId(context));
        // getPostToken receives the parameters as they stand at this point, so cid is set before
        // it.
        String token = NetworkManager.getInstance().getPostToken(req.getParam());
        req.setParam("token", token);
        addRequestQueue(req, REQUEST_DATA);
    }

    /**
     * Target type for the saved-record response of requestDatas.
     */
    public class OldData {

        private String id;
        private String qrcode;
        private String logo;
        private String name;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getLogo() {
            return logo;
        }

        public void setLogo(String logo) {
            this.logo = logo;
        }

        public String getQrcode() {
            return qrcode;
        }

        public void setQrcode(String qrcode) {
            this.qrcode = qrcode;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    /**
     * imgCode holds either the stored code from the server or a local path from the picker, and
     * bt_ok requires it to be non-empty.
     */
    private String imgCode, imgProduct;

    @Override
    protected void onResponseSuccess(ReqTag reqTag, Object data) {
        super.onResponseSuccess(reqTag, data);
        switch (reqTag.getReqId()) {
            case REQUEST_SUBMIT:
                // The flag is set before finish() so that BaofenpingtaiActivity reloads the code
                // in its onResume.
                BaofenpingtaiActivity.shouldRefresh = true;
                showToast(getString(R.string.submit_ok));
                finish();
                break;
            case REQUEST_DATA:
                oldData = (OldData) data;
                // Seeding imgCode with the stored code lets the user submit without picking a new
                // image. The add-code area is then hidden in favour of the image.
                imgCode = oldData.getQrcode();
                showImage(oldData.getQrcode(), findImageView(R.id.iv_code), ImageUtils.imgOptionsSmall);
                findViewById(R.id.iv_code).setVisibility(View.VISIBLE);
                findViewById(R.id.rl_add_code_img).setVisibility(View.GONE);
                setText(R.id.et_title, oldData.getName());
                break;
        }
    }

    @Override
    protected void onResponseFailure(ReqTag reqTag, MamaHaoServerError response, AbstractRequest.MamaHaoError error) {
        super.onResponseFailure(reqTag, response, error);
    }

    @Override
    protected void processClick(View view) {
        switch (view.getId()) {
            case R.id.rl_add_product_img:
            case R.id.iv_product:
                // Request codes 10 and 20 tell onActivityResult which image the pick was for;
                // picsLimit 1 is passed to the picker for a single image.
                startActivityForResult(new Intent(getApplicationContext(), PickNativePics.class).putExtra("picsLimit", 1), 10);
                break;

            case R.id.rl_add_code_img:
            case R.id.iv_code:
                startActivityForResult(new Intent(getApplicationContext(), PickNativePics.class).putExtra("picsLimit", 1), 20);
                break;

            case R.id.bt_ok:
                // The checks run in order, the code image first and then a non-blank name. Either
                // failure shows a toast and returns before the task starts.
                if (TextUtils.isEmpty(imgCode)) {
                    showToast(getString(R.string.please_choose_code_img));
                    return;
                }
                CharSequence et_title = findTextView(R.id.et_title).getText();
                if (TextUtils.isEmpty(et_title.toString().trim())) {
                    showToast(getString(R.string.please_input_title));
                    return;
                }
                String[] imgArray = {imgCode};

                // Only imgCode goes to the task, so the result has one entry and list.get(0) in
                // requestSubmit is that code.
                new PhotoAsyncTask().execute(imgArray);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The photos list must be present and non-empty before get(0) is called; a pick that
        // returns no data leaves the previous image in place.
        if (data != null && data.getStringArrayListExtra("photos") != null && data.getStringArrayListExtra("photos").size() > 0) {
            if (requestCode == 10) {
                //choose product img
                imgProduct = data.getStringArrayListExtra("photos").get(0);
                showImage("file://" + imgProduct, findImageView(R.id.iv_product), ImageUtils.imgOptionsSmall);
                findViewById(R.id.iv_product).setVisibility(View.VISIBLE);
                findViewById(R.id.rl_add_product_img).setVisibility(View.GONE);
            } else if (requestCode == 20) {
                //choose qrcode img
                imgCode = data.getStringArrayListExtra("photos").get(0);
                // Replacing imgCode with a local path means the submit re-encodes and sends this
                // file instead of the stored code.
                showImage("file://" + imgCode, findImageView(R.id.iv_code), ImageUtils.imgOptionsSmall);
                findViewById(R.id.iv_code).setVisibility(View.VISIBLE);
                findViewById(R.id.rl_add_code_img).setVisibility(View.GONE);
            }
        }
    }

    public class PhotoAsyncTask extends AsyncTask<String, Void, List<String>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected List<String> doInBackground(String... params) {
            try {
                List<String> result = new ArrayList<>();
                if (params != null && params.length > 0) {
                    for (String path : params) {
                        if (TextUtils.isEmpty(path)) {
                            result.add("");
                        } else if (path.contains("http://")) {
                            result.add(path);
                        } else {
                            Bitmap bitmap = BitmapUtils.getImage(path);
                            String latestMediaFile = System.currentTimeMillis() + FileUtils.getImageSuffix(path);
                            String latestMediaFileFullPath = FileUtils.getImageFolder() + "/" + latestMediaFile;
                            File myCaptureFile = new File(latestMediaFileFullPath);
                            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
                            // Closing in finally releases the file even if compress or flush
                            // throws; the exception still reaches the outer catch.
                            try {
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                                bos.flush();
                            } finally {
                                bos.close();
                            }
                            result.add(latestMediaFileFullPath);
                        }
                    }
                }
                return result;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, "失败", Toast.LENGTH_SHORT).show();
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, "失败", Toast.LENGTH_SHORT).show();
                    }
                });

            }
            return null;

        }

        @Override
        protected void onPostExecute(List<String> path) {
            super.onPostExecute(path);
            // saving the image failed, the failure was already shown
            if (path == null || path.isEmpty()) {
                return;
            }
            // requestSubmit reads index 0, so the guard above also keeps it from running on an
            // empty list.
            requestSubmit(path);
        }
    }


}

/*
 * Takes a search keyword and opens SearchResActivity with it as the "key" extra. The search runs
 * only when the keyword has at least 4 characters and MyApplication reports a logged-in user. A
 * logged-out user gets a one-button notice dialog, and a short keyword gets a toast.
 */
package cn.dorridex.zhuanfa;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import cn.dorridex.zhuanfanew.R;
import cn.norvemex.purchase.base.BaseActivity;
import cn.norvemex.purchase.base.MyApplication;
import cn.norvemex.purchase.dialog.YesOrNoDialog;
import cn.norvemex.purchase.dialog.YesOrNoDialogEntity;
import cn.norvemex.purchase.utils.Constant;

/**
 * 搜索界面
 * 
 */
public class SearchActivity extends BaseActivity{

	@Override
	protected void initView() {
		setContentView(R.layout.activity_search);
        initTitleBar("行业客源", Constant.DEFAULT_LEFT_BACK, null);
        findViewById(R.id.tv_search).setOnClickListener(this);
	}

	@Override
	protected void initData() {
		
	}


	@Override
	protected void processClick(View v) {
		switch (v.getId()) {
		case R.id.tv_search:
			String et_search_content=findTextView(R.id.et_search).getText().toString();
			// A 3-character keyword is refused here, before the login check.
			if (!TextUtils.isEmpty(et_search_content) && et_search_content.length() >= 4) {
			    if(MyApplication.getInstance().isUserLogin()){
	                startActivity(new Intent(context, SearchResActivity.class)
	                .putExtra("key", et_search_content));
			    }else{
			        // The click listener is empty, so the dialog only informs and does not lead
			        // anywhere.
			        new YesOrNoDialog(context, new YesOrNoDialogEntity("您尚未激活,无法进入此栏目", "", "确定"),
			                new YesOrNoDialog.OnYesOrNoDialogClickListener() {
			                    @Override
			                    public void onYesOrNoDialogClick(YesOrNoDialog.YesOrNoType yesOrNoType) {

			                    }
			                }).show();
			    }
            }else{
                showToast("关键词不得低于4个字");
            }
			break;
		}
	}

}

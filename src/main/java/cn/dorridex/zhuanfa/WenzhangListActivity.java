/*
 * Builds tabbed pages from a single "tabulation" request sent in initData. On success, each
 * WenzhangData entry becomes one tab: its typename is the title and its id goes to a new
 * WenzhangListFragment. The titles and fragments go to a PageVPAdapter on the ViewPager, which is
 * then handed to the TabPageIndicator. A null or empty type list leaves the pager without an
 * adapter.
 */
package cn.dorridex.zhuanfa;

import android.support.v4.view.ViewPager;
import android.view.View;

import cn.dorridex.jingwu.fragment.WenzhangListFragment;
import cn.dorridex.zhuanfanew.R;
import cn.norvemex.purchase.adapter.PageVPAdapter;
import cn.norvemex.purchase.base.BaseActivity;
import cn.norvemex.purchase.network.AbstractRequest;
import cn.norvemex.purchase.network.BeanRequest;
import cn.norvemex.purchase.network.ReqTag;
import cn.norvemex.purchase.network.entity.DefaultMamahaoServerError;
import cn.norvemex.purchase.network.entity.MamaHaoServerError;
import cn.norvemex.purchase.utils.Constant;
import cn.norvemex.purchase.widget.pagerindicator.TabPageIndicator;

import java.util.List;

public class WenzhangListActivity extends BaseActivity {

    @Override
    protected void initView() {
        setContentView(R.layout.activity_wenzhang_list);
        initTitleBar(getString(R.string.choose_wenzhang_title), Constant.DEFAULT_LEFT_BACK, null);
    }

    @Override
    protected void initData() {
        requestGoodsDatas();
    }

    /**
     * Request id matched in onResponseSuccess to pick the tabulation response.
     */
    private final int REQUEST_DATAS = 0;

    private void requestGoodsDatas() {
        BeanRequest<WenzhangListData, DefaultMamahaoServerError> req = new BeanRequest<WenzhangListData, DefaultMamahaoServerError>(context,
                "tabulation", this, WenzhangListData.class);
        addRequestQueue(req, REQUEST_DATAS, new ReqTag.Builder().handleSimpleRes(true));
    }

    @Override
    protected void processClick(View v) {
    }

    @Override
    protected void onResponseSuccess(ReqTag tag, Object data) {
        super.onResponseSuccess(tag, data);
        switch (tag.getReqId()) {
            case REQUEST_DATAS:
                // Titles and fragments are parallel arrays sized to type, so index i in each
                // belongs to the same entry; three entries give three tabs in the order the server
                // sent them.
                List<WenzhangData> type = ((WenzhangListData) data).getType();
                if (type != null && type.size() > 0) {
                    String[] titles = new String[type.size()];
                    WenzhangListFragment[] fargments = new WenzhangListFragment[type.size()];
                    for (int i = 0; i < type.size(); i++) {
                        titles[i] = type.get(i).getTypename();
                        fargments[i] = new WenzhangListFragment();
                        fargments[i].setId(type.get(i).getId());
                    }
                    TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.tab_page_indicator);
                    ViewPager pager = (ViewPager) findViewById(R.id.tag_page_viewpager);
                    pager.setAdapter(new PageVPAdapter(getSupportFragmentManager(), titles, fargments));
                    indicator.setViewPager(pager);
                }
                break;
        }
    }

    @Override
    protected void onResponseFailure(ReqTag tag, MamaHaoServerError error, AbstractRequest.MamaHaoError clientError) {
        super.onResponseFailure(tag, error, clientError);
    }

    /**
     * Shape that BeanRequest fills from the tabulation response; getType holds the tab entries.
     */
    public class WenzhangListData {
        private List<WenzhangListActivity.WenzhangData> type;

        public List<WenzhangData> getType() {
            return type;
        }

        public void setType(List<WenzhangData> type) {
            this.type = type;
        }
    }

    /**
     * One tab entry; id is passed to its fragment and typename becomes the tab title.
     */
    public class WenzhangData {
        private String id;
        private String typename;
        private String img;
        private String sort;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getTypename() {
            return typename;
        }

        public void setTypename(String typename) {
            this.typename = typename;
        }

        public String getImg() {
            return img;
        }

        public void setImg(String img) {
            this.img = img;
        }

        public String getSort() {
            return sort;
        }

        public void setSort(String sort) {
            this.sort = sort;
        }
    }
}

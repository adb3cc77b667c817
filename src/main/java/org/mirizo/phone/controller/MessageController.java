/*
 * Shows the user's messages as a paged list with pull-to-refresh, loading of further pages when
 * scrolled to the bottom, and tap-to-open of a message's content page. initData creates the
 * adapter and registers for app events, so it must run before initView, which binds that adapter
 * to the list. Pull-to-refresh, the "refresh.upate.message" event and the scroll listener all
 * funnel into loadMessages. Its response handler replaces or appends rows, moves nextOffset
 * forward and adds or drops a null footer row. The loading, refreshing and loadedAll flags are
 * shared by these paths so that overlapping page requests are skipped.
 */
package org.mirizo.phone.controller;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.List;

import org.mirizo.phone.AppInfo;
import org.mirizo.phone.MiriZoApp;
import org.mirizo.phone.bean.MessageInfo;
import org.mirizo.phone.service.UpdateMessageService;
import org.mirizo.phone.ui.activity.FragmentManagerActivity;
import org.mirizo.phone.ui.adapter.MessageAdapter;
import org.mirizo.phone.ui.fragment.BrowseFragment;
import org.mirizo.phone.util.AppUtils;
import org.mirizo.phone.util.Event;
import org.mirizo.phone.util.EventListener;
import org.mirizo.phone.util.Logger;
import org.mirizo.phones.R;

public class MessageController extends RequestController implements SwipeRefreshLayout.OnRefreshListener, EventListener {
    private ListView listView;
    private TextView emptyView;

    private SwipeRefreshLayout refreshLayout;
    private MessageAdapter adapter;
    /**
     * Offset for the next page request, set from the last response as start plus len; resetPaging
     * puts it back to 0.
     */
    protected int nextOffset;
    /**
     * Total count from the last response; a total of 0 shows the empty view.
     */
    protected int total;

    /**
     * Set when a request starts and cleared in both callbacks; while true, the scroll listener
     * starts no further page load.
     */
    protected boolean loading = false;
    /**
     * True only during a pull-to-refresh, so loadMessages keeps the full-screen loading indicator
     * hidden while the swipe spinner is already showing.
     */
    protected boolean refreshing = false;
    /**
     * Recomputed on each successful page; once true, scrolling to the bottom loads nothing more.
     */
    protected boolean loadedAll = false;

    public MessageController(FragmentActivity activity, Handler handler) {
        super(activity, handler);
    }

    @Override
    public void initData() {
        adapter = new MessageAdapter(activity);
        // Paired with removeEventListener in onDestroy; the app delivers events to onEvent while
        // registered.
        MiriZoApp.getInstance().addEventListener(this);
    }

    @Override
    public void initView(View rootView) {
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(R.color.c_ffc40d, R.color.c_ff514d, R.color.c_00afe7);
        refreshLayout.setSize(SwipeRefreshLayout.DEFAULT);

        listView = (ListView) rootView.findViewById(R.id.id_fragment_message_lv);
        emptyView = (TextView) rootView.findViewById(R.id.id_main_no_wifi);

        listView.setAdapter(adapter);
        listView.setOnScrollListener(createScrollListener());
        initLoading(rootView);
        listView.setOnItemClickListener(createItemClickListener());
    }

    private AdapterView.OnItemClickListener createItemClickListener() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the adapter data directly, so a tap on the null footer row
                // stops at the dataBean null check.
                List<MessageInfo.DataBean> dataBeanList = adapter.getData();
                if (dataBeanList == null) {
                    return;
                }
                MessageInfo.DataBean dataBean = dataBeanList.get(position);
                if (dataBean == null) {
                    return;
                }
                List<MessageInfo.DataBean.MessageInfoBean> messageInfoList = dataBean.getMessage_info();
                Logger.info("MessageController initView dataBean" + messageInfoList + "\\/n position:" + position);
                if (messageInfoList == null || messageInfoList.size() <= 0) {
                    return;
                }
                // Only the first message_info entry of a row is used for both marking as read and
                // opening.
                MessageInfo.DataBean.MessageInfoBean infoBean = messageInfoList.get(0);
                Logger.info("MessageController initView infoBean" + infoBean + "\\/n position:" + position);
                if (infoBean == null) {
                    return;
                }

                String messageId = infoBean.getMessageid();
                String status = infoBean.getStatus();
                // A non-empty status other than "3" with a message id marks the row as viewed
                // locally and starts UpdateMessageService with the status and id. Opening the
                // content below happens whether or not this branch runs.
                if (!TextUtils.isEmpty(status) && !status.equals("3")) {
                    if (!TextUtils.isEmpty(messageId)) {

                        adapter.getData().get(position).setIs_view("1");
                        adapter.notifyDataSetChanged();
                        Logger.info("MessageController initView messageid" + messageId + "\\/n position:" + position + "status" + status);
                        Intent intent = new Intent(activity, UpdateMessageService.class);
                        intent.putExtra("status", status);
                        intent.putExtra("message_ids", messageId);
                        activity.startService(intent);
                    }
                }

                String contentUrl = infoBean.getContent_url();
                if (TextUtils.isEmpty(contentUrl)) {
                    return;
                }
                Logger.info("MessageController initView contentUrl" + contentUrl + "\\/n position:" + position);
                // Opens BrowseFragment inside FragmentManagerActivity, passing the message title
                // and its content URL.
                Intent intent = new Intent(activity, FragmentManagerActivity.class);
                intent.putExtra("fragment_name", BrowseFragment.class.getName());
                intent.putExtra("ext.title", infoBean.getTitle());
                intent.putExtra("to_web", contentUrl);
                activity.startActivity(intent);
            }

        };
    }

    public void loadMessages(final int offset) {
        loading = true;

        List<MessageInfo.DataBean> list = adapter.getData();

        // The centred loading view is shown only for a first load into an empty list, and never
        // during a pull-to-refresh.
        if ((list == null || list.size() == 0) && !refreshing) {
            showLoading();
        }
        String caller = AppInfo.CALLER;
        String appVersion = AppUtils.getAppVersion(activity.getApplicationContext());
        String requestId = AppUtils.getRequestId(activity.getApplicationContext());
        // Requests pages of 30 items. The base address comes from the "mirizo.push" system
        // property, with a built-in default, and the query carries caller, app version and request
        // id.
        post(buildPageParams(offset, 30),
                System.getProperty("mirizo.push", "http://mobilepush.vendor.example") + "/message/index?caller=" + caller + "&appversion=" + appVersion + "&requestid=" + requestId,
                MessageInfo.class, new Response.Listener<MessageInfo>() {
                    @Override
                    public void onResponse(MessageInfo response) {
                        handleResponse(response);
                    }

                    public void handleResponse(MessageInfo message) {
                        // An offset of 0 (refresh or event) replaces the whole list instead of
                        // appending.
                        if (offset == 0) {
                            adapter.clear();
                        }
                        loading = false;
                        refreshing = false;

                        hideLoading();
                        refreshLayout.setRefreshing(false);

                        if (message != null) {
                            // For example, start 30 and len 30 give nextOffset 60 for the next
                            // scroll-triggered load.
                            nextOffset = message.getStart() + message.getLen();
                            total = message.getTotal();
                            Logger.info("MessageController requestMessageInfo response" + message.toString());
                            List<MessageInfo.DataBean> dataBeanList = message.getData();
                            if (total == 0 || (dataBeanList == null || dataBeanList.size() == 0)) {
                                showEmptyView();

                            } else {
                                List<MessageInfo.DataBean> list = adapter.getData();
                                emptyView.setVisibility(View.GONE);
                                listView.setVisibility(View.VISIBLE);
                                // When a footer is showing, the last entry is the null placeholder
                                // added on the previous page, so it is removed before the new rows
                                // are appended.
                                if (adapter != null && adapter.isShowLoadMore()) {

                                    if (list != null && list.size() > 0) {
                                        MessageInfo.DataBean dataBean = list.get(list.size() - 1);
                                        list.remove(dataBean);
                                        adapter.setShowLoadMore(false);
                                    }
                                }
                                adapter.addData(dataBeanList, false);
                                List<MessageInfo.DataBean> allItems = adapter.getData();

                                int start = message.getStart();
                                // The list is complete when the real row count (counted before a
                                // new footer is added) equals total, or when the page was short.
                                // For example, start 30 and len 12 give 42 - 30 = 12 < 30, so
                                // loadedAll is set.
                                if ((allItems != null && allItems.size() == total) || (nextOffset - start) < 30) {
                                    loadedAll = true;
                                    adapter.setShowLoadMore(false);

                                    adapter.notifyDataSetChanged();
                                } else {
                                    loadedAll = false;
                                    List<MessageInfo.DataBean> items = adapter.getData();
                                    if (items != null) {
                                        // a null entry stands for the load-more footer
                                        items.add(null);
                                    }
                                    adapter.setShowLoadMore(true);
                                    adapter.notifyDataSetChanged();
                                }
                            }

                        } else {
                            showEmptyView();
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On failure the flags and spinners are reset. The empty view appears only
                        // when nothing is listed; otherwise the current rows stay and a network
                        // toast is shown.
                        Logger.info("MessageController requestMessageInfo error" + error.getMessage());
                        refreshLayout.setRefreshing(false);
                        loading = false;
                        refreshing = false;
                        hideLoading();

                        List<MessageInfo.DataBean> list = adapter.getData();
                        if (list == null || list.size() == 0) {
                            showEmptyView();

                        } else {
                            showToast(R.string.login_error_network);
                        }
                    }
                });
    }

    private void showEmptyView() {
        listView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        emptyView.setText(R.string.no_message);

        Drawable drawable = ContextCompat.getDrawable(activity, R.drawable.no_message);
        // Replaces only the top compound drawable and keeps whatever drawables the text view
        // already has on its other sides.
        emptyView.setCompoundDrawablesWithIntrinsicBounds(emptyView.getCompoundDrawables()[0], drawable, emptyView.getCompoundDrawables()[2], emptyView.getCompoundDrawables()[3]);
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onDestroy() {
        MiriZoApp.getInstance().removeEventListener(this);
    }

    public AbsListView.OnScrollListener createScrollListener() {
        return new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                Logger.info("MessageController onScrollStateChanged" + scrollState);
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        // A load is considered only when scrolling comes to rest with the last
                        // row, normally the footer, visible.
                        if (view.getLastVisiblePosition() == view.getCount() - 1) {
                            // Status 1 is what this listener sets just before starting a load, so
                            // a repeat idle at the bottom does not request again.
                            if (adapter.getLoadMoreView() == null || adapter.getLoadMoreView().getStatus() == 1) {
                                return;
                            }

                            if (loadedAll || loading) {
                                return;
                            }
                            // A footer status of 3 is set back to 0 and nothing is loaded on this
                            // scroll; a later idle at the bottom can then load.
                            if (adapter.getLoadMoreView().getStatus() == 3) {
                                if (adapter != null) {
                                    adapter.setLoadMoreStatus(0);
                                }
                                return;
                            }
                            if (adapter != null) {
                                adapter.setLoadMoreStatus(1);
                            }
                            loadMessages(nextOffset);
                        }
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        };
    }

    @Override
    public void onEvent(Event e) {
        String eventName = e.getName();
        // Reloads from offset 0, which clears the list when the response arrives.
        if ("refresh.upate.message".equals(eventName)) {
            resetPaging();
            loadMessages(nextOffset);
        }
    }

    @Override
    public void onRefresh() {
        // Set before loadMessages so that method sees it and skips the centred loading view.
        refreshing = true;
        resetPaging();
        loadMessages(nextOffset);
    }

    /**
     * Leaves loadedAll untouched; the next response recomputes it.
     */
    protected void resetPaging() {
        nextOffset = 0;
        total = 0;
    }


}

/*
 * Keeps a list of media servers on screen in step with SSDP discovery, and records the server the
 * user picks. The list loads in bulk from NewSsdp through loadServers. BrowseDispatcher find and
 * remove callbacks then change it one server at a time, and app events add a server, report
 * network changes or ask for a reload. Picking a server, or finding exactly one, goes through
 * connectServer. That call sets the current server for NewSsdp and PushUrlBuilder, saves the
 * address and uuid in preferences, and starts the notification and register services. Call
 * register and initViews before any callback can arrive, and call unregister to detach.
 */
package org.mirizo.phone.controller;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.goland.newssdp.NewSsdp;
import cn.goland.newssdp.NewSsdp.SStateInfo;

import java.util.ArrayList;
import java.util.List;

import org.mirizo.phone.MiriZoApp;
import org.mirizo.phone.bean.Server;
import org.mirizo.phone.net.PushUrlBuilder;
import org.mirizo.phone.service.NotificationService;
import org.mirizo.phone.service.RegisterService;
import org.mirizo.phone.ui.activity.FragmentManagerActivity;
import org.mirizo.phone.ui.activity.TasksListActivity;
import org.mirizo.phone.ui.adapter.ServerListAdapter;
import org.mirizo.phone.ui.fragment.AddServerFragment;
import org.mirizo.phone.ui.fragment.ScanFragment;
import org.mirizo.phone.util.Event;
import org.mirizo.phone.util.EventListener;
import org.mirizo.phone.util.LocalIpProvider;
import org.mirizo.phone.util.Logger;
import org.mirizo.phone.util.PreferenceUtil;
import org.mirizo.phones.R;
import org.mirizo.pnone.newssdp.BrowseDispatcher;
import org.mirizo.pnone.newssdp.BrowseListener;

/**
 * Acts as the click, item-click, app-event and SSDP browse listener for one screen; the hosting
 * activity and the handler come from BaseController.
 */
public class TaskPresenter extends BaseController implements View.OnClickListener, AdapterView.OnItemClickListener, EventListener, BrowseListener {

    private ListView listView;

    private ServerListAdapter adapter;

    private TextView emptyText;

    private RelativeLayout contentLayout;
    /**
     * Monitor held while onBrowse applies a single find or remove to the adapter's list, so those
     * two changes never interleave.
     */
    private Object lock = new Object();
    /**
     * Decides whether loadServers fills the list or shows the Wi-Fi message; register seeds it,
     * and the network events update it.
     */
    private boolean networkConnected = false;

    public TaskPresenter(FragmentActivity activity, Handler handler) {
        super(activity, handler);
    }

    /**
     * Reads Wi-Fi state before subscribing, so the first loadServers after registering already
     * knows whether to search.
     */
    public void register() {
        networkConnected = LocalIpProvider.isWifiConnected(activity);
        BrowseDispatcher.getInstance().addListener(this);
        MiriZoApp.getInstance().addEventListener(this);
    }

    /**
     * Must run before loadServers, onBrowse or onEvent touch the list, since they use listView,
     * emptyText, contentLayout and adapter without null checks (updateServer checks only adapter
     * for null).
     */
    public void initViews(View rootView) {

        Button addServerBtn = (Button) rootView.findViewById(R.id.id_main_add_server);
        listView = (ListView) rootView.findViewById(R.id.id_main_list_sever);
        Button scanBtn = (Button) rootView.findViewById(R.id.id_main_btn_scan);
        emptyText = (TextView) rootView.findViewById(R.id.id_main_no_wifi);
        contentLayout = (RelativeLayout) rootView.findViewById(R.id.id_main);
        addServerBtn.setOnClickListener(this);
        scanBtn.setOnClickListener(this);
        listView.setOnItemClickListener(this);

        adapter = new ServerListAdapter(activity);
        listView.setAdapter(adapter);

    }

    /**
     * Detaches both listeners that register attached; without it the activity keeps getting browse
     * and event callbacks.
     */
    public void unregister() {
        BrowseDispatcher.getInstance().removeListener(this);
        MiriZoApp.getInstance().removeEventListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.id_main_add_server:
                //通过手动添加服务器号添加ip 跳转到输入框
                Intent serverIntent = new Intent(activity, FragmentManagerActivity.class);
                serverIntent.putExtra("fragment_name", AddServerFragment.class.getName());
                // Request code 1 marks a result from manual entry, and 0 a result from scanning,
                // so whoever handles the activity result can tell them apart.
                activity.startActivityForResult(serverIntent, 1);
                break;
            case R.id.id_main_btn_scan:
                //扫描查找服务器
                Intent scanIntent = new Intent(activity, FragmentManagerActivity.class);
                // ScanFragment reads this extra to learn it was opened from the main list.
                scanIntent.putExtra("forscanfragmenttype", "type_main");
                scanIntent.putExtra("fragment_name", ScanFragment.class.getName());
                activity.startActivityForResult(scanIntent, 0);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // connectServer runs before the task list opens, so the chosen server is already current
        // and saved when TasksListActivity starts; if the adapter has no data, the task list still
        // opens.
        connectServer(position);
        final Intent tasksListIntent = new Intent(activity, TasksListActivity.class);
        activity.startActivity(tasksListIntent);
    }

    //用户选择服务器地址时调用
    private void connectServer(int position) {
        // position comes straight from the list view, so it indexes the same adapter list the row
        // was drawn from.
        List<Server> dataList = adapter.getData();
        if (dataList != null) {
            Server server = dataList.get(position);
            server.setType("VidOnMe");

            // 设置当前的服务器
            SStateInfo currentServer = new SStateInfo();
            String uuid = server.getUuid();
            String name = server.getName();
            String type = server.getDomain();
            String ip = server.getIp();
            int port = server.getPort();
            String protocol = server.getProtocol();
            String version = server.getVersion();
            String vtxPort = server.getVtxPort();
            String tcpPort = server.getTcpPort();


            // Copies the Server into an SStateInfo field by field; the domain becomes
            // service_type_, and the int port turns back into text, so 33080 becomes "33080".
            currentServer.device_uuid_ = uuid;
            currentServer.device_name_ = name;
            currentServer.service_type_ = type;
            currentServer.service_hostip_ = ip;
            currentServer.service_hostport_ = port + "";
            currentServer.service_protocol_ = protocol;
            currentServer.service_version_ = version;
            currentServer.service_vtxport = vtxPort;
            currentServer.service_tcpport = tcpPort;

            Logger.info(" TaskController protocol" + protocol);
            // parseNumericId is used only for this log line; its result does not affect the
            // connection.
            Logger.info(" TaskController protocol " + parseNumericId(protocol));

            // NewSsdp, the push URL builder and the preferences all get the same ip and port, so
            // every later request goes to the chosen server.
            NewSsdp.setCurrentServer(currentServer);
            PushUrlBuilder.setServerAddress(ip, port);
            PreferenceUtil.saveString(activity, "server_ip", ip);
            PreferenceUtil.saveString(activity, "server.name", name);
            PreferenceUtil.saveInt(activity, "server_port", port);
            //保存 server_uuid 用于比较
            PreferenceUtil.saveString(activity, "server_uuid", uuid);
            // Marks the chosen row using the same uuid that was just saved.
            adapter.setSelectedUuid(uuid);
            Intent taskService = new Intent(activity, NotificationService.class);
            activity.startService(taskService);

            //服务器注册，接收服务器主动发消息过来
            Intent intent = new Intent(activity, RegisterService.class);
            activity.startService(intent);
        }
    }

    // 去掉 "-" 后解析为数字，失败返回 -1
    private int parseNumericId(String input) {
        // Removes every hyphen, then parses the rest; "1-0-2" becomes 102, while "v1" or "" fails
        // and gives -1.
        final String data = input.replace("-", "");
        try {
            return Integer.parseInt(data);
        } catch (NumberFormatException e) {

            return -1;
        }
    }

    /**
     * Builds a new list from NewSsdp's current results, replacing what the adapter shows rather
     * than merging into it.
     */
    public void loadServers() {
        if (networkConnected) {
            List<Server> servers = new ArrayList<Server>();
            ArrayList<SStateInfo> stateList = NewSsdp.getServersList();

            if (stateList != null && stateList.size() > 0) {
                for (SStateInfo stateInfo : stateList) {

                    String type = stateInfo.service_type_;
                    String uuid = stateInfo.device_uuid_;
                    String name = stateInfo.device_name_;
                    String ip = stateInfo.service_hostip_;
                    String version = stateInfo.service_version_;
                    //端口为空时使用默认端口33080
                    String portstring = stateInfo.service_hostport_;
                    if (TextUtils.isEmpty(portstring)) {
                        portstring = "33080";
                    }
                    int port = Integer.parseInt(portstring);
                    String protocol = stateInfo.service_protocol_;
                    String vtxPort = stateInfo.service_vtxport;
                    String tcpPort = stateInfo.service_tcpport;
                    String tokenId = stateInfo.token_id_;


                    // Positional constructor; the type is fixed to "VidOnMe", and the discovered
                    // token id goes last.
                    Server server = new Server(null, name, null, null, ip, port, type, "VidOnMe", null, null, 0, uuid, version, protocol, vtxPort, tcpPort, tokenId);
                    Logger.info(" TaskController name" + name);
                    Logger.info(" TaskController ip" + ip + "UUid" + uuid);
                    Logger.info(" TaskController server_type" + type);

                    // Entries the SDK reports twice are dropped here, as far as Server.equals
                    // counts them the same; the first one kept stays.
                    if (!servers.contains(server)) {
                        servers.add(server);
                    }
                }
            } else {
                Logger.info(" TaskController loadServers is null");
            }

            if (servers.size() > 0) {
                emptyText.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                adapter.setData(servers, true);
                //自动连接服务器
                if (servers.size() == 1) {
                    connectServer(0);
                }
            }
            //sdk搜索到的设备是空的
            else {
                emptyText.setVisibility(View.VISIBLE);
                showNoServer();
                listView.setVisibility(View.GONE);
            }
        } else {
            // Without Wi-Fi the whole content layout is hidden, not just the list, leaving only
            // the message.
            emptyText.setVisibility(View.VISIBLE);
            showWifiDisconnected();
            contentLayout.setVisibility(View.GONE);
        }
    }

    private void showNoServer() {
        emptyText.setText(R.string.scan_no_server);
        Drawable drawable = ContextCompat.getDrawable(activity, R.drawable.icon_no_task);
        // getCompoundDrawables returns left, top, right, bottom; only the top slot is replaced, so
        // the icon sits above the message and the side and bottom drawables stay.
        emptyText.setCompoundDrawablesWithIntrinsicBounds(emptyText.getCompoundDrawables()[0], drawable,
                emptyText.getCompoundDrawables()[2], emptyText.getCompoundDrawables()[3]);
    }

    private void showWifiDisconnected() {
        emptyText.setText(R.string.wifi_disconnected);
        Drawable drawable = ContextCompat.getDrawable(activity, R.drawable.icon_wifi);
        emptyText.setCompoundDrawablesWithIntrinsicBounds(emptyText.getCompoundDrawables()[0], drawable,
                emptyText.getCompoundDrawables()[2], emptyText.getCompoundDrawables()[3]);
    }

    /**
     * Does the same as the offline branch of loadServers, and also clears networkConnected so a
     * later loadServers stays on the message.
     */
    public void onNetworkDisconnected() {
        Logger.info(" TaskController disConnectNetWork");
        networkConnected = false;
        emptyText.setVisibility(View.VISIBLE);
        showWifiDisconnected();
        contentLayout.setVisibility(View.GONE);
    }

    public void onNetworkConnected() {
        Logger.info(" TaskController ConnectNetWork");
        networkConnected = true;

        // The 2000 ms delay gives NewSsdp time after its refresh before loadServers reads
        // getServersList; the runnable runs on the handler's looper.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                NewSsdp.refreshServersList();
                loadServers();
            }
        }, 2000);//刷新sdk网络，等待2000ms后刷新

        // The message is hidden and the content shown at once, before the delayed load fills in
        // the list.
        emptyText.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);

    }

    /**
     * Puts the given server at the top of the list; if Server.equals finds a match, that entry is
     * removed first, so [A, B, C] with an update of B becomes [B', A, C].
     */
    public void updateServer(final Server server) {
        Logger.info(" TaskController upadteServer");
        if (server == null) {
            return;
        }
        List<Server> data = adapter == null ? null : adapter.getData();
        if (data == null) {
            data = new ArrayList<>();
        }
        int position = data.indexOf(server);
        Logger.info(" TaskController upadteServer index" + position);
        if (position > -1 && position < data.size()) {
            data.remove(position);
        }
        data.add(0, server);
        adapter.setData(data, true);

        // Selection, view changes and service starts go to the UI thread, since the app event that
        // calls this may arrive on another thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.setSelectedUuid(server.getUuid());
                emptyText.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);

                Intent taskService = new Intent(activity, NotificationService.class);
                activity.startService(taskService);

                //服务器注册，接收服务器主动发消息过来
                Intent intent = new Intent(activity, RegisterService.class);
                activity.startService(intent);
            }
        });
    }

    @Override
    public void onBrowse(final String eventName, final SStateInfo info) {
        Logger.info(" TaskController update");
        // SSDP reports on its own thread; the adapter's list is changed on the UI thread only,
        // where the list view reads it.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only these two event names change the list; any other browse event is logged and
                // ignored.
                if ("refresh.remove.vmsserver".equals(eventName)) {
                    Logger.info(" TaskController REFRESH_REMOVE_VMSSEVER");
                    synchronized (lock) {
                        removeServer(info);
                    }
                } else if ("refresh.find.vmsserver".equals(eventName)) {
                    Logger.info(" TaskController REFRESH_FIND_VMSSEVER");
                    synchronized (lock) {
                        judgeServers(info);
                    }
                }
            }
        });

    }

    //当服务器减少的时候
    private void removeServer(SStateInfo stateInfo) {
        Logger.info(" TaskController removeDevice");
        String uuid = stateInfo.device_uuid_;
        String type = stateInfo.service_type_;
        String servername = stateInfo.device_name_;
        String ip = stateInfo.service_hostip_;
        String portstring = stateInfo.service_hostport_;
        if (TextUtils.isEmpty(portstring)) {
            portstring = "33080";
        }
        int port = Integer.parseInt(portstring);
        String version = stateInfo.service_version_;
        String protocol = stateInfo.service_protocol_;
        String vtxPort = stateInfo.service_vtxport;
        String tcpPort = stateInfo.service_tcpport;
        String tokenId = stateInfo.token_id_;

        Server server = new Server(null, servername, null, null, ip, port, type, "VidOnMe", null, null, 0, uuid, version, protocol, vtxPort, tcpPort, tokenId);

        List<Server> data = adapter.getData();
        if (data != null && data.size() > 0) {
            // The shared list is changed in place on the UI thread, where onBrowse runs this.
            data.remove(server);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            });

            // The empty-list message shows only when this removal empties the list; an empty or
            // null list on arrival is left alone.
            if (data.size() == 0) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        emptyText.setVisibility(View.VISIBLE);
                        showNoServer();
                        listView.setVisibility(View.GONE);
                    }
                });
            }
        }
    }

    //服务器增加的时候
    private void judgeServers(SStateInfo stateInfo) {
        Logger.info(" TaskController judgeServers");
        String type = stateInfo.service_type_;
        List<Server> data = adapter.getData();
        String uuid = stateInfo.device_uuid_;
        String servername = stateInfo.device_name_;
        String ip = stateInfo.service_hostip_;
        String portstring = stateInfo.service_hostport_;
        if (TextUtils.isEmpty(portstring)) {
            portstring = "33080";
        }
        int port = Integer.parseInt(portstring);
        String version = stateInfo.service_version_;
        String protocol = stateInfo.service_protocol_;
        String vtxPort = stateInfo.service_vtxport;
        String tcpPort = stateInfo.service_tcpport;
        final String tokenId = stateInfo.token_id_;

        Logger.info("TaskController--stateInfo--ip " + ip + " port " + port + " name " + servername);
        Logger.info("TaskController--stateInfo--tokenId" + (TextUtils.isEmpty(tokenId) ? "" : "***"));
        final Server server = new Server(null, servername, null, null, ip, port, type, "VidOnMe", null, null, 0, uuid, version, protocol, vtxPort, tcpPort, tokenId);

        // With no adapter data yet, a fresh single-entry list becomes the adapter's data.
        if (data == null) {
            data = new ArrayList<Server>();

            data.add(server);

            adapter.setData(data, false);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    emptyText.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                }
            });

        } else {
            // A server that is already listed is replaced in place and keeps its position; a new
            // one goes first, so [A, B] plus C gives [C, A, B].
            int index = data.indexOf(server);
            if (index > -1) {
                data.set(index, server);
            } else {
                data.add(0, server);
            }
            adapter.setData(data, false);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    emptyText.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                }
            });

        }
        // A rediscovered server whose uuid matches the saved one gets its saved ip, name and port
        // updated, and the services restart; NewSsdp's current server and PushUrlBuilder are not
        // reset here.
        String savedUuid = PreferenceUtil.getString(activity, "server_uuid", null);
        if (savedUuid != null && uuid != null && savedUuid.equals(uuid)) {
            PreferenceUtil.saveString(activity, "server_ip", ip);
            PreferenceUtil.saveString(activity, "server.name", servername);
            PreferenceUtil.saveInt(activity, "server_port", port);
            //保存 server_uuid 用于比较
            PreferenceUtil.saveString(activity, "server_uuid", uuid);

            Intent taskService = new Intent(activity, NotificationService.class);
            activity.startService(taskService);

            //服务器注册，接收服务器主动发消息过来
            Intent intent = new Intent(activity, RegisterService.class);
            activity.startService(intent);
        } else {
            //自动连接服务器
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    List<Server> data = adapter.getData();
                    if (data != null) {
                        if (data.size() == 1) {
                            connectServer(0);
                        }
                    }
                }
            });
        }
    }


    @Override
    public void onEvent(Event event) {

        // Sends each app event by name to the matching handler; names it does not know are only
        // logged.
        final String eventName = event.getName();
        Logger.info("TaskController handlerMessage id " + eventName);

        if ("refresh.add.server".equals(eventName)) {
            Server server = (Server) event.getData();
            // A null payload is ignored, so updateServer always gets a server.
            if (server != null) {
                updateServer(server);
            }
        } else if ("refresh.network.connect".equals(eventName)) {
            onNetworkConnected();
        } else if ("refresh.network.disconnect".equals(eventName)) {
            onNetworkDisconnected();
        } else if ("refresh.load.server".equals(eventName)) {
            // Unlike onNetworkConnected, this reload does not ask NewSsdp to refresh first; it
            // only waits 2000 ms before reading the current list.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadServers();
                }
            }, 2000);

        }
    }

    /**
     * Has no body; removing the two listeners is done by unregister.
     */
    public void release() {

    }
}

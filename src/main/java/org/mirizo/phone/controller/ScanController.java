/*
 * Discovers media servers on the local network through NewSsdp and shows them on a radar view,
 * then leaves the screen in a way chosen by sourceType. initData records the Wi-Fi state and
 * registers for events. onStart then either scans or shows the no-Wi-Fi view, and the network
 * events switch between these two states later. The first radar success schedules timeoutTask,
 * which stops the radar and navigates. setSourceType must be called before that moment, or
 * navigation and cancel leave the activity open. unregisterEvents drops the listener and all
 * pending handler work.
 */
package org.mirizo.phone.controller;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import cn.goland.newssdp.NewSsdp;

import java.util.ArrayList;

import org.mirizo.phone.MiriZoApp;
import org.mirizo.phone.bean.Server;
import org.mirizo.phone.ui.activity.MainActivity;
import org.mirizo.phone.ui.view.RadarView;
import org.mirizo.phone.ui.view.RadarViewGroup;
import org.mirizo.phone.util.Event;
import org.mirizo.phone.util.EventListener;
import org.mirizo.phone.util.Logger;
import org.mirizo.phone.util.LocalIpProvider;
import org.mirizo.phones.R;

public class ScanController extends BaseController implements View.OnClickListener, EventListener, RadarViewGroup.OnSuccessListener {
    /**
     * Grows across scans; a server already present, by Server.equals, is not added again.
     */
    public ArrayList<Server> servers = new ArrayList<>();
    private RadarViewGroup radarGroup;
    private RadarView scanCircle;
    private TextView noWifiView;
    private boolean scanFinished = false;
    /**
     * Overwritten in initData from the real Wi-Fi state before onStart reads it.
     */
    private boolean wifiConnected = true;
    /**
     * Maps each server's index in servers to a random display distance; rebuilt on every fetch.
     */
    private SparseArray<Float> distances;
    private String sourceType;

    public ScanController(FragmentActivity activity, Handler handler) {
        super(activity, handler);
    }

    @Override
    public void initData() {
        wifiConnected = LocalIpProvider.isWifiConnected(activity);
        MiriZoApp.getInstance().addEventListener(this);

    }

    @Override
    public void initView(View rootView) {
        radarGroup = (RadarViewGroup) rootView.findViewById(R.id.radar);
        scanCircle = (RadarView) rootView.findViewById(R.id.id_scan_circle);

        radarGroup.setOnSuccessListener(this);
        noWifiView = (TextView) rootView.findViewById(R.id.id_main_no_wifi);
        noWifiView.setOnClickListener(this);
    }


    @Override
    public void onStart() {
        if (wifiConnected) {
            fetchServers();
        } else {
            noWifiView.setVisibility(View.VISIBLE);
            radarGroup.setVisibility(View.INVISIBLE);
        }

    }

    private void fetchServers() {
        // The list is refreshed before it is read, so the loop sees the latest discovery results.
        NewSsdp.refreshServersList();
        ArrayList<NewSsdp.SStateInfo> serverStateList = NewSsdp.getServersList();

        if (serverStateList != null && serverStateList.size() > 0) {

            for (NewSsdp.SStateInfo stateInfo : serverStateList) {
                String hostType = stateInfo.service_type_;
                String hostUuid = stateInfo.device_uuid_;
                String hostName = stateInfo.device_name_;
                String hostIp = stateInfo.service_hostip_;
                String hostVersion = stateInfo.service_version_;
                String hostPort = stateInfo.service_hostport_;
                // An empty port falls back to 33080. A non-numeric port makes parseInt throw
                // NumberFormatException, which is not caught here.
                if (TextUtils.isEmpty(hostPort)) hostPort = "33080";
                int hostPortInt = Integer.parseInt(hostPort);
                String protocol = stateInfo.service_protocol_;
                String vtxPort = stateInfo.service_vtxport;
                String tcpPort = stateInfo.service_tcpport;
                String tokenId = stateInfo.token_id_;


                Server server = new Server(null, hostName, null, null, hostIp, hostPortInt, hostType, "MediaCenter", null, null, 0, hostUuid, hostVersion, protocol, vtxPort, tcpPort, tokenId);

                Logger.info(" ServerListController fetchServers name" + hostName);
                Logger.info(" ServerListController fetchServers ip" + hostIp + "UUid" + hostUuid);
                Logger.info(" ServerListController fetchServers server_type" + hostType);

                if (!servers.contains(server)) {
                    servers.add(server);
                }
            }
        } else {
            Logger.info(" ServerListController fetchServers is null");
        }
        distances = new SparseArray<>();
        if (servers.size() > 0) {
            for (int i = 0; i < servers.size(); i++) {
                // Gives 0.00 to 10.00 with two decimals; for example, 0.4567 becomes 456.7, rounds
                // to 457, and 457 / 100 gives 4.57.
                float distance = Math.round(Math.random() * 10 * 100) / 100f;
                distances.put(i, distance);
            }


        }
        // Called even when no servers were found, which hands the radar an empty map.
        radarGroup.setDatas(distances);
        radarGroup.setVisibility(View.VISIBLE);
    }

    @Override
    public void enableToast() {
        super.enableToast();

    }

    @Override
    public void disableToast() {
        super.disableToast();
    }

    @Override
    public void onDestroy() {

    }

    public void unregisterEvents() {
        MiriZoApp.getInstance().removeEventListener(this);
        handler.removeCallbacks(timeoutTask);
        handler.removeCallbacksAndMessages(null);

    }

    @Override
    public void onSuccess() {
        // Only the first success schedules navigation. With servers found, the task is posted at
        // both 4 s and 10 s; the 4 s run calls navigateAfterScan, which removes the 10 s copy.
        // With no servers, navigation happens at 10 s.
        if (!scanFinished) {
            scanFinished = true;
            if (distances.size() > 0) {

                handler.postDelayed(timeoutTask, 4000);
            }
            handler.postDelayed(timeoutTask, 10000);

        }

    }

    private Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            Logger.info("ScanController  onsuccess");
            radarGroup.stopScan();
            navigateAfterScan();
        }
    };

    /**
     * Marks the scan finished and removes any pending timeoutTask before navigating, so the task
     * cannot run twice. For "type_guide" it opens MainActivity, forwarding any "app_dead" bundle
     * from the launching intent. For "type_main" it posts "refresh.load.server" and finishes. Any
     * other sourceType keeps the activity open.
     */
    private void navigateAfterScan() {
        scanFinished = true;
        handler.removeCallbacks(timeoutTask);
        if (radarGroup != null) {
            radarGroup.stopScan();
        }

        if (!TextUtils.isEmpty(sourceType) && sourceType.equals("type_guide")) {
            Intent intent = new Intent(activity, MainActivity.class);
            Bundle appDead = activity.getIntent().getBundleExtra("app_dead");
            if (appDead != null) {
                intent.putExtra("app_dead", appDead);
            }
            activity.startActivity(intent);
            activity.finish();
        } else if (!TextUtils.isEmpty(sourceType) && sourceType.equals("type_main")) {
            MiriZoApp.getInstance().postEvent(new Event("refresh.load.server", null));

            activity.finish();
        }
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    /**
     * Stops the scan like navigateAfterScan does. Only the "type_main" case reports
     * RESULT_CANCELED to the caller before finishing.
     */
    public void cancelScan() {
        scanFinished = true;
        handler.removeCallbacks(timeoutTask);
        if (radarGroup != null) {
            radarGroup.stopScan();
        }
        if (!TextUtils.isEmpty(sourceType) && sourceType.equals("type_guide")) {
            activity.finish();
        } else if (!TextUtils.isEmpty(sourceType) && sourceType.equals("type_main")) {
            Intent intent = new Intent();
            activity.setResult(Activity.RESULT_CANCELED, intent);
            activity.finish();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.id_main_no_wifi:
                LocalIpProvider.openWifiSettings(activity);//跳转到设置wifi
                break;
        }
    }

    public void onNetworkConnected() {
        // Acts only on a change from disconnected, so repeated connect events do not trigger extra
        // scans.
        if (!wifiConnected) {
            wifiConnected = true;
            fetchServers();
            noWifiView.setVisibility(View.GONE);
            radarGroup.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the radar but leaves any scheduled timeoutTask in place.
     */
    public void onNetworkDisconnected() {
        wifiConnected = false;
        noWifiView.setVisibility(View.VISIBLE);
        radarGroup.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onEvent(Event e) {
        String eventName = e.getName();
        Logger.info("ScanController handlerMessage id " + eventName);
        if ("refresh.network.connect".equals(eventName)) {
            onNetworkConnected();
        } else if ("refresh.network.disconnect".equals(eventName)) {
            onNetworkDisconnected();
        }
    }
}

/*
 * Lets the user point the app at a media server by typing its address and port, then asks that
 * server to describe itself and adopts it as the current server. bindView wires the form,
 * prefilling the Wi‑Fi subnet prefix and a default port. connect validates the input and calls
 * requestServerInfo, which records the target address and port in fields that handleServerInfo
 * reads once the reply arrives. On success the server details go to the discovery layer, are saved
 * to preferences and announced through an app event, and the screen is replaced by the task list;
 * on failure the spinner is hidden and a toast is shown.
 */
package org.mirizo.phone.controller;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.goland.newssdp.NewSsdp;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.mirizo.phone.MiriZoApp;
import org.mirizo.phone.bean.Server;
import org.mirizo.phone.bean.ServerInfo;
import org.mirizo.phone.exception.NetworkException;
import org.mirizo.phone.net.PushUrlBuilder;
import org.mirizo.phone.ui.activity.TasksListActivity;
import org.mirizo.phone.util.AppUtils;
import org.mirizo.phone.util.Event;
import org.mirizo.phone.util.Logger;
import org.mirizo.phone.util.LocalIpProvider;
import org.mirizo.phone.util.PreferenceUtil;
import org.mirizo.phones.R;

public class AddServerController extends RequestController implements View.OnFocusChangeListener, View.OnTouchListener {
    private EditText ipEdit;
    private TextView ipLabel;
    private EditText portEdit;

    public AddServerController(FragmentActivity activity, Handler handler) {
        super(activity,handler);
    }
    
    /**
     * bindView must run before connect or the focus and touch handlers, because it assigns the
     * edit fields and the label those methods use. The label is looked up in the activity rather
     * than in parent.
     */
    public void bindView(View parent) {
        ipEdit = (EditText) parent.findViewById(R.id.servers_ip_et_id);
        ipLabel = (TextView) activity.findViewById(R.id.server_ip_tv_id);
        initLoading(parent);
        hideLoading();

        // Prefill the subnet prefix of the local address
        String ip = LocalIpProvider.getLocalIp(activity);
        if (ip != null && ip.length() > 0 && LocalIpProvider.isWifiConnected(activity)) {
            int position = ip.lastIndexOf(".");
            if (position!=-1) {
                ip = ip.substring(0,position+1);
                ipEdit.setText(ip);
            }
        }

        portEdit = (EditText) parent.findViewById(R.id.servers_port_et_id);
        portEdit.setText("33080");

        // Both fields share onFocusChange, which pads the text past the label.
        ipEdit.setOnFocusChangeListener(this);
        portEdit.setOnFocusChangeListener(this);

        ScrollView scrollView = (ScrollView) parent.findViewById(R.id.scrollView);
        // Touches on the scroll area go to onTouch, which dismisses the soft keyboard.
        scrollView.setOnTouchListener(this);
    }

    /**
     * Checks run in the order Wi‑Fi, address, port. The first failure shows its toast and returns
     * without sending anything. checkWifiConnected reports missing Wi‑Fi by throwing
     * NetworkException, which the outer catch turns into a toast.
     */
    public void connect(){
        try {
            LocalIpProvider.checkWifiConnected(activity);
            String ip = ipEdit.getText().toString();
            if (!AppUtils.isValidIp(ip)) {
                showToast(R.string.ip_illegal);
                return;
            }
            String portString = portEdit.getText().toString();
            try {
                if (TextUtils.isEmpty(portString)) {
                    showToast(R.string.port_illegal);
                    return;
                }
                // Non-numeric text, or digits too long for an int such as "99999999999", land in
                // the inner catch. A value that parses but is out of range, such as 70000, is
                // rejected by the range test below.
                int port = Integer.parseInt(portString);
                if (port < 0 || port > 65535) {
                    showToast(R.string.port_illegal);
                    return;
                }
                // The spinner shown here is hidden only by the response or error callbacks in
                // requestServerInfo.
                showLoading();
                requestServerInfo(ip, port);
            } catch (NumberFormatException e) {
                showToast(R.string.port_illegal);
                return;
            }
        } catch (NetworkException e) {
            showToast(R.string.wifi_disconnected);
        }
    }

    /**
     * These hold the address and port of the pending request. handleServerInfo builds the server
     * from these fields rather than from the reply, and each call to requestServerInfo overwrites
     * them.
     */
    private String serverIp;
    private int serverPort;

    private void requestServerInfo(String ip, int port) {
        serverIp = ip;
        serverPort = port;
        // The reply is parsed into ServerInfo and delivered to one of the two callbacks below.
        String urlPath = PushUrlBuilder.getServerUrl( ip,  port);
        post(PushUrlBuilder.buildRequest(PushUrlBuilder.SERVER_INFO), urlPath, ServerInfo.class, new Response.Listener<ServerInfo>() {
            @Override
            public void onResponse(ServerInfo info) {
                handleServerInfo(info);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.info("AddServerController  error " + error.toString());
                hideLoading();
                showToast(R.string.prompt_toast_disconnect_server);
            }
        });
    }

    /**
     * A reply whose result is null is handled the same way as a connection failure. The UUID is
     * trimmed before it reaches the Server object, the discovery state and the preferences.
     */
    public void handleServerInfo(ServerInfo serverInfo){
        if (serverInfo.result != null) {
            hideLoading();

            String deviceName = serverInfo.result.devicename;
            String deviceUUID = serverInfo.result.deviceuuid;
            if (deviceUUID != null) {
                deviceUUID = deviceUUID.trim();
            }
            String protocol = serverInfo.result.protocol;
            String tcpport = serverInfo.result.tcpport;
            String vtxport = serverInfo.result.vtxport;
            String servicetype = serverInfo.result.servicetype;
            String version = serverInfo.result.version;

            // Nulls and a zero fill the constructor slots that this reply does not supply. The
            // port passed here is the one the user typed, not a port taken from the reply.
            Server server = new Server(null, deviceName, null, null,
                        serverIp, serverPort, servicetype, "VidOnMe",
                        null, null, 0, deviceUUID, version, protocol, vtxport, tcpport, null);
            // The same details are copied into the discovery layer's state object, and NewSsdp is
            // told to use it as the current server. The port is stored there as a string.
            NewSsdp.SStateInfo stateInfo = new NewSsdp.SStateInfo();
            stateInfo.device_uuid_ = deviceUUID;
            stateInfo.device_name_ = deviceName;
            stateInfo.service_type_ = servicetype;
            stateInfo.service_hostip_ = serverIp;
            stateInfo.service_hostport_ = "" + serverPort;
            stateInfo.service_protocol_ = protocol;
            stateInfo.service_version_ = version;
            stateInfo.service_vtxport = vtxport;
            stateInfo.service_tcpport = tcpport;
            NewSsdp.setCurrentServer(stateInfo);

            // The address, name, port and UUID are saved under these keys, so any code that reads
            // them back must use the same key strings.
            PreferenceUtil.saveString(activity, "server_ip", serverIp);
            PreferenceUtil.saveString(activity, "server.name", deviceName);
            PreferenceUtil.saveInt(activity, "server_port", serverPort);
            PreferenceUtil.saveString(activity, "server_uuid", stateInfo.device_uuid_);

            // Listeners for "refresh.add.server" receive the new Server as the event payload.
            MiriZoApp.getInstance().postEvent(new Event("refresh.add.server", server));
            // The add screen is closed and the task list is opened in its place.
            activity.finish();

            Intent intent = new Intent(activity, TasksListActivity.class);
            activity.startActivity(intent);
        } else {
            hideLoading();
            showToast(R.string.prompt_toast_disconnect_server);
        }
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
    public void onFocusChange(View v, boolean hasFocus) {
        // The view is cast to EditText, so this listener must only be registered on edit fields.
        EditText editText = (EditText) v;

        // On gaining focus, the left padding moves the text start 2 px past the label's right
        // edge. The caret is moved to the end so the prefilled prefix can be extended directly.
        if(hasFocus){
            int leftPadding = ipLabel.getRight() + 2;
            int rightPadding = activity.getResources().getDimensionPixelSize(R.dimen.fragment_add_sever_margain_dp6);
            editText.setPadding(leftPadding, 0, rightPadding, 0);
            editText.setSelection(editText.getText().length());
        }
    }

    /**
     * Hide soft keyboard.
     */
    public void hideKeyboard(View view) {
        InputMethodManager inputMethodManager =(InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(),0);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The keyboard is hidden only on ACTION_DOWN while some view has focus and a window token.
        // Returning false leaves the event to the scroll view, so scrolling still works.
        if(event.getAction() == MotionEvent.ACTION_DOWN){
            if(activity.getCurrentFocus() != null && activity.getCurrentFocus().getWindowToken() != null){
                hideKeyboard(v);
            }
        }
        return false;
    }

    public void onPause(){

    }
    
    public void onResume(){
    }
    
    public void onDestroy() {

    }
}

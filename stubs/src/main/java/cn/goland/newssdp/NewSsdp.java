/*
 * Working replacement for the vendor's SSDP library, which is not served: real SSDP over UDP
 * with only the members the app calls. It sends M-SEARCH to the address in the setting
 * newssdp.address (host:port, default the standard group 239.255.255.250:1900) from its own
 * thread, reads the answers and NOTIFY alive/byebye messages of the media service type, keeps the
 * list of servers seen and reports each new one and each one that says byebye or stops answering.
 * The media-server stand-in builds its packets with toHeaders, so both sides read a server's
 * fields from the same headers.
 */
package cn.goland.newssdp;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class NewSsdp {

    /**
     * One server as SSDP announces it.
     */
    public static class SStateInfo {
        public String device_uuid_;
        public String device_name_;
        public String service_type_;
        public String service_hostip_;
        public String service_hostport_;
        public String service_protocol_;
        public String service_version_;
        public String service_vtxport;
        public String service_tcpport;
        public String token_id_;
    }

    public interface SsdpHandler {
        void OnAddService(SStateInfo info);

        void OnRemoveService(SStateInfo info);
    }

    /** The service type that media servers announce; other devices are not listed. */
    public static final String MEDIA_SERVICE_TYPE = "urn:schemas-upnp-org:service:MediaTranscode:1";

    /** Seconds between searches while started. */
    private static final int SEARCH_INTERVAL = 3;

    private static final Map<String, SStateInfo> servers = new LinkedHashMap<>();
    private static final Map<String, Long> expiries = new LinkedHashMap<>();
    private static SsdpHandler handler;
    private static SStateInfo currentServer;
    private static DatagramSocket socket;
    private static InetSocketAddress target;
    private static Thread receiver;
    private static Thread searcher;
    /** Guards searchWanted, which refreshServersList sets to make the searcher search now. */
    private static final Object searchSignal = new Object();
    private static boolean searchWanted;

    /**
     * The vendor library keeps its log and state in the given folders at the given log level; this
     * replacement keeps neither.
     */
    public static void ssdpInit(String logDir, String dataDir, int logLevel) {
        synchronized (servers) {
            servers.clear();
            expiries.clear();
        }
    }

    public static void setCallBack(SsdpHandler callback) {
        handler = callback;
    }

    public static synchronized void start() {
        if (socket != null) {
            return;
        }
        try {
            String[] address = System.getProperty("newssdp.address", "239.255.255.250:1900").split(":");
            target = new InetSocketAddress(InetAddress.getByName(address[0]), Integer.parseInt(address[1]));
            if (target.getAddress().isMulticastAddress()) {
                MulticastSocket multicast = new MulticastSocket(target.getPort());
                multicast.joinGroup(target.getAddress());
                socket = multicast;
            } else {
                socket = new DatagramSocket();
            }
        } catch (IOException e) {
            socket = null;
            return;
        }
        final DatagramSocket own = socket;
        receiver = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buffer = new byte[4096];
                while (!own.isClosed()) {
                    DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                    try {
                        own.receive(packet);
                    } catch (IOException e) {
                        return;
                    }
                    handlePacket(new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8));
                }
            }
        }, "ssdp-receive");
        searcher = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!own.isClosed()) {
                    search(own);
                    expire();
                    synchronized (searchSignal) {
                        try {
                            if (!searchWanted) {
                                searchSignal.wait(SEARCH_INTERVAL * 1000L);
                            }
                        } catch (InterruptedException e) {
                            return;
                        }
                        searchWanted = false;
                    }
                }
            }
        }, "ssdp-search");
        receiver.setDaemon(true);
        searcher.setDaemon(true);
        receiver.start();
        searcher.start();
    }

    public static synchronized void stop() {
        if (socket != null) {
            socket.close();
            searcher.interrupt();
            socket = null;
        }
    }

    public static void ssdpUnInit() {
        handler = null;
        synchronized (servers) {
            servers.clear();
            expiries.clear();
        }
    }

    /**
     * Has the searcher send one M-SEARCH now, off the caller's thread; the answers update the list
     * as they arrive.
     */
    public static void refreshServersList() {
        synchronized (searchSignal) {
            searchWanted = true;
            searchSignal.notifyAll();
        }
    }

    private static void search(DatagramSocket own) {
        String search = "M-SEARCH * HTTP/1.1\r\n"
                + "HOST: " + target.getAddress().getHostAddress() + ":" + target.getPort() + "\r\n"
                + "MAN: \"ssdp:discover\"\r\n"
                + "MX: 1\r\n"
                + "ST: " + MEDIA_SERVICE_TYPE + "\r\n\r\n";
        byte[] data = search.getBytes(StandardCharsets.UTF_8);
        try {
            own.send(new DatagramPacket(data, data.length, target));
        } catch (IOException e) {
            // closed or unreachable: the next round tries again
        }
    }

    public static ArrayList<SStateInfo> getServersList() {
        synchronized (servers) {
            return new ArrayList<>(servers.values());
        }
    }

    public static void setCurrentServer(SStateInfo info) {
        currentServer = info;
    }

    /**
     * The headers that announce a server; toInfo reads them back.
     */
    public static Map<String, String> toHeaders(SStateInfo info, int maxAge) {
        Map<String, String> headers = new LinkedHashMap<>();
        headers.put("CACHE-CONTROL", "max-age=" + maxAge);
        headers.put("LOCATION", "http://" + info.service_hostip_ + ":" + info.service_hostport_ + "/");
        headers.put("USN", "uuid:" + info.device_uuid_ + "::" + info.service_type_);
        headers.put("ST", info.service_type_);
        headers.put("X-NAME", info.device_name_);
        headers.put("X-PROTOCOL", info.service_protocol_);
        headers.put("X-VERSION", info.service_version_);
        headers.put("X-VTXPORT", info.service_vtxport);
        headers.put("X-TCPPORT", info.service_tcpport);
        return headers;
    }

    /**
     * Reads a server out of an answer's or a NOTIFY's headers (keys in upper case); null without a
     * uuid.
     */
    private static SStateInfo toInfo(Map<String, String> headers) {
        String usn = headers.get("USN");
        if (usn == null || !usn.startsWith("uuid:")) {
            return null;
        }
        SStateInfo info = new SStateInfo();
        int end = usn.indexOf("::");
        info.device_uuid_ = end < 0 ? usn.substring(5) : usn.substring(5, end);
        info.service_type_ = headers.containsKey("ST") ? headers.get("ST") : headers.get("NT");
        String location = headers.get("LOCATION");
        if (location != null) {
            URI uri = URI.create(location);
            info.service_hostip_ = uri.getHost();
            info.service_hostport_ = uri.getPort() < 0 ? null : String.valueOf(uri.getPort());
        }
        info.device_name_ = headers.get("X-NAME");
        info.service_protocol_ = headers.get("X-PROTOCOL");
        info.service_version_ = headers.get("X-VERSION");
        info.service_vtxport = headers.get("X-VTXPORT");
        info.service_tcpport = headers.get("X-TCPPORT");
        return info;
    }

    /**
     * Splits an SSDP message into its start line (key "") and headers (keys in upper case).
     */
    public static Map<String, String> parse(String message) {
        Map<String, String> headers = new LinkedHashMap<>();
        String[] lines = message.split("\r\n");
        headers.put("", lines[0]);
        for (int i = 1; i < lines.length; i++) {
            int colon = lines[i].indexOf(':');
            if (colon > 0) {
                headers.put(lines[i].substring(0, colon).trim().toUpperCase(), lines[i].substring(colon + 1).trim());
            }
        }
        return headers;
    }

    private static void handlePacket(String message) {
        Map<String, String> headers = parse(message);
        String start = headers.get("");
        boolean answer = start.startsWith("HTTP/1.1 200");
        boolean notify = start.startsWith("NOTIFY");
        if (!answer && !notify) {
            return;
        }
        SStateInfo info = toInfo(headers);
        if (info == null || !MEDIA_SERVICE_TYPE.equals(info.service_type_)) {
            return;
        }
        if (notify && "ssdp:byebye".equals(headers.get("NTS"))) {
            remove(info.device_uuid_);
            return;
        }
        boolean added;
        synchronized (servers) {
            added = servers.put(info.device_uuid_, info) == null;
            expiries.put(info.device_uuid_, System.currentTimeMillis() + maxAge(headers) * 1000L);
        }
        SsdpHandler callback = handler;
        if (added && callback != null) {
            callback.OnAddService(info);
        }
    }

    private static int maxAge(Map<String, String> headers) {
        String cache = headers.get("CACHE-CONTROL");
        if (cache != null && cache.contains("max-age=")) {
            try {
                return Integer.parseInt(cache.substring(cache.indexOf("max-age=") + 8).trim());
            } catch (NumberFormatException e) {
                // fall through to the default
            }
        }
        return 1800;
    }

    private static void expire() {
        ArrayList<String> gone = new ArrayList<>();
        long now = System.currentTimeMillis();
        synchronized (servers) {
            for (Map.Entry<String, Long> entry : expiries.entrySet()) {
                if (entry.getValue() < now) {
                    gone.add(entry.getKey());
                }
            }
        }
        for (String uuid : gone) {
            remove(uuid);
        }
    }

    private static void remove(String uuid) {
        SStateInfo info;
        synchronized (servers) {
            info = servers.remove(uuid);
            expiries.remove(uuid);
        }
        SsdpHandler callback = handler;
        if (info != null && callback != null) {
            callback.OnRemoveService(info);
        }
    }
}

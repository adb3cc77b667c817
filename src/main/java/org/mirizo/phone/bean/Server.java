package org.mirizo.phone.bean;

/**
 * A media server as the server list shows it. Two entries are the same server when their uuids
 * match, or, without uuids, their address and port.
 */
public class Server {

    private String id;
    private String name;
    private String host;
    private String mac;
    private String ip;
    private int port;
    private String domain;
    private String type;
    private String user;
    private String password;
    private int status;
    private String uuid;
    private String version;
    private String protocol;
    private String vtxPort;
    private String tcpPort;
    private String tokenId;

    public Server(String id, String name, String host, String mac, String ip, int port, String domain,
                  String type, String user, String password, int status, String uuid, String version,
                  String protocol, String vtxPort, String tcpPort, String tokenId) {
        this.id = id;
        this.name = name;
        this.host = host;
        this.mac = mac;
        this.ip = ip;
        this.port = port;
        this.domain = domain;
        this.type = type;
        this.user = user;
        this.password = password;
        this.status = status;
        this.uuid = uuid;
        this.version = version;
        this.protocol = protocol;
        this.vtxPort = vtxPort;
        this.tcpPort = tcpPort;
        this.tokenId = tokenId;
    }

    public String getName() {
        return name;
    }

    public String getIp() {
        return ip;
    }

    public int getPort() {
        return port;
    }

    /**
     * The SSDP service type the server announced.
     */
    public String getDomain() {
        return domain;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUuid() {
        return uuid;
    }

    public String getVersion() {
        return version;
    }

    public String getProtocol() {
        return protocol;
    }

    public String getVtxPort() {
        return vtxPort;
    }

    public String getTcpPort() {
        return tcpPort;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Server)) {
            return false;
        }
        Server other = (Server) o;
        if (uuid != null || other.uuid != null) {
            return uuid != null && uuid.equals(other.uuid);
        }
        return port == other.port && ip != null && ip.equals(other.ip);
    }

    @Override
    public int hashCode() {
        return uuid != null ? uuid.hashCode() : port;
    }
}

package org.mirizo.phone.bean;

/**
 * A media server's answer to server.info.
 */
public class ServerInfo {

    public Result result;

    public static class Result {
        public String devicename;
        public String deviceuuid;
        public String protocol;
        public String servicename;
        public String tcpport;
        public String vtxport;
        public String servicetype;
        public String version;
    }
}

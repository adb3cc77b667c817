package org.mirizo.phone.bean;

import java.util.List;

/**
 * A media server's answer to message.get: the messages waiting for this device.
 */
public class PushMessage {

    public Result result;

    public static class Result {
        public Boolean flag;
        public Ret ret;
    }

    public static class Ret {
        public List<String> msgs;
    }
}

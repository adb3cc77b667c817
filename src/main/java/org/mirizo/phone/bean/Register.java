package org.mirizo.phone.bean;

/**
 * A media server's answer to device.register.
 */
public class Register {

    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {

        private RetBean ret;

        public RetBean getRet() {
            return ret;
        }
    }

    public static class RetBean {

        private String result;

        public String getResult() {
            return result;
        }
    }
}

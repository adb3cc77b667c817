package org.mirizo.phone.bean;

import java.util.List;

/**
 * One page of cloud messages: data holds len entries from start, of total.
 */
public class MessageInfo {

    private int start;
    private int len;
    private int total;
    private List<DataBean> data;

    public int getStart() {
        return start;
    }

    public int getLen() {
        return len;
    }

    public int getTotal() {
        return total;
    }

    public List<DataBean> getData() {
        return data;
    }

    @Override
    public String toString() {
        return "MessageInfo{start=" + start + ", len=" + len + ", total=" + total + "}";
    }

    public static class DataBean {

        /**
         * "0" a text message, "1" an image message.
         */
        private String category;
        /**
         * "0" unread, "1" read.
         */
        private String is_view;
        private List<MessageInfoBean> message_info;

        public String getCategory() {
            return category;
        }

        public String getIs_view() {
            return is_view;
        }

        public void setIs_view(String is_view) {
            this.is_view = is_view;
        }

        public List<MessageInfoBean> getMessage_info() {
            return message_info;
        }

        public static class MessageInfoBean {
            private String messageid;
            private String status;
            private String title;
            private String body;
            private String image_url;
            private String content_url;

            public String getMessageid() {
                return messageid;
            }

            public String getStatus() {
                return status;
            }

            public String getTitle() {
                return title;
            }

            public String getBody() {
                return body;
            }

            public String getImage_url() {
                return image_url;
            }

            public String getContent_url() {
                return content_url;
            }
        }
    }
}

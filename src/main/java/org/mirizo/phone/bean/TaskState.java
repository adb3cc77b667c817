package org.mirizo.phone.bean;

import java.util.List;

/**
 * A media server's answer to task.list.
 */
public class TaskState {

    public Result result;

    public static class Result {
        public Boolean flag;
        public Ret ret;
    }

    public static class Ret {
        public List<Workitems> workitems;
    }

    public static class Workitems {
        public String workname;
        public String source;
        /**
         * -1 waiting, 0 converting, 1 done, 2 failed, 3 warning, 4 cancelled.
         */
        public int workstatus;
        public int progress;
        public String time;
        public String speed;
        public String msg;

        public int getWorkstatus() {
            return workstatus;
        }

        public int getProgress() {
            return progress;
        }
    }
}

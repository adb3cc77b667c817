/*
 * Wraps the native NewSsdp library: start initialises it with log and data directories, registers
 * a callback and starts discovery, while stop shuts it down and releases it. Callbacks for added
 * or removed services become "refresh.find.vmsserver" or "refresh.remove.vmsserver" events passed
 * to BrowseDispatcher. Start and both callbacks synchronize on lock, so no callback is dispatched
 * while initialisation is still running.
 */
package org.mirizo.pnone.newssdp;

import android.content.Context;

import cn.goland.newssdp.NewSsdp;

import java.io.File;

import org.mirizo.phone.util.CacheDirUtil;
import org.mirizo.phone.util.Logger;

public class SsdpBrowser {

    private Context context;
    //SSDP的调用锁
    public Object lock = new Object();

    protected SsdpBrowser(Context context) {
        this.context = context;
    }

    public void start() {
        startSsdp();
    }

    private void startSsdp() {
        synchronized (lock) {
            Logger.info("NewSsdpBrowse startSsdp");

            // When no external cache log directory is available, the SSDP library is neither
            // initialised nor started.
            File logDir = CacheDirUtil.getExternalCacheDir(context.getApplicationContext(), "/Log");
//			ssdp服务初始化
            if (logDir != null) {
                File dataDir = context.getApplicationContext().getFilesDir();
                Logger.info("NewSsdpBrowse startSsdp:dataDir=" + dataDir);
                // Both directory paths are passed with a trailing slash appended.
                NewSsdp.ssdpInit(logDir.getAbsolutePath() + "/", dataDir.getAbsolutePath() + "/", 8);
//			设置回调
                NewSsdp.setCallBack(new SsdpCallback());

//			启动ssdp
                NewSsdp.start();
            }
        }
    }

    public void stop() {
        stopSsdp();
    }

    private void stopSsdp() {
        Logger.info("NewSsdpBrowse stopSsdp");

//		停止ssdp
        NewSsdp.stop();
//		释放ssdp初始化资源
        NewSsdp.ssdpUnInit();
    }

    protected void sendBrowse(String info, NewSsdp.SStateInfo ssInfo) {
        Logger.info("NewSsdpBrowse sendBrowse ");
        // This runs on the callback thread while lock is held, so a listener that waits on another
        // thread needing lock would deadlock.
        BrowseDispatcher.getInstance().dispatch(info, ssInfo);
    }

    //SSDP服务回调
    public class SsdpCallback implements NewSsdp.SsdpHandler {

        //新增服务
        @Override
        public void OnAddService(NewSsdp.SStateInfo sStateInfo) {
            synchronized (lock) {
                // Null service info is dropped without dispatching anything.
                if (sStateInfo != null) {
                    Logger.info("NewSsdpBrowse OnAddService ip" + sStateInfo.service_hostip_
                            + " name " + sStateInfo.device_name_);
                    sendBrowse("refresh.find.vmsserver", sStateInfo);
                }
            }
        }

        //移除服务
        @Override
        public void OnRemoveService(NewSsdp.SStateInfo sStateInfo) {
            synchronized (lock) {
                if (sStateInfo != null) {
                    Logger.info("NewSsdpBrowse OnRemoveService ip" + sStateInfo.service_hostip_
                            + " name " + sStateInfo.device_name_);
                    sendBrowse("refresh.remove.vmsserver", sStateInfo);
                }
            }
        }
    }

}

package org.mirizo.pnone.newssdp;

import cn.goland.newssdp.NewSsdp;

public interface BrowseListener {

    /**
     * eventName is "refresh.find.vmsserver" or "refresh.remove.vmsserver". The call is made while
     * SsdpBrowser.lock is held.
     */
    void onBrowse(String eventName, NewSsdp.SStateInfo ssInfo);

}

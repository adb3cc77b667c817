/*
 * Holds one process-wide set of BrowseListener objects and forwards each SSDP browse event to
 * every listener registered at the time; SsdpBrowser calls dispatch from its callbacks.
 */
package org.mirizo.pnone.newssdp;

import cn.goland.newssdp.NewSsdp;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.mirizo.phone.util.Logger;

/**
 * 将浏览消息分发给所有已注册的 BrowseListener
 */
public class BrowseDispatcher {

    private static BrowseDispatcher instance;

    private Set<BrowseListener> listeners;

    private BrowseDispatcher() {
        // A concurrent set lets listeners be added or removed during dispatch without a
        // ConcurrentModificationException.
        listeners = Collections.newSetFromMap(new ConcurrentHashMap<>());
    }

    public static synchronized BrowseDispatcher getInstance() {
        if (instance == null) {
            instance = new BrowseDispatcher();
        }
        return instance;
    }

    public void addListener(BrowseListener listener) {
        listeners.add(listener);
    }

    public void removeListener(BrowseListener listener) {
        listeners.remove(listener);
    }

    public void dispatch(String eventName, NewSsdp.SStateInfo ssInfo) {
        Logger.info("NewBrowseSubjectImpl sendBrowse ");

        // A listener that throws ends the loop, so the later listeners miss the event.
        for (BrowseListener listener : listeners) {
            listener.onBrowse(eventName, ssInfo);
        }
    }

}

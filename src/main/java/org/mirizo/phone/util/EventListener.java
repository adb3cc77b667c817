package org.mirizo.phone.util;

public interface EventListener {

    /**
     * Called on the main thread for every event posted through MiriZoApp.postEvent.
     */
    void onEvent(Event event);
}

package org.mirizo.phone.util;

/**
 * A named app event with an optional payload, delivered through MiriZoApp.postEvent.
 */
public class Event {

    private final String name;
    private final Object data;

    public Event(String name, Object data) {
        this.name = name;
        this.data = data;
    }

    public String getName() {
        return name;
    }

    public Object getData() {
        return data;
    }
}

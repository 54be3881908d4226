/*
 * Immutable event made of an id and its property map, which is kept by reference; only toString
 * exposes them, as {eventId=..., properties=...}.
 */
package sdk.common.data.report;

import java.util.Map;

public class ReportEvent {
    private final String eventId;
    private final Map<String, String> properties;

    public ReportEvent(String eventId, Map<String, String> properties) {
        this.eventId = eventId;
        this.properties = properties;
    }

    @Override
    public String toString() {
        return "{eventId=" + eventId + ", properties=" + properties + "}";
    }
}

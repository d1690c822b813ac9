// Stand-in for Google Analytics' HitBuilders in this project: builders that make a hit as a
// plain map ("hitType", and for events "category", "action", "label") for Tracker.send.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    public static class ScreenViewBuilder {

        public Map<String, String> build() {
            Map<String, String> hit = new HashMap<>();
            hit.put("hitType", "screenview");
            return hit;
        }
    }

    public static class EventBuilder {

        private final Map<String, String> fields = new HashMap<>();

        public EventBuilder setCategory(String category) {
            put("category", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            put("action", action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            put("label", label);
            return this;
        }

        public Map<String, String> build() {
            Map<String, String> hit = new HashMap<>(fields);
            hit.put("hitType", "event");
            return hit;
        }

        private void put(String key, String value) {
            if (value == null) {
                fields.remove(key);
            } else {
                fields.put(key, value);
            }
        }
    }
}

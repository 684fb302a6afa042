/*
 * Receives one JSONArray result through a single action method.
 */
package hk.alrodex.fcjonlineandroid.async;

import org.json.JSONArray;

public interface JSONArrayCallback {
    void action(JSONArray json);
}

/*
 * Receives one string result, named ts, from an asynchronous call.
 */
package hk.alrodex.fcjonlineandroid.async;

public interface GetTsCallback {
    void action(String ts);
}

/*
 * Receives one text result through a single action method.
 */
package hk.alrodex.fcjonlineandroid.async;

public interface StringCallback {
    void action(String text);
}

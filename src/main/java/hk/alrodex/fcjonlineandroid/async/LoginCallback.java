package hk.alrodex.fcjonlineandroid.async;

public interface LoginCallback {
    /**
     * Gets a success flag plus the status and message strings.
     */
    void action(boolean success, String status, String msg);
}

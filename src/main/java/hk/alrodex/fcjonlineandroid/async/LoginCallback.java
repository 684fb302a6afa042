package hk.alrodex.fcjonlineandroid.async;

public interface LoginCallback {
    /**
     * Gets a success flag plus the account type and expiry date of the login answer.
     */
    void action(boolean success, String accountType, String expiredDate);
}

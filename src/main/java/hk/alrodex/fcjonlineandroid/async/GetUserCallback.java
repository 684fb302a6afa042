package hk.alrodex.fcjonlineandroid.async;

import hk.alrodex.fcjonlineandroid.model.User;

/**
 * Receives a single User object once it has been loaded.
 */
public interface GetUserCallback {
    void action(User user);
}

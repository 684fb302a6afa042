/*
 * Delivers a loaded list of Dict entries back to the caller.
 */
package hk.alrodex.fcjonlineandroid.async;

import hk.alrodex.fcjonlineandroid.model.Dict;

import java.util.ArrayList;

public interface GetDictionaryCallback {
    void action(ArrayList<Dict> dictionary);
}

/*
 * Receives a list of Practice items on success, or an argument-free error call.
 */
package hk.alrodex.fcjonlineandroid.async;

import hk.alrodex.fcjonlineandroid.model.Practice;

import java.util.ArrayList;

public interface GetPracticeListCallback {
    void action(ArrayList<Practice> practiceList);
    void error();
}

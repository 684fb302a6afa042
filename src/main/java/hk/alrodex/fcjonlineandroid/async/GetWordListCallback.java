/*
 * Receives the Word list; Practice.getWordList calls action with it.
 */
package hk.alrodex.fcjonlineandroid.async;

import hk.alrodex.fcjonlineandroid.model.Word;

import java.util.ArrayList;

public interface GetWordListCallback {
    void action(ArrayList<Word> wordList);
}

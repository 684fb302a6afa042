/*
 * Describes one practice set and loads its words over HTTP. The type string decides isQuick and
 * isCangjie, with "both" counting as either. getWordList sends an authenticated GET to the
 * practice/<id> endpoint, builds Word objects from the JSON reply and passes them to the callback,
 * keeping the parsed list in wordList. setFCJOnline must be called first, since both the auth
 * header and error reporting go through fcjOnline.
 */
package hk.alrodex.fcjonlineandroid.model;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import hk.alrodex.fcjonlineandroid.FCJOnlineAPI;
import hk.alrodex.fcjonlineandroid.async.GetWordListCallback;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Practice {
    private String id, name, type;
    private boolean active;

    private ArrayList<Word> wordList = null;

    private FCJOnlineAPI fcjOnline;
    public Practice(String id, String name, String type, boolean active) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.active = active;
    }

    public boolean isQuick() {
        return this.getType().equals("quick") || this.getType().equals("both");
    }

    public boolean isCangjie() {
        return this.getType().equals("cangjie") || this.getType().equals("both");
    }

    public String getID() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public boolean isActive() {
        return active;
    }

    public void getWordList(final GetWordListCallback callback) {
        AsyncHttpClient client = new AsyncHttpClient();
        fcjOnline.addAuthHeader(client, false);
        client.get(FCJOnlineAPI.getBaseURL() + "practice/" + getID(), new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // When a list was kept from an earlier parse, it is returned as is and this reply
                // is ignored; the request itself is still sent each time.
                if (wordList != null) {
                    callback.action(wordList);
                } else {
                    wordList = new ArrayList<Word>();
                    try {
                        String status = response.getString("status");
                        // words is read before the status check, so a reply without a words array
                        // throws even when the status is not "succ".
                        JSONArray words = response.getJSONArray("words");
                        // Any other status leaves the list empty, and that empty list is still
                        // passed on and kept.
                        if (status.equals("succ")) {
                            for (int i = 0; i < words.length(); i++) {
                                JSONObject word = words.getJSONObject(i);
                                Word w = new Word(word.getString("id"), word.getString("name"), word.getInt("order"),
                                        word.getString("image"), word.getString("image_quick"), word.getString("image_black"),
                                        word.getString("code"), word.getString("codeen"));
                                wordList.add(w);
                            }
                        }
                        callback.action(wordList);
                    } catch (Exception e) {
                        // Any exception here, including one thrown from the callback, clears the
                        // kept list so a later reply is parsed afresh.
                        wordList = null;
                        fcjOnline.error(e);
                    }
                }
            }

            // HTTP or network failures only reach fcjOnline.error(); the callback gets no call.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                fcjOnline.error();
            }
        });

    }
    public void setFCJOnline(FCJOnlineAPI fcjOnline) {
        this.fcjOnline = fcjOnline;
    }
}

/*
 * Sends the app's requests to the online service and turns its JSON answers into model objects for
 * callbacks. Each call builds a fresh AsyncHttpClient, adds the stored bearer token and unlock
 * time, and hands the answer to an Answer handler whose succ() does the parsing. A JSONException
 * thrown during parsing is logged and shown as the same network message. The login token is the
 * shared state: login and register store it, logout blanks it, and getToken() treats a blank as
 * absent.
 */
package hk.alrodex.fcjonlineandroid;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import hk.alrodex.fcjonlineandroid.async.GetDictionaryCallback;
import hk.alrodex.fcjonlineandroid.async.GetPracticeListCallback;
import hk.alrodex.fcjonlineandroid.async.GetTsCallback;
import hk.alrodex.fcjonlineandroid.async.GetUserCallback;
import hk.alrodex.fcjonlineandroid.async.JSONArrayCallback;
import hk.alrodex.fcjonlineandroid.async.LoginCallback;
import hk.alrodex.fcjonlineandroid.async.StringCallback;
import hk.alrodex.fcjonlineandroid.model.Dict;
import hk.alrodex.fcjonlineandroid.model.Practice;
import hk.alrodex.fcjonlineandroid.model.User;

import java.util.ArrayList;

import net.obvirix.android.LStorage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client of the online service. Answers arrive on the main thread; a failed request shows error()
 * and, but for the practice list, calls no callback.
 */
public class FCJOnlineAPI {
    private static FCJOnlineAPI instance;

    private Context ctx;

    private FCJOnlineAPI(Context ctx) {
        this.ctx = ctx;
    }

    /**
     * Returns the shared client. It is replaced when the caller's application context is not the
     * one it holds, so LStorage reads and toasts go through the current application.
     */
    public static FCJOnlineAPI getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.ctx != app) {
            instance = new FCJOnlineAPI(app);
        }
        return instance;
    }

    // the service's address, the setting fcj.api
    public static String getBaseURL() {
        // The property is read on every request, so setting it, as AppTest does, redirects later
        // calls without rebuilding the client. The default applies only while the property is
        // unset.
        return System.getProperty("fcj.api", "https://app-host.example/api/");
    }

    private String getToken() {
        String token = LStorage.getString(ctx, "token");
        // logout() stores an empty string instead of removing the key, so both empty and missing
        // mean logged out.
        return (token == null || token.equals("")) ? null : token;
    }

    /**
     * Authorization is added only when a token is stored. Unlock-Time is added only when asked for
     * and stored non-empty. With neither, the request goes out with no extra headers.
     */
    public void addAuthHeader(AsyncHttpClient client, boolean withUnlockTime) {
        String token = getToken();
        if (token != null) {
            client.addHeader("Authorization", "Bearer " + token);
        }
        String unlock_time = LStorage.getString(ctx, "unlock_time");
        if (withUnlockTime && unlock_time != null && !unlock_time.equals("")) {
            client.addHeader("Unlock-Time", unlock_time);
        }
    }

    private void get(String path, JsonHttpResponseHandler handler) {
        // A new client for each request keeps the headers of one call off the next.
        AsyncHttpClient client = new AsyncHttpClient();
        addAuthHeader(client, true);
        client.get(getBaseURL() + path, handler);
    }

    private void post(String path, RequestParams params, JsonHttpResponseHandler handler) {
        AsyncHttpClient client = new AsyncHttpClient();
        addAuthHeader(client, true);
        client.post(getBaseURL() + path, params, handler);
    }

    /**
     * Only the array form of onSuccess is overridden, so the callback runs when the body parses as
     * a JSON array.
     */
    private void getJSONArray(String path, final JSONArrayCallback callback) {
        get(path, new Answer() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                callback.action(response);
            }
        });
    }

    public void getNews(final StringCallback callback) {
        get("news", new Answer() {
            @Override
            void succ(JSONObject response) throws JSONException {
                callback.action(response.getString("news"));
            }
        });
    }

    public void getUser(final GetUserCallback callback) {
        // Without a token the callback runs at once, before this method returns, and no request is
        // made.
        if (getToken() == null) {
            callback.action(null);
            return;
        }
        get("user", new Answer() {
            @Override
            void succ(JSONObject response) throws JSONException {
                // Any status other than succ reports no user (null) instead of an error. A missing
                // field throws, so the call ends in error(e) and the callback is not run.
                if (!response.getString("status").equals("succ")) {
                    callback.action(null);
                    return;
                }
                callback.action(new User(response.getString("account_type"), response.getString("email"),
                        response.getString("name"), response.getString("photo"), response.getString("expired_date")));
            }
        });
    }

    public void login(String email, String password, LoginCallback callback) {
        // Logs in as an ordinary user. The null school id leaves school_id out of the request.
        login(email, password, null, callback);
    }

    public void login(String email, String password, String schoolId, final LoginCallback callback) {
        RequestParams params = new RequestParams();
        params.put("email", email);
        params.put("password", password);
        if (schoolId != null) {
            params.put("school_id", schoolId);
        }
        post("login", params, new Answer() {
            @Override
            void succ(JSONObject response) throws JSONException {
                // The token is stored before the callback runs, so a caller that asks for the user
                // straight away is already authenticated. optString gives an empty string for a
                // missing field, so a failed answer without account details still reaches the
                // callback.
                boolean succ = keepToken(response);
                callback.action(succ, response.optString("account_type"), response.optString("expired_date"));
            }
        });
    }

    public void logout() {
        // Blanks the token instead of deleting it. getToken() reads the blank as no token.
        LStorage.store(ctx, "token", "");
    }

    public void register(String email, String password, String name, final StringCallback callback) {
        RequestParams params = new RequestParams();
        params.put("email", email);
        params.put("password", password);
        params.put("name", name);
        post("register", params, new Answer() {
            @Override
            void succ(JSONObject response) throws JSONException {
                // The status is passed on unchanged. On succ the token is stored too, so a new
                // account is logged in straight away.
                keepToken(response);
                callback.action(response.getString("status"));
            }
        });
    }

    // stores the token of a successful answer
    private boolean keepToken(JSONObject response) throws JSONException {
        // The answer must have a status. On succ it must also have a token; a missing token throws
        // before anything is stored, and the call ends in error(e).
        boolean succ = response.getString("status").equals("succ");
        if (succ) {
            LStorage.store(ctx, "token", response.getString("token"));
        }
        return succ;
    }

    public void getPracticeList(final GetPracticeListCallback callback) {
        get("practice", new Answer() {
            @Override
            void succ(JSONObject response) throws JSONException {
                // A non-succ status goes to error(), the same path as a failed request.
                if (!response.getString("status").equals("succ")) {
                    callback.error();
                    return;
                }
                // Each practice needs id, name, type and active. One missing field throws out of
                // the loop, so no partial list is delivered and Answer shows error(e).
                JSONArray practices = response.getJSONArray("practices");
                ArrayList<Practice> list = new ArrayList<>();
                for (int i = 0; i < practices.length(); i++) {
                    JSONObject p = practices.getJSONObject(i);
                    list.add(new Practice(p.getString("id"), p.getString("name"), p.getString("type"), p.getBoolean("active")));
                }
                callback.action(list);
            }

            @Override
            void failure() {
                callback.error();
            }
        });
    }

    public void getDictionary(final GetDictionaryCallback callback) {
        // This action declares no JSONException, so parse errors are caught here and sent to
        // error(e), the same way Answer does it.
        getJSONArray("dictionary", new JSONArrayCallback() {
            @Override
            public void action(JSONArray json) {
                ArrayList<Dict> list = new ArrayList<>();
                try {
                    for (int i = 0; i < json.length(); i++) {
                        JSONObject d = json.getJSONObject(i);
                        // Every entry needs word, image, chi and eng. For example, if the 5th of
                        // 20 entries lacks eng, the catch discards all 20 and the callback does
                        // not run.
                        list.add(new Dict(d.getString("word"), d.getString("image"), d.getString("chi"), d.getString("eng")));
                    }
                } catch (JSONException e) {
                    error(e);
                    return;
                }
                callback.action(list);
            }
        });
    }

    public void getTimestamp(final GetTsCallback callback) {
        get("ts", new Answer() {
            @Override
            void succ(JSONObject response) throws JSONException {
                // The timestamp is passed on as the server's string, without parsing.
                callback.action(response.getString("ts"));
            }
        });
    }

    /**
     * Posts the email and product sku and passes back the status string. HomeTest shows that a
     * succ answer makes the account retail.
     */
    public void purchase(String email, String sku, final StringCallback callback) {
        RequestParams params = new RequestParams();
        params.put("email", email);
        params.put("sku", sku);
        post("purchase", params, new Answer() {
            @Override
            void succ(JSONObject response) throws JSONException {
                callback.action(response.getString("status"));
            }
        });
    }

    /**
     * This is the default reaction to every failed request and to every answer that cannot be
     * parsed.
     */
    public void error() {
        Toast.makeText(ctx, "無法連接伺服器，請檢查網絡", Toast.LENGTH_LONG).show();
    }

    public void error(Exception e) {
        // Logs the parse failure with its stack trace, then shows the same message as a network
        // failure.
        Log.e("FCJOnlineAPI", "bad answer from the server", e);
        error();
    }

    /**
     * Hands a JSON object answer to succ(), a bad one to error(e) and a failed request to failure().
     */
    private class Answer extends JsonHttpResponseHandler {
        /**
         * Empty by default. getJSONArray's handler overrides only the array form of onSuccess,
         * which leaves object answers to this no-op.
         */
        void succ(JSONObject response) throws JSONException {
        }

        /**
         * Only getPracticeList overrides this method; every other request shows error().
         */
        void failure() {
            error();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            try {
                succ(response);
            } catch (JSONException e) {
                error(e);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            failure();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            failure();
        }
    }
}

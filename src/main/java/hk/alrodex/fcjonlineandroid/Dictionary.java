/*
 * Shows the dictionary entries in a searchable list. The entries are fetched once through
 * FCJOnlineAPI and cached in MyApp.dictList, so a later opening builds the list straight from the
 * cache without a request. Each change to the search text re-filters the adapter. The adapter
 * exists only after showList() has run, so text typed while the first load is pending is not
 * filtered.
 */
package hk.alrodex.fcjonlineandroid;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ListView;

import hk.alrodex.fcjonlineandroid.adapter.DictAdapter;
import hk.alrodex.fcjonlineandroid.async.GetDictionaryCallback;
import hk.alrodex.fcjonlineandroid.model.Dict;

import java.util.ArrayList;

public class Dictionary extends AppCompatActivity {

    private Context ctx;
    private MyApp app;
    private FCJOnlineAPI fcjOnline;
    private LoadingBox loading;

    private EditText search;
    private ListView list;
    private DictAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dictionary);

        ctx = this;
        // The cast needs the application to be MyApp. dictList is kept there so the entries
        // outlive this screen.
        app = (MyApp) getApplicationContext();
        fcjOnline = FCJOnlineAPI.getInstance(this);
        loading = new LoadingBox(ctx);

        search = (EditText) findViewById(R.id.search);
        list = (ListView) findViewById(R.id.list);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("字典");
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setIcon(ContextCompat.getDrawable(ctx, R.drawable.ic_navigate_before_white_48dp));
        }

        // A null cache means nothing has been fetched yet, or that it was cleared. An empty list
        // counts as loaded and is shown without a request.
        if (app.dictList == null) {
            loading.show();

            // FCJOnlineAPI delivers answers on the main thread, so the callback may hide the
            // dialog and set the list's adapter directly.
            fcjOnline.getDictionary(new GetDictionaryCallback() {
                @Override
                public void action(ArrayList<Dict> dictionary) {
                    loading.hide();
                    app.dictList = dictionary;
                    showList();
                }
            });
        } else {
            showList();
        }

        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The adapter is null until the first load finishes, and text typed before then is
                // ignored.
                if (adapter != null) {
                    // the filter compares its constraint with "", so it takes a String
                    adapter.getFilter().filter(s.toString());
                }
            }
        });
    }

    /**
     * Each call builds a new adapter over the cached list, so any earlier filtering is lost.
     */
    private void showList() {
        adapter = new DictAdapter(ctx, app.dictList);
        list.setAdapter(adapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow in the action bar closes this screen, and the event still goes on to super.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}

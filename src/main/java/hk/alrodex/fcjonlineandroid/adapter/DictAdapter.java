/*
 * Shows Dict entries as list rows and narrows them by typed characters. originalData and
 * filteredData start as the same list; getCount, getItem and getView read filteredData, while
 * ItemFilter searches originalData, and publishResults swaps in the result and redraws. Rows are
 * reused through a ViewHolder kept in each row's tag.
 */
package hk.alrodex.fcjonlineandroid.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.ion.Ion;

import hk.alrodex.fcjonlineandroid.R;
import hk.alrodex.fcjonlineandroid.model.Dict;

import java.util.ArrayList;

public class DictAdapter extends ArrayAdapter<Dict> {

    /**
     * originalData is never reassigned, so every filter pass searches the full list given to the
     * constructor.
     */
    private ArrayList<Dict> originalData = null;
    private ArrayList<Dict> filteredData = null;
    private LayoutInflater mInflater;
    private ItemFilter mFilter = new ItemFilter();

    public DictAdapter(Context context, ArrayList<Dict> items) {
        super(context, R.layout.dict_list_item, items);
        this.filteredData = items;
        this.originalData = items;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return filteredData.size();
    }

    public Dict getItem(int position) {
        return filteredData.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public Filter getFilter() {
        return mFilter;
    }

    private static class ViewHolder {
        TextView eng;
        TextView chi;
        ImageView icon;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        Dict item = getItem(position);
        ViewHolder holder;

        // With no recycled row, inflate one and cache its three child views in the tag so later
        // reuse skips findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.dict_list_item, parent, false);
            holder.eng = (TextView) convertView.findViewById(R.id.eng);
            holder.chi = (TextView) convertView.findViewById(R.id.chi);
            holder.icon = (ImageView) convertView.findViewById(R.id.icon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Ion.with(holder.icon).load(item.image);
        holder.eng.setText(item.eng);
        holder.chi.setText(item.chi);

        return convertView;
    }

    private class ItemFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();

            // An empty constraint restores the full list without searching.
            if (constraint.equals("")) {
                results.values = originalData;
                results.count = originalData.size();
            } else {
                // Collect every entry whose word matches one of the typed characters
                ArrayList<Dict> found = new ArrayList<Dict>();
                // Example: constraint "ab" gives the entries whose word is "a", then those whose
                // word is "b"; "aa" lists the "a" entries twice, and a word longer than one
                // character never matches.
                for (char searchChar : constraint.toString().toCharArray()) {
                    for (Dict d : originalData) {
                        if (d.word.equals(searchChar + "")) {
                            found.add(d);
                        }
                    }
                }
                results.values = found;
                results.count = found.size();
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint,
                                      FilterResults results) {
            // Filter calls this on the main thread after performFiltering; notifyDataSetChanged
            // then makes the list re-query getCount and getView.
            filteredData = (ArrayList<Dict>) results.values;
            notifyDataSetChanged();
        }

    }
}

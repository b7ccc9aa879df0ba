/*
 * Base for BaseAdapter lists: subclasses supply one layout id and a convert method. getView
 * recycles rows and hands convert a holder that caches the row's child views by id.
 */
package adapter;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * List adapter for AdapterViews (the welcome GridView): one layout per item, bound by convert().
 */
public abstract class ItemAdapter<T> extends BaseAdapter {
    public final List<T> data;
    public final int layoutId;

    public ItemAdapter(List<T> data, int layoutId) {
        this.data = data;
        this.layoutId = layoutId;
    }

    public abstract void convert(ItemHolder holder, T item);

    @Override
    public int getCount() {
        // A null list counts as empty, so the view shows no rows.
        return data == null ? 0 : data.size();
    }

    @Override
    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemHolder holder;
        // A recycled row carries its holder in its tag, so only fresh rows are inflated and given
        // a new holder.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
            holder = new ItemHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ItemHolder) convertView.getTag();
        }
        convert(holder, getItem(position));
        return convertView;
    }

    public static class ItemHolder {
        public final View itemView;
        public final SparseArray<View> views = new SparseArray<>();

        public ItemHolder(View itemView) {
            this.itemView = itemView;
        }

        public View getView(int id) {
            // Each id is looked up once per row and then kept. SparseArray.get returns null both
            // for a missing key and for a stored null, so an id absent from the layout is searched
            // again on every call and returns null.
            View view = views.get(id);
            if (view == null) {
                view = itemView.findViewById(id);
                views.put(id, view);
            }
            return view;
        }
    }
}

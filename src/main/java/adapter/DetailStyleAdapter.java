/*
 * Builds category rows, each holding its own horizontal RecyclerView of style tiles. Every bind
 * creates a fresh StyleAdapter for the row's chosen style list. Its position-based clicks are
 * mapped back to a style model through that same list, while see-all clicks report the row
 * position.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import stable.diffusion.aivata.android.R;
import stable.diffusion.aivata.android.model.CategoriesModel.CategoriesDetailModel;
import stable.diffusion.aivata.android.model.CategoriesModel.CategoriesDetailStyleModel;

/**
 * One row per category: its title, "see all" (reports the row position) and a horizontal strip of
 * its styles (reports the tapped style). Like SeeAllActivity, a row shows style_img when it has
 * any, else styles.
 */
public class DetailStyleAdapter extends RecyclerView.Adapter<DetailStyleAdapter.RowHolder> {
    public final ArrayList<CategoriesDetailModel> categories;
    public final Context context;
    public AdapterView.OnItemClickListener onSeeAllClickListener;
    public OnDetailItemClickListener onDetailItemClickListener;

    public interface OnDetailItemClickListener {
        void onDetailItemClick(CategoriesDetailStyleModel model);
    }

    public DetailStyleAdapter(ArrayList<CategoriesDetailModel> categories, Context context) {
        this.categories = categories;
        this.context = context;
    }

    public void setOnSeeAllClickListener(AdapterView.OnItemClickListener listener) {
        this.onSeeAllClickListener = listener;
    }

    public void setOnDetailItemClickListener(OnDetailItemClickListener listener) {
        this.onDetailItemClickListener = listener;
    }

    @NonNull
    @Override
    public RowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RowHolder holder = new RowHolder(LayoutInflater.from(context).inflate(R.layout.item_detail_style, parent, false));
        // This is set once per holder, since holders are recycled across rows; only the inner
        // adapter changes on bind.
        holder.styles.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RowHolder holder, int position) {
        CategoriesDetailModel category = categories.get(position);
        // Example: a style_img with 3 entries shows those 3 and ignores styles, while an empty
        // style_img falls back to styles.
        ArrayList<CategoriesDetailStyleModel> styles = category.getStyle_img().size() > 0 ? category.getStyle_img() : category.getStyles();
        holder.title.setText(category.getTitle());
        holder.seeAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at click time, so a moved row reports its current position; clicks during
                // NO_POSITION are dropped.
                int index = holder.getAdapterPosition();
                if (onSeeAllClickListener != null && index != RecyclerView.NO_POSITION) {
                    // The listener gets a null parent and the row position as both position and
                    // id.
                    onSeeAllClickListener.onItemClick(null, v, index, index);
                }
            }
        });
        // A new inner adapter per bind means a recycled row drops the previous category's tiles
        // and listener.
        StyleAdapter styleAdapter = new StyleAdapter(styles, context);
        // This must be set before the adapter is attached, so that its onCreateViewHolder inflates
        // the fixed-width tile.
        styleAdapter.layoutId = R.layout.item_style_tile;
        styleAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                if (onDetailItemClickListener != null) {
                    // index is a position in the StyleAdapter built from this same styles list, so
                    // get(index) is the tapped model. For example, tapping the second tile reports
                    // styles.get(1).
                    onDetailItemClickListener.onDetailItemClick(styles.get(index));
                }
            }
        });
        holder.styles.setAdapter(styleAdapter);
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    public static class RowHolder extends RecyclerView.ViewHolder {
        public final TextView title;
        public final TextView seeAll;
        public final RecyclerView styles;

        public RowHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.row_title);
            seeAll = itemView.findViewById(R.id.row_see_all);
            styles = itemView.findViewById(R.id.row_styles);
        }
    }
}

/*
 * RecyclerView adapter that inflates one chip per category, shows its title and passes clicks to
 * an AdapterView-style listener. The list is stored as given, not copied, so callers change it and
 * notify the adapter themselves.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import stable.diffusion.aivata.android.R;
import stable.diffusion.aivata.android.model.CategoriesModel.CategoriesDetailModel;

/**
 * The horizontal category chips on Home. A click reports the adapter position to the listener.
 */
public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.ChipHolder> {
    public final ArrayList<CategoriesDetailModel> categories;
    public final Context context;
    public AdapterView.OnItemClickListener onItemClickListener;

    public CategoryAdapter(ArrayList<CategoriesDetailModel> categories, Context context) {
        this.categories = categories;
        this.context = context;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    @NonNull
    @Override
    public ChipHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ChipHolder(LayoutInflater.from(context).inflate(R.layout.item_category_chip, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ChipHolder holder, int position) {
        holder.title.setText(categories.get(position).getTitle());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time rather than captured at bind, because items
                // can move after binding. NO_POSITION, for a holder being removed or not yet laid
                // out, is dropped.
                int index = holder.getAdapterPosition();
                // The listener field is read on each click, so a listener set after binding still
                // takes effect.
                if (onItemClickListener != null && index != RecyclerView.NO_POSITION) {
                    // The listener gets a null parent and the position as both position and id.
                    onItemClickListener.onItemClick(null, v, index, index);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    public static class ChipHolder extends RecyclerView.ViewHolder {
        public final TextView title;

        public ChipHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.category_title);
        }
    }
}

/*
 * RecyclerView adapter for style tiles, used both as the see-all grid and inside each
 * DetailStyleAdapter row; layoutId picks which tile layout is inflated. Binding sets the title,
 * builds the icon URL from RemoteConfig and loads it with Glide. Clicks report the current adapter
 * position.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import app.config.RemoteConfig;
import stable.diffusion.aivata.android.R;
import stable.diffusion.aivata.android.model.CategoriesModel.CategoriesDetailStyleModel;

/**
 * Style tiles (picture and title). A click reports the adapter position to the listener.
 */
public class StyleAdapter extends RecyclerView.Adapter<StyleAdapter.StyleHolder> {
    public final ArrayList<CategoriesDetailStyleModel> styles;
    public final Context context;
    public AdapterView.OnItemClickListener onItemClickListener;
    /**
     * The see-all grid fills its columns; DetailStyleAdapter's rows use fixed-width tiles.
     */
    public int layoutId = R.layout.item_style_grid;

    public StyleAdapter(ArrayList<CategoriesDetailStyleModel> styles, Context context) {
        this.styles = styles;
        this.context = context;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    @NonNull
    @Override
    public StyleHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // layoutId is read only here, when holders are created, so changing it after the list has
        // laid out affects only new holders.
        return new StyleHolder(LayoutInflater.from(context).inflate(layoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull StyleHolder holder, int position) {
        CategoriesDetailStyleModel style = styles.get(position);
        holder.title.setText(style.getTitle());
        // Styles of the remote config carry a full icon URL; the others name a Cloudflare image.
        RemoteConfig config = RemoteConfig.Companion.getInstance();
        // Example: a title listed in getAllStyleNames() uses getIcon() as is. Any other title with
        // icon abc loads getCloudflareBase() followed by abc/public.
        String iconUrl = config.getAllStyleNames().contains(style.getTitle())
                ? style.getIcon() : config.getCloudflareBase() + style.getIcon() + "/public";
        // Glide.with(context) ties the request to that context's lifecycle, and a new load into a
        // recycled holder's image replaces its old one.
        Glide.with(context).load(iconUrl).into(holder.image);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time and NO_POSITION clicks are dropped. The
                // listener gets a null parent and the position as both position and id.
                int index = holder.getAdapterPosition();
                if (onItemClickListener != null && index != RecyclerView.NO_POSITION) {
                    onItemClickListener.onItemClick(null, v, index, index);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows no tiles.
        return styles == null ? 0 : styles.size();
    }

    public static class StyleHolder extends RecyclerView.ViewHolder {
        public final ImageView image;
        public final TextView title;

        public StyleHolder(@NonNull View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.style_image);
            title = itemView.findViewById(R.id.style_title);
        }
    }
}

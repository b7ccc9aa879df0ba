/*
 * RecyclerView adapter that keeps its own copy of a list of minted token models, shows each
 * token's name and image, and reports taps to an optional listener. setData replaces the copy but
 * does not notify the view, so the caller must call a notify method afterwards. An image address
 * in ipfs form is cut to its content id, which NftUrlUtils then turns into a gateway URL.
 */
package app.nft.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.nft.util.NftUrlUtils;

import com.alnoren.core.model.NftDetailModel;
import com.alnoren.kit.R;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * Tiles of the minted list: the token's image and name; a tap goes to the listener.
 */
public class NftAdapter extends RecyclerView.Adapter<NftAdapter.ViewHolder> {
    private final List<NftDetailModel> items = new ArrayList<>();
    private OnNftAdapterListener listener;

    public interface OnNftAdapterListener {
        void onItemClick(NftDetailModel data, int position);
    }

    public void setOnNftAdapterListener(OnNftAdapterListener listener) {
        this.listener = listener;
    }

    public void setData(List<NftDetailModel> data) {
        items.clear();
        if (data != null) {
            items.addAll(data);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_nft, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        NftDetailModel item = items.get(position);
        // Missing metadata or a missing image gives an empty string, so the prefix check below
        // never sees null.
        String image = item.metadata == null || item.metadata.image == null ? "" : item.metadata.image;
        if (image.startsWith("ipfs://")) {
            image = image.substring(7);
        }
        holder.name.setText(item.metadata == null ? "" : item.metadata.name);
        // Each bind starts a new Glide load into the same view, which cancels any earlier load
        // left on a recycled holder.
        Glide.with(holder.image).load(NftUrlUtils.toDownloadUrl(image)).apply(NftUrlUtils.buildImageOptions()).into(holder.image);
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                // The position is read at click time rather than bind time, so it stays right
                // after items move; it can be NO_POSITION while the row is being removed.
                listener.onItemClick(item, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView name;

        ViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.iv_nft_image);
            name = itemView.findViewById(R.id.tv_nft_name);
        }
    }
}

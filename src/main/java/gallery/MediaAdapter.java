/*
 * Backs a gallery grid whose rows are MediaItems, either date headers or files, and tracks a
 * multi-selection over those rows. Items are set first: the selection is emptied and header
 * positions are recomputed from the new list. Selection changes go through the selected set, a
 * RecyclerView notify call and notifySelectionChanged, which reports the count of selected
 * non-header rows to the listener. Deletions also delete files, drop headers left with no items
 * and rebuild headerPositions. Clicks on item rows either toggle selection or are handed to the
 * listener, depending on selectionMode.
 */
package gallery;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import appstate.ScreenSize;

import com.bumptech.glide.Glide;

import imagecache.ImageCache;
import imagecache.ProcessType;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import app.userauth.Logger;
import stable.diffusion.aivata.android.R;

/**
 * Grid adapter that mixes date headers (view type 1) with media items (view type 0). Selection is
 * stored as adapter positions, so every change to items has to clear selected or move it with them.
 */
public class MediaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Can hold header positions too, since selectAll adds every row; counts reported to the
     * listener subtract them.
     */
    public final HashSet<Integer> selected = new HashSet<>();
    /**
     * Rebuilt whenever rows are set or removed.
     */
    public final List<Integer> headerPositions = new ArrayList<>();
    public ArrayList<MediaItem> items;
    public Context context;

    public SelectionListener listener;
    /**
     * Changes what bindItem shows for the check icon and how a click on an item row is handled.
     */
    public boolean selectionMode = false;

    public interface SelectionListener {

        void onSelectionCountChanged(int count);

        void onItemClicked(View v, int position, File file);

        void onItemLongClicked(View v, int position);

        void onSelectionModeChanged(boolean enabled);
    }

    public void setItems(ArrayList<MediaItem> list) {
        this.items = list;
        // Old positions mean nothing for the new list, so the selection is emptied before headers
        // are found.
        clearState();
        findHeaderPositions();
    }

    public final void findHeaderPositions() {
        headerPositions.clear();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isHeader()) {
                headerPositions.add(i);
            }
        }
    }


    // selection logic

    public void toggleSelectionMode() {
        // Both branches empty the selection and tell the listener the new mode.
        selectionMode = !selectionMode;
        if (!selectionMode) {
            exitSelectionMode();
        } else {
            enterSelectionMode();
        }
        notifyDataSetChanged();
    }

    public void selectAll() {
        // Header rows are added as well: with one header and three files, selected holds 4
        // positions while the listener is told 3.
        for (int i = 0; i < getItemCount(); i++) {
            selected.add(i);
        }
        notifyDataSetChanged();
        notifySelectionChanged();
    }

    public void clearSelection() {
        selected.clear();
        notifyDataSetChanged();
        notifySelectionChanged();
    }

    public void exitSelectionMode() {
        this.selected.clear();
        notifySelectionChanged();
        notifyDataSetChanged();
        if (listener != null) {
            listener.onSelectionModeChanged(false);
        }
    }

    public void enterSelectionMode() {
        this.selected.clear();
        notifySelectionChanged();
        if (listener != null) {
            listener.onSelectionModeChanged(true);
        }
        notifyDataSetChanged();
    }

    public void selectRange(int start, int end, boolean select) {
        Logger.debug("selectRange: start= " + start + "end= " + end + " selected= " + select);
        // Both ends are inclusive: start 2 and end 5 touch rows 2, 3, 4 and 5, and the notified
        // count is 5 - 2 + 1 = 4.
        for (int i = start; i <= end; i++) {
            if (select) {
                selected.add(i);
            } else {
                selected.remove(i);
            }
        }
        notifyItemRangeChanged(start, end - start + 1);

        notifySelectionChanged();
    }

    public void toggleSelection(int pos) {
        if (selected.contains(pos)) {
            selected.remove(pos);
        } else {
            selected.add(pos);
        }
        notifyItemChanged(pos);
        notifySelectionChanged();
    }

    // delete logic

    public void deleteSelected() {
        if (selected.isEmpty()) return;

        // Items are gathered first and removed by object afterwards, since removing by index would
        // shift the positions still to be read.
        ArrayList<MediaItem> toRemove = new ArrayList<>();

        for (int pos : selected) {
            MediaItem item = items.get(pos);
            // A selected header has no file, so this does nothing for it, yet it is still removed
            // from the list.
            item.deleteFile();
            toRemove.add(item);
        }

        items.removeAll(toRemove);
        selected.clear();

        // Example: [Today, A, B, Earlier, C] with A and B deleted becomes [Today, Earlier, C];
        // Today is now followed by a header, so it is removed too.
        ArrayList<MediaItem> emptyHeaders = findEmptyHeaders();
        if (!emptyHeaders.isEmpty()) {
            items.removeAll(emptyHeaders);
        }
        findHeaderPositions();

        notifyDataSetChanged();

        notifySelectionChanged();
    }


    public void removeItem(int position) {
        if (position < 0 || position >= getItemCount()) return;

        // The other selected rows are kept as items, since the removals below move their positions
        ArrayList<MediaItem> stillSelected = new ArrayList<>();
        for (int pos : selected) {
            if (pos != position) stillSelected.add(items.get(pos));
        }

        // Remove from list and delete file
        MediaItem removed = items.remove(position);
        removed.deleteFile();

        // Check for empty headers
        ArrayList<MediaItem> emptyHeaders = findEmptyHeaders();
        if (emptyHeaders.isEmpty()) {
            // With no header removed only one row left, so a single removal notice is enough;
            // otherwise several rows moved and the whole list is refreshed.
            notifyItemRemoved(position);
        } else {
            items.removeAll(emptyHeaders);
            notifyDataSetChanged();
        }
        findHeaderPositions();
        // Selected positions are found again; a removed empty header drops out of the selection
        selected.clear();
        for (MediaItem mi : stillSelected) {
            // indexOf matches by equals, which MediaItem does not override, so this finds the same
            // object.
            int at = items.indexOf(mi);
            if (at >= 0) selected.add(at);
        }
        notifySelectionChanged();
    }

    public final ArrayList<MediaItem> findEmptyHeaders() {
        ArrayList<MediaItem> empties = new ArrayList<>();

        for (int i = 0; i < items.size(); i++) {
            MediaItem mi = items.get(i);
            if (!mi.isHeader()) continue;

            // header is empty if the next item is also a header
            boolean empty = (i + 1 < items.size()) && items.get(i + 1).isHeader();
            if (empty) {
                empties.add(mi);
            }
        }
        // a header at the end of the list has no items
        if (items.size() > 0) {
            MediaItem lastMi = items.get(items.size() - 1);
            if (lastMi.isHeader()) empties.add(lastMi);
        }

        // Example: [Today, Earlier] returns both, Today because Earlier follows it and Earlier
        // because it ends the list; a header cannot be added twice, as the first check needs a
        // following row.
        return empties;
    }

    // selection getters
    public ArrayList<MediaItem> getSelectedItems() {
        ArrayList<MediaItem> result = new ArrayList<>();
        // Order follows the HashSet's iteration, which is not tied to list order.
        for (int pos : selected) {
            MediaItem mi = items.get(pos);
            if (mi.isHeader()) continue;
            result.add(mi);
        }
        return result;
    }

    public int getSelectedCount() {
        return selected.size();
    }

    public int getSelectedItemCount() {
        int v = getSelectedCount();
        // Relies on headerPositions matching the current items; each selected header is taken off
        // the total.
        for (int pos : headerPositions) {
            if (selected.contains(pos)) {
                --v;
            }
        }
        return v;
    }

    public HashSet<Integer> getSelectedPositions() {
        // The live set is returned, so a caller's changes alter the adapter's selection directly.
        return selected;
    }

    public boolean isAllSelected() {
        // Compares against non-header rows: 5 rows with 2 headers need 3 selected items.
        return getSelectedItemCount() == getItemCount() - headerPositions.size();
    }


    public boolean isSelectionMode() {
        return selectionMode;
    }

    // lifecycle

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemViewHolder) {
            bindItem((ItemViewHolder) holder, position);
        } else if (holder instanceof HeaderViewHolder) {
            bindHeader((HeaderViewHolder) holder, position);
        }
    }

    public final void bindItem(ItemViewHolder holder, int position) {
        MediaItem item = items.get(position);

        Glide.with(context)
                .load(item.getUri())
                .into(holder.thumbnail);

        var type = ImageCache.getTypeFromName(item.getFile().getName());

        // The process type is read from the file name; only ORIGIN shows the badge, and only
        // FACE_REPAIR and UPSCALE show a type icon.
        if (type == ProcessType.ORIGIN) {
            holder.originBadge.setVisibility(View.VISIBLE);
        } else {
            holder.originBadge.setVisibility(View.GONE);
        }
        if (type == ProcessType.FACE_REPAIR) {
            holder.typeIcon.setVisibility(View.VISIBLE);
            holder.typeIcon.setImageResource(R.drawable.face_process);
        } else if (type == ProcessType.UPSCALE) {
            holder.typeIcon.setVisibility(View.VISIBLE);
            holder.typeIcon.setImageResource(R.drawable.upscale_process);
        } else {
            holder.typeIcon.setVisibility(View.GONE);
        }

        // In selection mode an unchecked icon is INVISIBLE, keeping its layout space; outside
        // selection mode the icon is GONE.
        if (selectionMode) {
            if (selected.contains(position)) {
                holder.checkIcon.setVisibility(View.VISIBLE);
            } else {
                holder.checkIcon.setVisibility(View.INVISIBLE);
            }
        } else {
            holder.checkIcon.setVisibility(View.GONE);
        }
    }

    public final void bindHeader(HeaderViewHolder holder, int position) {
        MediaItem item = items.get(position);
        holder.headerText.setText(item.getDateLabel(context));
    }

    @Override
    public int getItemViewType(int position) {
        // Must match the view type codes tested in onCreateViewHolder: 1 for headers, 0 for items.
        return items.get(position).isHeader() ? 1 : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // bindItem and bindHeader use this context, and RecyclerView creates a holder before
        // binding it.
        context = parent.getContext();
        View v;
        if (1 == viewType) {
            v = LayoutInflater.from(context)
                    .inflate(R.layout.item_header, parent, false);
            return new HeaderViewHolder(v);
        } else {
            v = LayoutInflater.from(context)
                    .inflate(R.layout.grid_item, parent, false);
            View container = v.findViewById(R.id.gridLayout);
            ViewGroup.LayoutParams params = container.getLayoutParams();
            // The cell height is a third of the first value ScreenSize reports; 1080 gives 360.
            params.height = (int) (ScreenSize.getScreenSize(context).first * 1.0F / 3.0F);
            container.setLayoutParams(params);
            return new ItemViewHolder(v);
        }
    }

    @Override
    public int getItemCount() {
        // Before setItems is called the list is null and the grid is empty.
        return items == null ? 0 : items.size();
    }

    public final void clearState() {
        selected.clear();
        headerPositions.clear();
    }

    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    public final void notifySelectionChanged() {
        // Reports selected rows minus selected headers.
        if (listener != null) listener.onSelectionCountChanged(getSelectedItemCount());
    }


    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        public TextView headerText;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            headerText = itemView.findViewById(R.id.headerText);
        }
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        public ImageView thumbnail;
        public ImageView checkIcon;
        public ImageView typeIcon;
        public TextView originBadge;

        public ItemViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.thumbnail);
            checkIcon = itemView.findViewById(R.id.checkIcon);
            typeIcon = itemView.findViewById(R.id.typeIcon);
            originBadge = itemView.findViewById(R.id.originBadge);

            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);

            checkIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The check icon toggles selection even when selectionMode is off.
                    toggleSelection(getAdapterPosition());
                }
            });
        }


        @Override
        public void onClick(View v) {
            if (isSelectionMode()) {
                toggleSelection(getAdapterPosition());
            } else if (listener != null) {
                int pos = getAdapterPosition();
                // Outside selection mode, the file at the clicked row is passed to the listener.
                listener.onItemClicked(v, pos, items.get(pos).getFile());
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (listener != null) listener.onItemLongClicked(v, getAdapterPosition());
            // Returning false leaves the long press unconsumed.
            return false;
        }
    }

}

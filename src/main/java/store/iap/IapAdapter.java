/*
 * Shows in-app purchase packages in a `RecyclerView`, one inflated row per list entry. Binding a
 * row fills its coin count and dollar price. It then compares the row's price with the per-coin
 * price of the package whose promotion is "Lowest Price" to show a discount percentage, a "best
 * buy" badge or a "lowest price" badge. Taps and long presses are passed to optional `AdapterView`
 * listeners with a null parent, the bound position and the row layout's id.
 */
package store.iap;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.DateFormatter;

import java.util.List;
import java.util.Locale;

import stable.diffusion.aivata.android.R;
import stable.diffusion.aivata.android.model.IapModel;

public class IapAdapter extends RecyclerView.Adapter<IapAdapter.ViewHolder> {
    public List<IapModel> products;
    public AdapterView.OnItemClickListener itemClickListener;
    public AdapterView.OnItemLongClickListener itemLongClickListener;
    public Context context;

    public IapAdapter(Context context, List<IapModel> products) {
        this.context = context;
        this.products = products;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        RelativeLayout itemLayout = holder.itemLayout;
        // The listeners capture `position` at bind time and read the listener fields only when the
        // event fires, so a listener set after binding is still used.
        itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemClickListener != null)
                    itemClickListener.onItemClick(null, view, position, holder.itemLayout.getId());
            }
        });

        itemLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (itemLongClickListener != null)
                    itemLongClickListener.onItemLongClick(null, v, position, holder.itemLayout.getId());

                // Returning false leaves the long press unconsumed for the framework.
                return false;
            }
        });

        holder.coinsText.setText(DateFormatter.INSTANCE.formatNumber(products.get(position).coins));
        holder.priceText.setText(String.format(Locale.getDefault(), "$ %s", String.valueOf(products.get(position).price)));

        // Every bind rescans the whole list for the reference package; if several are marked
        // "Lowest Price", the last one wins.
        double lowestPrice = 0;
        int baseCoins = 0;
        for (int i = 0; i < products.size(); i++) {
            if ("Lowest Price".equals(products.get(i).promotion)) {
                lowestPrice = products.get(i).price;
                baseCoins = products.get(i).coins;
            }
        }
        // Zero here means no reference package was found, which sends the row to the branch that
        // hides every label.
        if (lowestPrice != 0) {
            // Discount against the per-coin price of the "Lowest Price" package, in steps of 10%
            double basePrice = (double) products.get(position).coins / baseCoins * lowestPrice;
            // For example, a price of 6.99 gives 6.99 / 9.95 × 10 ≈ 7.02, which truncates to 7, so
            // the level is 3 and the label reads "30%".
            int level = 10 - (int) (products.get(position).price / basePrice * 10.0);
            // Each branch sets all three labels because holders are recycled and would otherwise
            // keep another row's state. A row with no promotion shows only the percentage. `GONE`
            // drops the badge's space, while `INVISIBLE` keeps it.
            if (products.get(position).promotion == null || products.get(position).promotion.isEmpty()) {
                holder.percentText.setVisibility(View.VISIBLE);
                holder.bestBuyText.setVisibility(View.GONE);
                holder.lowestPriceText.setVisibility(View.INVISIBLE);
                holder.percentText.setText(String.format("%d%% %s", level * 10, context.getString(R.string.discount)));
            } else {
                switch (products.get(position).promotion) {
                    // The reference row shows only its own badge and no discount.
                    case "Lowest Price":
                        holder.percentText.setVisibility(View.INVISIBLE);
                        holder.bestBuyText.setVisibility(View.INVISIBLE);
                        holder.lowestPriceText.setVisibility(View.VISIBLE);
                        holder.lowestPriceText.setText(R.string.lowest_price);
                        break;
                    case "Best Buy":
                        holder.percentText.setVisibility(View.VISIBLE);
                        holder.bestBuyText.setVisibility(View.VISIBLE);
                        holder.lowestPriceText.setVisibility(View.INVISIBLE);
                        holder.percentText.setText(String.format("%d%% %s", level * 10, context.getString(R.string.discount)));
                        holder.bestBuyText.setText(R.string.best_buy);
                        break;
                    // Any other promotion text is shown the same way as an empty promotion.
                    default:
                        holder.percentText.setVisibility(View.VISIBLE);
                        holder.bestBuyText.setVisibility(View.GONE);
                        holder.lowestPriceText.setVisibility(View.INVISIBLE);
                        holder.percentText.setText(String.format("%d%% %s", level * 10, context.getString(R.string.discount)));
                }
            }
        } else {
            // Without a reference package, no discount can be computed, so all three labels are
            // hidden but keep their space.
            holder.percentText.setVisibility(View.INVISIBLE);
            holder.bestBuyText.setVisibility(View.INVISIBLE);
            holder.lowestPriceText.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing false lets the `RecyclerView` attach the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_iap, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener itemLongClickListener) {
        this.itemLongClickListener = itemLongClickListener;
    }

    /**
     * Looks up the six row views once per inflated layout so binding does not search the view tree
     * again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout itemLayout;
        public TextView coinsText;
        public TextView priceText;
        public TextView bestBuyText;
        public TextView percentText;
        public TextView lowestPriceText;

        public ViewHolder(View itemView) {
            super(itemView);
            itemLayout = itemView.findViewById(R.id.item_layout);
            coinsText = itemView.findViewById(R.id.coins);
            priceText = itemView.findViewById(R.id.price);
            bestBuyText = itemView.findViewById(R.id.best_buy);
            percentText = itemView.findViewById(R.id.percent);
            lowestPriceText = itemView.findViewById(R.id.lowest_price);
        }
    }
}

/*
 * Inflates the promo layout into itself, fills coins and progress from CoinManager, and routes
 * clicks to whichever listener is set. The two setItemClickListener overloads choose the mode:
 * each stores only its own listener and swaps the visibility of the invite and close buttons.
 * Every click handler calls whichever of the two listeners is non-null.
 */
package com.alnoren.kit.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import appstate.CoinManager;

import com.alnoren.kit.R;

/**
 * The reward promo: coin balance and the progress of the points toward a free NFT, with a reward
 * button. On the NFT screen (OnItemClickListener) it also offers invite; on Home (ItemClickListener)
 * it can be closed instead.
 */
public class NftPromoLayout extends LinearLayout {
    private final TextView coinsText;
    private final NftProgressBar progressBar;
    private final TextView progressText;
    private final View inviteButton;
    private final View closeButton;
    private OnItemClickListener onItemClickListener;
    private ItemClickListener itemClickListener;

    /** The NFT screen's listener. */
    public interface OnItemClickListener {
        void onRewardClick();

        void onInviteClick();

        void onPromoClick();
    }

    /** Home's listener. */
    public interface ItemClickListener {
        void onHide();

        void onLoading();

        void onCoinsRefresh();
    }

    public NftPromoLayout(Context context) {
        this(context, null);
    }

    public NftPromoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Inflating with attachToRoot true makes this LinearLayout the parent, so the findViewById
        // calls below find the promo's children.
        LayoutInflater.from(context).inflate(R.layout.layout_nft_promo, this, true);
        coinsText = findViewById(R.id.tv_promo_coins);
        progressBar = findViewById(R.id.promo_progress);
        progressText = findViewById(R.id.tv_promo_progress);
        inviteButton = findViewById(R.id.bt_promo_invite);
        closeButton = findViewById(R.id.iv_promo_close);
        // The blue fill is set here; the bar draws nothing until a drawable is given.
        progressBar.setProgressBarDrawable(context.getDrawable(R.drawable.progress_bar_drawable_blue));
        // A tap anywhere outside the inner buttons reaches this listener: onPromoClick on the NFT
        // screen, onLoading on Home.
        setOnClickListener(v -> {
            if (onItemClickListener != null) onItemClickListener.onPromoClick();
            if (itemClickListener != null) itemClickListener.onLoading();
        });
        findViewById(R.id.bt_promo_reward).setOnClickListener(v -> {
            if (onItemClickListener != null) onItemClickListener.onRewardClick();
            if (itemClickListener != null) itemClickListener.onCoinsRefresh();
        });
        inviteButton.setOnClickListener(v -> {
            if (onItemClickListener != null) onItemClickListener.onInviteClick();
        });
        closeButton.setOnClickListener(v -> {
            if (itemClickListener != null) itemClickListener.onHide();
        });
        // Values are read once here; later coin changes show only after refresh, refreshCoins or
        // refreshProgress is called.
        refresh();
    }

    /**
     * Setting this listener does not clear an ItemClickListener set earlier; if both are set, both
     * fire.
     */
    public void setItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
        inviteButton.setVisibility(VISIBLE);
        closeButton.setVisibility(GONE);
    }

    public void setItemClickListener(ItemClickListener listener) {
        itemClickListener = listener;
        inviteButton.setVisibility(GONE);
        closeButton.setVisibility(VISIBLE);
    }

    public void refresh() {
        refreshCoins();
        refreshProgress();
    }

    public void refreshCoins() {
        // The coin count fills the nft_promo_coins format string, for example 120 as its argument.
        coinsText.setText(getContext().getString(R.string.nft_promo_coins, CoinManager.getInstance().coins));
    }

    public void refreshProgress() {
        progressBar.setProgress(CoinManager.getInstance().getProgressPercent());
        progressText.setText(CoinManager.getInstance().getProgressText());
    }
}

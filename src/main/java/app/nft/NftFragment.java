/*
 * Shows the wallet's minted NFT list in a two-column grid with pull-to-refresh, alongside a promo
 * panel and buttons for copying the address, opening the FAQ, settings, creating an NFT and going
 * back. setupViews wires every view and listener and hides both the grid and the empty layout
 * until data arrives. onResume calls startRefresh while no list is loaded; that calls
 * loadMintListData, whose callback stores nftListModel and calls updateList to pick between the
 * empty layout and the grid. Coin changes reach refreshPromo both through the base-class hook and
 * through a CoinManager listener that setupViews registers and onDestroy removes.
 */
package app.nft;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.List;

import app.nft.util.AppConfig;
import app.nft.util.BaseModelParser;
import app.nft.util.CopyUtils;

import app.ui2.BaseCoinsFragment;

import app.wallet.WalletManager;

import app.userauth.Logger;

import appstate.AppRouter;
import appstate.CoinManager;

import nft.client.NftClient;

import com.alnoren.core.model.BaseModel;
import com.alnoren.core.model.NftListModel;
import com.alnoren.kit.CreateNftActivity;
import com.alnoren.kit.MintNftDetailActivity;
import com.alnoren.kit.NFTMainActivity;
import com.alnoren.kit.R;
import com.alnoren.kit.SettingsActivity;
import com.alnoren.kit.view.NftPromoLayout;

import app.nft.adapter.NftAdapter;

import app.callback.ResponseCallback;

import appstate.DisplayMetrics;

public class NftFragment extends BaseCoinsFragment {
    public TextView faqView, copyAddressView;
    public ImageView menuView;
    public LinearLayout emptyLayout;
    public RecyclerView recyclerView;
    public SwipeRefreshLayout refreshLayout;
    public AppCompatButton createButton;
    public NftPromoLayout promoLayout;

    public NftAdapter nftAdapter;
    /**
     * Last successfully parsed list, null until the first successful load; a failed load leaves it
     * unchanged, so updateList redraws the previous data.
     */
    public NftListModel nftListModel;

    @Override
    public int getLayoutId() {
        return R.layout.frag_main_nft;
    }

    @Override
    public void setupViews(View view) {
        copyAddressView = view.findViewById(R.id.tv_copy_address);
        faqView = view.findViewById(R.id.tv_faq);
        menuView = view.findViewById(R.id.iv_menu);
        createButton = view.findViewById(R.id.bt_create);
        recyclerView = view.findViewById(R.id.recyclerView);
        emptyLayout = view.findViewById(R.id.layout_empty);
        refreshLayout = view.findViewById(R.id.swipe_refresh);
        promoLayout = view.findViewById(R.id.nft_promo);

        nftAdapter = new NftAdapter();
        // Two spans per row, which the item decoration below relies on to tell left cards from
        // right cards by position parity.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        int dp5 = DisplayMetrics.dpToPx(getContext(), 5);
        int dp14 = DisplayMetrics.dpToPx(getContext(), 14);
        int dp8 = DisplayMetrics.dpToPx(getContext(), 8);
        // Even adapter positions sit in the left column and odd ones in the right, so the outer
        // edge gets 14dp and the inner edge 5dp, leaving 10dp between neighbours; 8dp top and
        // bottom gives 16dp between rows.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                state.getItemCount();
                int itemPosition = parent.getChildAdapterPosition(view);
                if (itemPosition % 2 == 0) {
                    outRect.bottom = outRect.top = dp8;
                    outRect.left = dp14;
                    outRect.right = dp5;
                } else {
                    outRect.bottom = outRect.top = dp8;
                    outRect.left = dp5;
                    outRect.right = dp14;
                }

            }
        });
        // A tapped item is handed to the detail screen under the "_data" extra key.
        nftAdapter.setOnNftAdapterListener((data, position) -> {
            Intent intent = new Intent(getContext(), MintNftDetailActivity.class);
            intent.putExtra("_data", data);
            startActivity(intent);
        });
        recyclerView.setAdapter(nftAdapter);
        menuView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), SettingsActivity.class);
                startActivityForResult(intent, 104);
            }
        });

        // Shown once at setup; startRefresh sets it again, so a changed wallet address appears
        // after a refresh.
        String walletAddress = WalletManager.getInstance().getEthereumAddress();
        copyAddressView.setText(walletAddress);

        copyAddressView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Copies whatever text the view currently shows: the address set above, read again
                // on each refresh.
                // The toast appears only when the copy reports success.
                String address = copyAddressView.getText().toString();
                if (CopyUtils.copyToClipboard(getContext(), address)) {
                    Toast.makeText(getActivity(), R.string.wallet_address_copied, Toast.LENGTH_SHORT).show();
                }
            }
        });
        faqView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the second element of the pair is opened as a link; a null config makes the
                // tap do nothing.
                Pair<String, String> faq = AppConfig.getFaqAll();
                if (faq != null) {
                    CopyUtils.openLink(requireActivity(), faq.second);
                }
            }
        });
        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentActivity activity = getActivity();
                // pickPhoto runs only when the host is NFTMainActivity; under any other host the
                // button does nothing.
                if (activity instanceof NFTMainActivity) {
                    ((NFTMainActivity) activity).pickPhoto();
                }
            }
        });


        View backButton = view.findViewById(R.id.im_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppRouter.Companion.getInstance().getCoinRouter().openCoinsPage(getActivity());
            }
        });

        // INVISIBLE keeps both in the layout but hidden until updateList shows exactly one of them
        // after a load.
        emptyLayout.setVisibility(View.INVISIBLE);
        recyclerView.setVisibility(View.INVISIBLE);

        promoLayout.refresh();
        promoLayout.setItemClickListener(new NftPromoLayout.OnItemClickListener() {
            @Override
            public void onRewardClick() {
                AppRouter.Companion.getInstance().getCoinRouter().openRewardPage(getContext());
            }

            @Override
            public void onInviteClick() {
                AppRouter.Companion.getInstance().getCoinRouter().openInvitePage(NftFragment.this);
            }

            @Override
            public void onPromoClick() {

            }
        });
        // The widget shows its own spinner on swipe; both load callbacks clear it through
        // hideRefreshingIndicator.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadMintListData();
            }
        });
        // Paired with the removal in onDestroy so CoinManager stops calling into this fragment
        // once it is destroyed.
        CoinManager.getInstance().addOnCoinsChangeListener(onCoinsChangeListener);
    }

    /**
     * refreshLayout is null before setupViews, so this does nothing then; otherwise it updates the
     * address, shows the spinner by hand and starts a load.
     */
    public void startRefresh() {
        if (refreshLayout != null) {
            copyAddressView.setText(WalletManager.getInstance().getEthereumAddress());
            refreshLayout.setRefreshing(true);
            loadMintListData();
        }
    }


    /**
     * Base-class hook for coin totals; the promo panel is redrawn in addition to whatever the base
     * class does.
     */
    @Override
    public void onCoinsChanged(int totalCoins) {
        super.onCoinsChanged(totalCoins);
        refreshPromo();
    }

    /**
     * Receives old and new totals straight from CoinManager; like the override above, it ignores
     * the numbers and only redraws the promo panel.
     */
    public final CoinManager.OnCoinsChangeListener onCoinsChangeListener = new CoinManager.OnCoinsChangeListener() {
        @Override
        public void onCoinsChanged(int oldCoins, int newCoins) {
            refreshPromo();
        }
    };

    /**
     * Returns with a warning when views are not set up yet, then checks whether the minted token
     * id is in the wallet's token id set.
     */
    public final void checkWalletState() {
        if (nftAdapter == null) {
            Logger.logWarning("nftAdapter is empty.");
            return;
        }
        java.util.Set<String> tokenIds = WalletManager.getInstance().getTokenIds();
        String tokenId = WalletManager.getInstance().getMintedTokenId();
        if (tokenIds.contains(tokenId)) {
            getActivity();
        }
    }

    public final void hideRefreshingIndicator() {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * Both callbacks clear the spinner first. On success the JSON string is parsed into
     * BaseModel<NftListModel>; a null parse result leaves the list and visibility untouched. On
     * failure the error is logged and updateList redraws from whatever nftListModel already holds.
     */
    public final void loadMintListData() {
        NftClient.getInstance().getMintList(new ResponseCallback<String>() {
            @Override
            public void onSuccess(String data) {
                hideRefreshingIndicator();
                Logger.logDebug("queryMintList onResponseSuccess: " + data);
                BaseModel<NftListModel> baseModel = BaseModelParser.parseModel(data, NftListModel.class);
                if (baseModel != null) {
                    nftListModel = baseModel.data;
                    updateList();
                }
            }

            @Override
            public void onFailure(String error) {
                hideRefreshingIndicator();
                Logger.logWarning("queryMintList onResponseFailed: " + error);
                updateList();
            }
        });
    }

    /**
     * Only a RESULT_OK for request code 200 with a non-null intent starts CreateNftActivity with
     * the returned Uri; every other result goes to the base class only.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 200) {
                if (data != null) {
                    CreateNftActivity.startCreateNft(getActivity(), data.getData());
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CoinManager.getInstance().removeOnCoinsChangeListener(onCoinsChangeListener);
    }

    /**
     * Fetches only while no list is held, so returning to a loaded screen does not refetch; the
     * wallet check runs on every resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (nftListModel == null || nftListModel.list == null) {
            startRefresh();
        }

        checkWalletState();
    }

    /**
     * No-op before setup or when the grid is empty, so scrolling never targets a missing position.
     */
    public void scrollToTop() {
        if (recyclerView != null && nftAdapter != null && nftAdapter.getItemCount() > 0) {
            recyclerView.scrollToPosition(0);
        }
    }

    public final void refreshPromo() {
        promoLayout.refresh();
    }

    /**
     * Returns untouched before setupViews. Emptiness is judged by total, not by list size: no
     * model or total 0 shows the empty layout and hides the grid; total 3, for example, hides the
     * empty layout (GONE), shows the grid and rebinds all items with the model's list.
     */
    public final void updateList() {
        if (emptyLayout == null || nftAdapter == null) return;
        if (nftListModel == null || nftListModel.total <= 0) {
            emptyLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.INVISIBLE);
            return;
        }
        emptyLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        nftAdapter.setData(nftListModel.list);
        nftAdapter.notifyDataSetChanged();
    }

}

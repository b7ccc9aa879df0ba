/*
 * Store screen for buying coin packs. It shows the current balance and a one-column list of
 * products from AppConfig. Tapping a product starts a purchase through the shared BillingManager,
 * with a loading dialog shown when the purchase starts and dismissed on result or failure. After a
 * purchase finishes, the balance is fetched again from the server and written into the balance
 * view.
 */
package stable.diffusion.aivata.android.iap4;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import store.iap.IapAdapter;
import appstate.CoinManager;
import billing2.BillingManager;
import billing2.PurchaseBatch;
import app.config.AppConfig;
import app.ui2.LoadingDialog;
import billing.BillingListener;
import app.diffusion.net.CoinsCallback;
import app.diffusion.net.SdApi;
import app.ui.DateFormatter;
import utils.ToastUtils;

import com.gyf.immersionbar.ImmersionBar;

import java.util.ArrayList;
import java.util.List;

import stable.diffusion.aivata.android.R;
import stable.diffusion.aivata.android.model.IapModel;

public class IabActivity extends AppCompatActivity {
    public TextView balanceView;
    public BillingManager billingManager;
    public List<IapModel> products;

    /**
     * Starts empty. onCreate replaces it with the configured products before the adapter is built,
     * so the adapter and the click handler see the same list.
     */
    public IabActivity() {
        this.products = new ArrayList<>();
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, IabActivity.class));
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.activity_iab);
        // Must be found before setupViews runs, because setupViews writes the locally stored
        // balance into it.
        this.balanceView = this.findViewById(R.id.iab_balance);
        ImmersionBar.with(this).statusBarDarkFont(true).init();
        this.setupViews();
        this.billingManager = BillingManager.getInstance();
        this.products = AppConfig.getInstance().getProducts();
        RecyclerView recyclerView = this.findViewById(R.id.iab_products);
        // A single column stacks the products as one list.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        IapAdapter iapAdapter = new IapAdapter(this, this.products);
        recyclerView.setAdapter(iapAdapter);
        // One dialog is shared by every purchase started from this screen.
        LoadingDialog loadingDialog = new LoadingDialog(this);
        iapAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Two unavailable cases show the same toast: billing not ready here, and purchase
                // returning false below.
                if(!billingManager.isReady()) {
                    ToastUtils.show(IabActivity.this, "GooglePlay services is temporarily unavailable, please try again later");
                    return;
                }
                // position indexes the same list the adapter displays.
                String productId = products.get(position).product_id;
                if(!billingManager.purchase(IabActivity.this, productId, new BillingListener(productId) {
                    @Override
                    public void onResult(PurchaseBatch purchaseBatch) {
                        super.onResult(purchaseBatch);
                        loadingDialog.dismiss();
                        // The success toast appears only when the batch has no failures; the
                        // dialog is dismissed either way.
                        if(purchaseBatch.hasNoFailures()) {
                            ToastUtils.show(IabActivity.this, "Successful purchase");
                        }
                    }

                    @Override
                    public void finishPurchase() {
                        // The shown balance is replaced by the server's coin count; on failure it
                        // keeps its old value.
                        SdApi.INSTANCE.requestCoins(IabActivity.this, new CoinsCallback() {
                            @Override
                            public void onFailure(String message) {
                            }

                            @Override
                            public void onCoinsReceived(int coins) {
                                if(balanceView != null) {
                                    balanceView.setText(DateFormatter.INSTANCE.formatNumber(coins));
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailure() {
                        super.onFailure();
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onStart() {
                        loadingDialog.show();
                    }
                })) {
                    ToastUtils.show(IabActivity.this, "GooglePlay services is temporarily unavailable, please try again later");
                }
            }
        });
    }

    public final void setupViews() {
        this.findViewById(R.id.iab_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IabActivity.this.onBackPressed();
            }
        });
        // This first figure comes from CoinManager's local store, before any server refresh.
        this.balanceView.setText(DateFormatter.INSTANCE.formatNumber(CoinManager.getInstance().loadCoins()));
    }
}

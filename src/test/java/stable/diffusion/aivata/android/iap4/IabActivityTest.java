/*
 * Checks the in-app store end to end under AppHost. The app is launched, default_view is tapped,
 * and the mine tab of MainActivity leads to IabActivity. Once BillingManager reports ready, each
 * row must show the coins and price of the matching AppConfig product. Product 1 is then clicked
 * twice: first with nothing supplied, then with a purchase whose signature is the literal
 * "signature". Neither click may show the success toast or change the coin balance the backend
 * reports.
 */
package stable.diffusion.aivata.android.iap4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.config.AppConfig;
import app.diffusion.net.CoinsCallback;
import app.diffusion.net.SdApi;
import app.ui.DateFormatter;
import billing2.BillingManager;
import store.iap.IapAdapter;
import stable.diffusion.aivata.android.AppHost;
import stable.diffusion.aivata.android.R;
import stable.diffusion.aivata.android.model.IapModel;
import stable.diffusion.aivata.android.ui.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class IabActivityTest {
    @Test
    public void storeListsTheConfigProductsAndPurchasesEndUnpaid() throws Exception {
        AppHost host = new AppHost().launch();
        host.current.findViewById(R.id.default_view).performClick();
        assertTrue(host.runUntil(() -> host.current instanceof MainActivity, 15000));
        MainActivity main = (MainActivity) host.current;
        ((BottomNavigationView) main.findViewById(R.id.main_bottom_nav)).setSelectedItemId(R.id.nav_mine);
        host.runFor(100);
        main.findViewById(R.id.cardIap).performClick();
        assertTrue(host.runUntil(() -> host.current instanceof IabActivity, 5000));
        IabActivity store = (IabActivity) host.current;
        assertTrue(host.runUntil(() -> BillingManager.getInstance().isReady(), 5000));
        // The balance is read through the same SdApi call before and after the clicks, so only the
        // clicks can account for a difference.
        int balance = backendCoins(host);

        RecyclerView list = store.findViewById(R.id.iab_products);
        List<IapModel> products = AppConfig.getInstance().getProducts();
        // Exactly three rows are expected. The loop then requires the config to list its products
        // in row order, and relies on every row being bound so that a view holder exists at each
        // position.
        assertEquals(3, list.getAdapter().getItemCount());
        for (int i = 0; i < products.size(); i++) {
            IapAdapter.ViewHolder row = (IapAdapter.ViewHolder) list.findViewHolderForAdapterPosition(i);
            // Coins are formatted through DateFormatter.formatNumber, and prices get a "$ "
            // prefix; a price of 4.99 reads "$ 4.99".
            assertEquals(DateFormatter.INSTANCE.formatNumber(products.get(i).coins), row.coinsText.getText().toString());
            assertEquals("$ " + products.get(i).price, row.priceText.getText().toString());
        }

        // billing takes no payment here, and a purchase that Play did not sign is refused
        ((IapAdapter.ViewHolder) list.findViewHolderForAdapterPosition(1)).itemLayout.performClick();
        host.runFor(200);
        // The purchase JSON names product 1, the token "token" and purchaseState 0. It is supplied
        // between the two clicks, so the first click runs with nothing supplied.
        BillingClient.completeNextFlowWith(new Purchase("{\"productId\":\"" + products.get(1).product_id
                + "\",\"purchaseToken\":\"token\",\"purchaseState\":0}", "signature"));
        ((IapAdapter.ViewHolder) list.findViewHolderForAdapterPosition(1)).itemLayout.performClick();
        host.runFor(200);
        // Both the toast and the backend balance are compared, so a purchase credited without a
        // toast still fails the test.
        assertNotEquals("Successful purchase", ShadowToast.getTextOfLatestToast());
        assertEquals(balance, backendCoins(host));
    }

    private static int backendCoins(AppHost host) {
        // The one-element array lets the anonymous callback write the answer. -1 remains until
        // onCoinsReceived runs; onFailure leaves it there, so a failed request ends as a 5 s
        // assertion failure.
        int[] coins = {-1};
        SdApi.INSTANCE.requestCoins(host.current, new CoinsCallback() {
            public void onCoinsReceived(int c) { coins[0] = c; }
            public void onFailure(String message) {}
        });
        assertTrue(host.runUntil(() -> coins[0] >= 0, 5000));
        return coins[0];
    }
}

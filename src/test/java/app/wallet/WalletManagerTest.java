/*
 * Creates a wallet with one WalletManager, then builds a second on the same context as a restart
 * would. The second must return the same address and mnemonic and a private key. In between, the
 * test checks that no stored preference holds the mnemonic as readable text.
 */
package app.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.userauth.SecurePrefs;

/** Job 12: the wallet made on first start comes back after a restart. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WalletManagerTest {

    @Test
    public void sameWalletAfterRestart() {
        Context context = RuntimeEnvironment.getApplication();
        WalletManager firstStart = new WalletManager();
        firstStart.init(context);
        String address = firstStart.getEthereumAddress();
        String mnemonic = firstStart.getMnemonic();
        // The address must be 0x followed by 40 hex digits; the address itself is the failure
        // message.
        assertTrue(address, address.matches("0x[0-9a-fA-F]{40}"));
        // The phrase must be twelve space-separated words.
        assertEquals(12, mnemonic.split(" ").length);
        // Reads every value in the preferences file that SecurePrefs names for this context,
        // opened with mode 0, which is private.
        for (Object stored : context.getSharedPreferences(SecurePrefs.getPrefsName(context), 0).getAll().values()) {
            assertFalse(String.valueOf(stored).contains(mnemonic));
        }

        WalletManager restart = new WalletManager();
        restart.init(context);
        assertEquals(address, restart.getEthereumAddress());
        assertEquals(mnemonic, restart.getMnemonic());
        // Only the length of the restored private key is checked.
        assertEquals(64, restart.getPrivateKey().length());
    }
}

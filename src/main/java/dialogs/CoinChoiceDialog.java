/*
 * A plain Dialog that holds one public flag, read through isCoinSelected. The flag is public, so
 * whatever sets it does so from outside the class.
 */
package dialogs;

import android.app.Dialog;
import android.content.Context;

/**
 * Asks whether a generation is paid with coins. Until the person picks coins, isCoinSelected is
 * false.
 */
public class CoinChoiceDialog extends Dialog {
    public boolean coinSelected = false;

    public CoinChoiceDialog(Context context) {
        super(context);
    }

    public boolean isCoinSelected() {
        return coinSelected;
    }
}

/*
 * Stateless static helpers around system services: copying text, opening URLs in another app,
 * hiding the soft keyboard and underlining text.
 */
package app.nft.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Clipboard, browser links and the keyboard.
 */
public final class CopyUtils {

    public static boolean copyToClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Null or empty text is refused and reported as false, leaving the clipboard unchanged.
        if (clipboard == null || TextUtils.isEmpty(text)) {
            return false;
        }
        // The label "text" is only the clip's description; the copied content is the given string.
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
        return true;
    }

    public static void openLink(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // Starting an activity from a context that is not an activity needs the new-task flag,
            // otherwise the system throws.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Uses the view's window token, so the view must be attached for the keyboard to
            // close.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** The text underlined, as a link shows. */
    public static CharSequence toLinkText(String text) {
        SpannableString span = new SpannableString(text == null ? "" : text);
        // The span covers the whole text; null text gives an empty span.
        span.setSpan(new UnderlineSpan(), 0, span.length(), 0);
        return span;
    }
}

package stable.diffusion.aivata.android.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import appstate.CoinManager;
import imagecache.ImageCache;
import imagecache.ProcessType;
import stable.diffusion.aivata.android.AppHost;
import stable.diffusion.aivata.android.R;
import stable.diffusion.aivata.android.ui.main.HomeFragment;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ArtworksScratchTest {
    private final AppHost host = new AppHost();

    private Activity preview(ProcessType type) {
        EditPhotoFlowTest.startApp(host);
        Bitmap bmp = Bitmap.createBitmap(1024, 1024, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.rgb(30, 160, 90));
        File file = ImageCache.getInstance().save(bmp, type);
        host.open(new Intent(host.app, ImagePreviewActivity.class).putExtra("_file", file).putExtra("_position", 1));
        host.runFor(1500);
        return host.current;
    }

    @Test
    public void hd() {
        Activity p = preview(ProcessType.AI_EFFECT);
        int coins = CoinManager.getInstance().loadCoins();
        int n = ImageCache.getInstance().getCachedFiles().size();
        System.out.println("SCRATCH title " + ((android.widget.TextView) p.findViewById(R.id.tv_title)).getText() + " / " + ((android.widget.TextView) p.findViewById(R.id.tv_sub_title)).getText());
        p.findViewById(R.id.bt_hd).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        System.out.println("SCRATCH dialog " + d);
        View confirm = null;
        // find a clickable labelled view
        d.findViewById(android.R.id.content);
        for (int id : new int[]{R.id.buyBtn}) { confirm = d.findViewById(id); }
        confirm.performClick();
        assertTrue(host.runUntil(() -> !p.findViewById(R.id.bt_hd).isEnabled(), 15000));
        host.runFor(500);
        System.out.println("SCRATCH hd files " + n + " -> " + ImageCache.getInstance().getCachedFiles().size() + " coins " + coins + " -> " + CoinManager.getInstance().loadCoins());
        System.out.println("SCRATCH newest " + ImageCache.getInstance().getCachedFiles().get(0).getName());
    }

    @Test
    public void create() {
        Activity p = preview(ProcessType.AI_EFFECT);
        p.findViewById(R.id.bt_create).performClick();
        assertTrue(host.runUntil(() -> host.current instanceof HomeActivity, 5000));
        HomeActivity home = (HomeActivity) host.current;
        HomeFragment hf = null;
        for (Fragment f : home.getSupportFragmentManager().getFragments()) if (f instanceof HomeFragment) hf = (HomeFragment) f;
        final HomeFragment h = hf;
        assertTrue(host.runUntil(() -> h.verticalList.getAdapter() != null && h.verticalList.getAdapter().getItemCount() > 0, 15000));
        h.verticalList.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        h.verticalList.layout(0, 0, 1080, 1920);
        RecyclerView row = h.verticalList.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.row_styles);
        row.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        row.layout(0, 0, 1080, 400);
        host.runFor(1200);
        row.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertTrue(host.runUntil(() -> host.current instanceof EditPhotoNextActivity, 5000));
        System.out.println("SCRATCH next " + host.current.getIntent().getStringExtra("SAVE_IMAGE") + " home finishing " + home.isFinishing());
    }

    @Test
    public void fullAndShareAndNft() {
        Activity p = preview(ProcessType.AI_EFFECT);
        p.findViewById(R.id.iv_preview).performClick();
        System.out.println("SCRATCH viewer " + ShadowDialog.getLatestDialog() + " showing " + ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        p.findViewById(R.id.bt_share).performClick();
        Intent share = shadowOf(host.app).getNextStartedActivity();
        System.out.println("SCRATCH share " + share + " " + share.getParcelableExtra(Intent.EXTRA_INTENT));
        p.findViewById(R.id.bt_nft).performClick();
        System.out.println("SCRATCH nft " + shadowOf(host.app).peekNextStartedActivity());
    }

    @Test
    public void face() {
        Activity p = preview(ProcessType.AI_EFFECT);
        int coins = CoinManager.getInstance().loadCoins();
        p.findViewById(R.id.bt_face_repair).performClick();
        host.runFor(300);
        androidx.fragment.app.DialogFragment sheet = (androidx.fragment.app.DialogFragment) ((androidx.appcompat.app.AppCompatActivity) p).getSupportFragmentManager().findFragmentByTag("repair");
        sheet.requireView().findViewById(R.id.repairBtn).performClick();
        assertTrue(host.runUntil(() -> !p.findViewById(R.id.bt_face_repair).isEnabled(), 15000));
        host.runFor(500);
        System.out.println("SCRATCH face coins " + coins + " newest " + ImageCache.getInstance().getCachedFiles().get(0).getName() + " hd enabled " + p.findViewById(R.id.bt_hd).isEnabled());
    }

    @Test
    public void faceNoCoins() {
        Activity p = preview(ProcessType.AI_EFFECT);
        CoinManager.getInstance().setCoins(0);
        p.findViewById(R.id.bt_face_repair).performClick();
        host.runFor(300);
        androidx.fragment.app.DialogFragment sheet = (androidx.fragment.app.DialogFragment) ((androidx.appcompat.app.AppCompatActivity) p).getSupportFragmentManager().findFragmentByTag("repair");
        sheet.requireView().findViewById(R.id.repairBtn).performClick();
        System.out.println("SCRATCH nocoins " + shadowOf(host.app).peekNextStartedActivity());
    }
}

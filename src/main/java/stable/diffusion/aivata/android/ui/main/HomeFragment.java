/*
 * Runs the home screen. It fetches style categories from the server into one list and shows that
 * list in two places: a horizontal category strip and a vertical list of style rows. Taps go
 * either to the see-all screen or to whichever host activity opens the photo editor. A "Recent"
 * row, rebuilt from saved style titles, is kept at index 0 of the same list. The NFT promo block
 * and progress view refresh on resume and on each coin balance change, through a listener
 * registered in onViewCreated and removed in onDestroy.
 */
package stable.diffusion.aivata.android.ui.main;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapter.CategoryAdapter;
import adapter.DetailStyleAdapter;

import app.config.RemoteConfig;
import app.request.NetworkManager;
import app.ui.ServerUrls;
import app.userauth.Logger;
import appstate.AppRouter;
import appstate.CoinManager;
import appstate.PrefsStore;

import app.callback.ResponseCallback;

import com.google.gson.Gson;
import com.alnoren.kit.CreateNftActivity;
import com.alnoren.kit.view.NftPromoLayout;
import com.alnoren.kit.view.NftTitleProgressView;

import app.ui2.LoadingDialog;
import dialogs.LoadingProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import stable.diffusion.aivata.android.R;
import stable.diffusion.aivata.android.model.CategoriesModel;
import stable.diffusion.aivata.android.model.CategoriesModel.CategoriesDetailModel;
import stable.diffusion.aivata.android.model.CategoriesModel.CategoriesDetailStyleModel;
import stable.diffusion.aivata.android.ui.HomeActivity;
import stable.diffusion.aivata.android.ui.MainActivity;
import stable.diffusion.aivata.android.ui.SeeAllActivity;

/**
 * 创造首页面
 **/
public class HomeFragment extends Fragment
{
    public RecyclerView horizontalList;
    public TextView seeAllText;
    public RecyclerView verticalList;
    public NftPromoLayout promoLayout;
    public NftTitleProgressView progressView;
    public ArrayList<String> recentTitles = new ArrayList<>();
    /**
     * Both adapters are built over this list and clicks index into it by position. Index 0 may
     * hold the "Recent" row.
     */
    public ArrayList<CategoriesDetailModel> categories = new ArrayList<>();
    public CategoryAdapter categoryAdapter;
    public DetailStyleAdapter detailAdapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    /**
     * Shows a loading dialog that is dismissed on both success and failure, unless the screen has
     * gone with its dialog first. The result is appended to categories rather than replacing it,
     * so this runs only while the list is empty.
     */
    public final void loadCategories()
    {
        // requireActivity() throws if the fragment is detached, so this must run while attached.
        // The callback captures this dialog instance, so each call dismisses its own dialog.
        LoadingDialog loadingDialog = new LoadingDialog(requireActivity());
        loadingDialog.show();

        String categoriesUrl = ServerUrls.getCategoriesUrl(getActivity());
        // The callback acts only on a reply whose "data" member is a JSON object. Other shapes
        // leave categories unchanged but still dismiss the dialog.
        NetworkManager.getInstance().request("GET", categoriesUrl, null, null, null, new ResponseCallback<String>()
        {
            @Override
            public void onSuccess(String response)
            {
                // A reply that comes after the screen has gone is dropped.
                if (!isAdded())
                    return;
                Logger.logDebug("response-------->" + response);
                try
                {
                    JSONObject responseJSONObject = new JSONObject(response);
                    if (responseJSONObject.has("data"))
                    {
                        JSONObject dataObject = responseJSONObject.optJSONObject("data");
                        if (dataObject != null)
                        {
                            Gson gson = new Gson();
                            // Gson maps the "data" object onto CategoriesModel, and
                            // RemoteConfig.buildCategories turns its category list into the rows
                            // that are appended.
                            CategoriesModel categoriesModel = gson.fromJson(dataObject.toString(), CategoriesModel.class);
                            Logger.logDebug("categoriesModel-------->" + categoriesModel.toString());
                            categories.addAll(RemoteConfig.Companion.getInstance().buildCategories(categoriesModel.getCategories()));
                            Logger.logDebug("allCategories-------->" + categories.toString());
                            // Recent is rebuilt after the append so it can match saved titles
                            // against the newly loaded styles. Only then are both adapters told
                            // that the list changed.
                            refreshRecentStyles();
                            detailAdapter.notifyDataSetChanged();
                            categoryAdapter.notifyDataSetChanged();
                        }
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
                // Also reached after a parse failure, because the JSONException is caught above.
                loadingDialog.dismiss();
            }

            @Override
            public void onFailure(String errorMessage)
            {
                Logger.logError(errorMessage);
                loadingDialog.dismiss();
            }
        });
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        horizontalList = view.findViewById(R.id.list_hori);
        seeAllText = view.findViewById(R.id.text_see_all);
        progressView = view.findViewById(R.id.progress_view);
        promoLayout = view.findViewById(R.id.layout_promo);

        horizontalList.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));

        categoryAdapter = new CategoryAdapter(categories, getActivity());
        horizontalList.setAdapter(categoryAdapter);

        verticalList = view.findViewById(R.id.list_ver);
        verticalList.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));

        detailAdapter = new DetailStyleAdapter(categories, getActivity());
        verticalList.setAdapter(detailAdapter);

        // Categories is a field and outlives the view, so a recreated view reuses the loaded rows
        // without a new request.
        if (categories.size() <= 0)
        {
            loadCategories();
        }

        categoryAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Position maps straight to the categories index, so when a "Recent" row is
                // present, position 0 opens that row.
                SeeAllActivity.start(getActivity(), categories.get(position));
            }
        });
        detailAdapter.setOnSeeAllClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Uses the same mapping as the strip: row position is the categories index.
                SeeAllActivity.start(getActivity(), categories.get(position));
            }
        });
        detailAdapter.setOnDetailItemClickListener(new DetailStyleAdapter.OnDetailItemClickListener()
        {
            @Override
            public void onDetailItemClick(CategoriesModel.CategoriesDetailStyleModel model)
            {
                // The two checks are independent; a host of neither type ignores the tap.
                FragmentActivity activity = getActivity();
                if (activity instanceof MainActivity)
                {
                    ((MainActivity) activity).startEditPhoto(model);
                }
                if (activity instanceof HomeActivity)
                {
                    ((HomeActivity) activity).openEditWithStyle(model);
                }
            }
        });
        seeAllText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        seeAllText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Only a MainActivity host reacts; in any other host the tap does nothing.
                FragmentActivity activity = getActivity();
                if (activity instanceof MainActivity)
                {
                    ((MainActivity) activity).selectText2ImageTab();
                }
            }
        });

        // 设置NFT区块内容
        promoLayout.setItemClickListener(new NftPromoLayout.ItemClickListener()
        {
            @Override
            public void onHide()
            {
                // Collapses the promo block from its current pixel height to 0 over 300 ms by
                // rewriting its layout height on each frame. For example, a 600 px block reaches 0
                // at 300 ms. setLayoutParams triggers the relayout.
                ValueAnimator valueAnimator = ValueAnimator.ofInt(promoLayout.getHeight(), 0);
                valueAnimator.setDuration(300);
                valueAnimator.addListener(new AnimatorListenerAdapter()
                {
                    @Override
                    public void onAnimationEnd(Animator animator)
                    {
                        super.onAnimationEnd(animator);
                        // The progress view is made visible only after the collapse has finished.
                        progressView.setVisibility(View.VISIBLE);
                    }
                });
                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
                {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator)
                    {
                        int animatedValue = (int) valueAnimator.getAnimatedValue();
                        ViewGroup.LayoutParams layoutParams = promoLayout.getLayoutParams();
                        layoutParams.height = animatedValue;
                        promoLayout.setLayoutParams(layoutParams);
                    }
                });
                valueAnimator.start();
            }

            @Override
            public void onLoading()
            {
                // No reference to the dialog is kept here, so nothing in this fragment dismisses
                // it.
                LoadingProgressDialog progressDialog = new LoadingProgressDialog(getContext());
                progressDialog.show();
            }

            @Override
            public void onCoinsRefresh()
            {
                // A coin refresh from the promo and a tap on the progress view both lead to the
                // same artwork pick.
                pickArtworkForNft();
            }
        });

        progressView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                pickArtworkForNft();
            }
        });

        // Runs on every view creation, after all the listeners above are set.
        RemoteConfig.Companion.getInstance().showNftPromo(getContext());
        // Registered each time the view is created and removed only in onDestroy. The listener
        // reaches the views only through refreshPromoViews, which checks them for null.
        CoinManager.getInstance().addOnCoinsChangeListener(coinsListener);
    }

    public final void pickArtworkForNft()
    {
        // The picked artwork comes back to this fragment as result 200, see onActivityResult.
        AppRouter.Companion.getInstance().getEventViewModel().observe(HomeFragment.this);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Rebuilding Recent here picks up styles used on other screens since the last visit. The
        // null checks guard the adapters, which exist only after onViewCreated.
        refreshRecentStyles();
        if (detailAdapter != null)
        {
            detailAdapter.notifyDataSetChanged();
        }
        if (categoryAdapter != null)
        {
            categoryAdapter.notifyDataSetChanged();
        }

        refreshPromoViews();
    }

    public final void refreshRecentStyles()
    {
        // Copies the stored "RECENT_LIST" titles into a new list. When none are stored the method
        // returns and any existing Recent row stays as it is.
        List<String> recentList = new ArrayList<>(PrefsStore.getList(requireActivity(), "RECENT_LIST", String.class));
        if (recentList.size() <= 0)
            return;
        CategoriesDetailModel recentModel = new CategoriesDetailModel();
        ArrayList<CategoriesDetailStyleModel> recentStyleList = new ArrayList<>();
        // Skipping index 0 when it is already Recent stops that row from matching its own styles,
        // which would add duplicate entries.
        int startIndex = 0;
        if (categories.size() > 0 && "Recent".equals(categories.get(0).getTitle()))
        {
            startIndex = 1;
        }
        // The outer loop follows the saved title order, so Recent lists styles in that order. A
        // title found in two categories adds both matches. Example: titles [B, A] with categories
        // X{A,C} and Y{B} give Recent [B, A].
        for (int j = 0; j < recentList.size(); j++)
        {
            for (int i = startIndex; i < categories.size(); i++)
            {
                for (int j1 = 0; j1 < categories.get(i).getStyles().size(); j1++)
                {
                    if (categories.get(i).getStyles().get(j1).getTitle().equals(recentList.get(j)))
                    {
                        recentStyleList.add(categories.get(i).getStyles().get(j1));
                    }
                }
            }
        }
        // With no match the model stays untitled and is never inserted, so any earlier Recent row
        // is kept unchanged.
        if (recentStyleList.size() > 0)
        {
            recentModel.setTitle("Recent");
            recentModel.setStyles(recentStyleList);
        }
        // When a style matched, this replaces the existing "Recent" row in place, or inserts it at
        // the head when there is none.
        if (categories.size() > 0 && recentStyleList.size() > 0)
        {
            if ("Recent".equals(categories.get(0).getTitle()))
            {
                categories.set(0, recentModel);
            }
            else
            {
                categories.add(0, recentModel);
            }
        }
    }

    /**
     * Does nothing until onViewCreated has looked up both views, so the coin listener and onResume
     * can call it at any time.
     */
    public final void refreshPromoViews()
    {
        if (promoLayout != null && progressView != null)
        {
            promoLayout.refreshCoins();
            promoLayout.refreshProgress();
            progressView.refreshProgress();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // NFT creation starts only for a successful result for request 200 with a non-null intent.
        // It receives the returned Uri, which may itself be null.
        if (resultCode == Activity.RESULT_OK && requestCode == 200)
        {
            if (data != null)
            {
                Uri uri = data.getData();
                CreateNftActivity.startCreateNft(getActivity(), uri);
            }
        }
    }

    /**
     * Held in a final field so the same instance goes to both add and remove. Balance and diff are
     * ignored; each change simply refreshes the promo views.
     */
    public final CoinManager.OnCoinsChangeListener coinsListener =
            new CoinManager.OnCoinsChangeListener()
            {
                @Override
                public void onCoinsChanged(int balance, int diff)
                {
                    refreshPromoViews();
                }
            };

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Unregisters so CoinManager stops calling back into a destroyed fragment.
        CoinManager.getInstance().removeOnCoinsChangeListener(coinsListener);
    }
}

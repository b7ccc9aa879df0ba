/*
 * Shows every style of one category in a two-column grid and pages more in from the server when
 * the footer is pulled up. The category arrives as a serializable extra. onCreate picks either its
 * style images or its plain styles, and the flag recording that choice decides both what a tap
 * opens and which URL loadMoreStyles posts to. Each page that comes back is added to the same list
 * the adapter was given, and offset is then set from the response. A RESULT_OK reply to request
 * code 6 is passed on to this screen's caller.
 */
package stable.diffusion.aivata.android.ui;

import app.callback.ResponseCallback;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.scwang.smart.refresh.footer.ClassicsFooter;

import app.ui.AccessChecker;
import app.ui.ServerUrls;

import app.request.NetworkManager;

import app.userauth.Logger;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;

import adapter.StyleAdapter;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import stable.diffusion.aivata.android.R;
import stable.diffusion.aivata.android.model.CategoriesModel;
import stable.diffusion.aivata.android.model.MoreStyleModel;

public class SeeAllActivity extends AppCompatActivity {

    public ImageView backButton;
    public TextView titleView;
    public TextView headerView;

    public RecyclerView recyclerView;
    /**
     * Read from the intent in onCreate and used there without a null check, so the extra must be
     * present.
     */
    public CategoriesModel.CategoriesDetailModel category;

    /**
     * Paging cursor sent as "offset". It starts as the number of styles already shown and is then
     * replaced by the value in each response.
     */
    public int offset = 0;

    /**
     * Replaced in onCreate by one of the category's lists and handed to the adapter.
     * loadMoreStyles appends pages here and then notifies the adapter.
     */
    public ArrayList<CategoriesModel.CategoriesDetailStyleModel> styleList = new ArrayList<>();

    public StyleAdapter adapter = null;

    public RefreshLayout refreshLayout = null;

    public boolean isCategoriesStyleImages = false;


    /**
     * Uses request code 6, the same code onActivityResult checks, so a style picked further along
     * can travel back to the calling activity.
     */
    public static void start(Activity activity, CategoriesModel.CategoriesDetailModel categoriesModel) {
        Intent intent = new Intent(activity, SeeAllActivity.class);
        intent.putExtra("CATEGORIES_DETAIL", categoriesModel);
        activity.startActivityForResult(intent, 6);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only OK results for code 6 that carry data are forwarded. The style is put back under
        // the same key and this screen closes.
        if (resultCode == RESULT_OK && requestCode == 6 && data != null) {
            CategoriesModel.CategoriesDetailStyleModel categoriesDetailStyleModel = (CategoriesModel.CategoriesDetailStyleModel) data.getSerializableExtra("TEXT2IMAGE_STYLE");
            Intent intent = new Intent();
            intent.putExtra("TEXT2IMAGE_STYLE", categoriesDetailStyleModel);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_see_all);
        backButton = findViewById(R.id.back_button);
        titleView = findViewById(R.id.title_view);
        headerView = findViewById(R.id.header_view);
        recyclerView = findViewById(R.id.see_all_recycler_view);
        category = (CategoriesModel.CategoriesDetailModel) getIntent().getSerializableExtra("CATEGORIES_DETAIL");

        // Style images take precedence, and the plain style list is used only when there are none.
        // The flag also picks the load-more URL.
        if (category.getStyle_img().size() > 0) {
            isCategoriesStyleImages = true;
            styleList = category.getStyle_img();
        } else {
            isCategoriesStyleImages = false;
            styleList = category.getStyles();
        }
        // Example: a category with 25 style images starts at offset 25, and that value goes out in
        // the first load-more request.
        offset = styleList.size();


        titleView.setText(category.getTitle());
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new StyleAdapter(styleList, this);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes styleList, so this list must stay in step with what the adapter
                // shows.
                if (isCategoriesStyleImages) {
                    // Navigation happens only when isBlocked() returns false.
                    if (!AccessChecker.isBlocked()) {
                        Intent intent = new Intent(SeeAllActivity.this, PromptsGallerDetailsActivity.class);
                        intent.putExtra("CATEGORIE_STYLES", styleList.get(position));
                        startActivityForResult(intent, 6);
                    }
                } else {
                    if (!AccessChecker.isBlocked()) {
                        EditPhotoActivity.Launcher.startWithStyle(SeeAllActivity.this, styleList.get(position));
                    }
                }
            }
        });

        refreshLayout = findViewById(R.id.refreshLayout);
        ClassicsFooter classicsFooter = new ClassicsFooter(this);
        refreshLayout.setRefreshFooter(classicsFooter);
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                loadMoreStyles();
            }
        });
        // Only load-more is used here; pull-to-refresh is switched off.
        refreshLayout.setEnableRefresh(false);

        // Example: 24 initial styles, or a category id of -1, leaves load-more off. With 25 or
        // more styles the footer can ask for the next page.
        if (category.getId() == -1 || styleList.size() < 25) {
            refreshLayout.setEnableLoadMore(false);
        }

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    public final void loadMoreStyles() {
        JSONObject object = new JSONObject();
        // A failed put is only logged, and the request is still sent.
        try {
            object.put("category_id", category.getId());
            object.put("offset", offset);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The default URL serves style-image categories. Plain-style categories use the style URL
        // instead.
        String url= ServerUrls.getDefaultUrl(this);
        if(!isCategoriesStyleImages){
            url= ServerUrls.getStyleUrl(this);
        }
        NetworkManager.getInstance().request("POST", url, object.toString(), null, null, new ResponseCallback<String>() {
            @Override
            public void onFailure(String error) {
                refreshLayout.finishLoadMore(false);
            }

            @Override
            public void onSuccess(String response) {
                Logger.logDebug("response-------->" + response);
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(response);
                    if (jsonObject.has("data")) {
                        JSONObject dataObject = jsonObject.optJSONObject("data");
                        if (dataObject != null) {
                            Gson gson = new Gson();
                            MoreStyleModel model = gson.fromJson(dataObject.toString(), MoreStyleModel.class);
                            // offset is taken from the server rather than counted locally, so the
                            // next request continues from wherever the server says.
                            offset = model.getOffset();
                            // Both load-more URLs answer with the page under "style_img".
                            styleList.addAll(model.getStyle_img());
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                            // A page of fewer than 100 items is treated as the last one. Example:
                            // 60 items turns load-more off and closes the footer after 2000 ms
                            // with no-more-data set, while exactly 100 keeps paging on.
                            if (model.getStyle_img().size() < 100) {
                                refreshLayout.setEnableLoadMore(false);
                                refreshLayout.finishLoadMore(2000, true, false);
                            } else {
                                refreshLayout.finishLoadMore(true);
                            }
                            // Returning here skips the failure call below.
                            return;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // A reply that is not JSON or holds no page ends the footer as a failure.
                refreshLayout.finishLoadMore(false);
            }
        });
    }

}

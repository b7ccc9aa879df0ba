// Stand-in for EasyPhotos' album screen (not served): lists the images of the device's media store
// and returns the tapped one as RESULT_OK with a one-item ArrayList<Photo> under RESULT_PHOTOS.
package com.huantansheng.easyphotos.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.huantansheng.easyphotos.engine.ImageEngine;
import com.huantansheng.easyphotos.models.album.entity.Photo;

import java.util.ArrayList;

public class EasyPhotosActivity extends Activity {
    public static final String RESULT_PHOTOS = "easyphotos_result_photos";
    /** Draws the thumbnails when set; rows show only names otherwise. */
    public static ImageEngine imageEngine;

    public static void start(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, EasyPhotosActivity.class), requestCode);
    }

    public static void start(android.app.Fragment fragment, int requestCode) {
        fragment.startActivityForResult(new Intent(fragment.getActivity(), EasyPhotosActivity.class), requestCode);
    }

    public static void start(Fragment fragment, int requestCode) {
        fragment.startActivityForResult(new Intent(fragment.getContext(), EasyPhotosActivity.class), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ArrayList<Photo> photos = queryImages();
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<Photo>(this, 0, photos) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                LinearLayout row = new LinearLayout(getContext());
                ImageView thumb = new ImageView(getContext());
                row.addView(thumb, new LinearLayout.LayoutParams(160, 160));
                TextView name = new TextView(getContext());
                name.setText(getItem(position).name);
                row.addView(name);
                if (imageEngine != null) imageEngine.loadPhoto(getContext(), getItem(position).uri, thumb);
                return row;
            }
        });
        list.setOnItemClickListener((parent, view, position, id) -> {
            // A tap returns at once, unlike EasyPhotos' album, which lets the user pick several
            // photos up to a set count before confirming.
            ArrayList<Photo> result = new ArrayList<>();
            result.add(photos.get(position));
            setResult(RESULT_OK, new Intent().putParcelableArrayListExtra(RESULT_PHOTOS, result));
            finish();
        });
        setContentView(list);
    }

    /** Newest first. */
    private ArrayList<Photo> queryImages() {
        ArrayList<Photo> photos = new ArrayList<>();
        String[] columns = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.DATA, MediaStore.Images.Media.MIME_TYPE, MediaStore.Images.Media.SIZE};
        try (Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns,
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            while (c != null && c.moveToNext()) {
                Uri uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, c.getString(0));
                photos.add(new Photo(c.getString(1), uri, c.getString(2), c.getString(3), c.getLong(4)));
            }
        }
        return photos;
    }
}

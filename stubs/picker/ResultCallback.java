// Stand-in for EasyPhotos' select callback (not served), under the name the app imports: what the
// album picker hands back.
package picker;

import com.huantansheng.easyphotos.models.album.entity.Photo;

import java.util.ArrayList;

public abstract class ResultCallback {
    public abstract void onResult(ArrayList<Photo> photos, boolean isOriginal);

    public abstract void onCancel();
}

/*
 * Parses a JSON reply into a BaseModel that wraps a given data class, building the generic type at
 * run time because T is erased.
 */
package app.nft.util;

import com.alnoren.core.model.BaseModel;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

public final class BaseModelParser {

    /** Null when the text is not the expected JSON. */
    public static <T> BaseModel<T> parseModel(String json, Class<T> dataClass) {
        // Any parse failure is logged and swallowed; null or empty text also makes Gson return
        // null.
        try {
            return new Gson().fromJson(json, TypeToken.getParameterized(BaseModel.class, dataClass).getType());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}

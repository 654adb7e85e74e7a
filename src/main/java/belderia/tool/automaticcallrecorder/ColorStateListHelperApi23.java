/*
 * Wraps the API 23 Context.getColorStateList call, which resolves a colour state list resource
 * using the context's theme.
 */
package belderia.tool.automaticcallrecorder;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;

/**
 * Class for managing API 23 compatibilities
 */
@TargetApi(23)
class ColorStateListHelperApi23 {
    public static ColorStateList getColorStateList(Context context, int id) {
        return context.getColorStateList(id);
    }
}

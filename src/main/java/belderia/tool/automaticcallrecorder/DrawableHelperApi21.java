package belderia.tool.automaticcallrecorder;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Class for managing API 21 compatibilities at the Drawable level
 */
@TargetApi(21)
class DrawableHelperApi21 {
    /**
     * Only called from CompatUtils when SDK_INT is 21 or higher.
     */
    public static Drawable getDrawable(Context context, int resId) {
        return context.getDrawable(resId);
    }
}

package belderia.tool.automaticcallrecorder;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.util.TypedValue;

/**
 * Utility class for different compat methods.
 */
public class CompatUtils {

    /**
     * Returns PERMISSION_GRANTED or PERMISSION_DENIED for this process and uid; a null permission
     * throws IllegalArgumentException.
     */
    public static int checkPermission(Context context, String permission) {
        if (permission == null) {
            throw new IllegalArgumentException("permission is null");
        }

        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
    
    private static final Object resourceLock = new Object();
    @SuppressWarnings("deprecation")
    private static TypedValue sharedTypedValue;

    /**
     * Take resource ID and return appropriate (from the newest SDK possible)
     * Drawable object
     */
    @SuppressWarnings("deprecation")
    public static final Drawable getDrawableCompat(Context context, int resId) {
        // Branches on the runtime SDK level. The newer calls sit in helper classes, so they are
        // only reached on devices that have them.
        final int version = Build.VERSION.SDK_INT;
        if (version >= Build.VERSION_CODES.LOLLIPOP) {
            return DrawableHelperApi21.getDrawable(context, resId);
        } else if (version >= Build.VERSION_CODES.JELLY_BEAN) {
			return context.getResources().getDrawable(resId);
		} else {
            // Below API 16 the ID is resolved through getValue with resolveRefs true, so an alias
            // yields the drawable's own resource ID.
            int resourceId;
            // We can't re-use the sharedTypedValue when multi-threaded
            synchronized (resourceLock) {
                // Need to get resource ID of the drawable
                if (sharedTypedValue == null) {
                    sharedTypedValue = new TypedValue();
                }
                context.getResources().getValue(resId,sharedTypedValue,true);
                resourceId = sharedTypedValue.resourceId;
            }

            return context.getResources().getDrawable(resourceId);
        }
    }
    
    /**
     * Start multiple activities at once
     * 
     * @return Whether or not starting multiple activities at once was possible
     *         in a compatible manner
     */
    public static boolean startActivitiesCompat(Context context, Intent[] intents, Bundle options) {
        // Returns false only below API 11, where nothing is started. Options are dropped on API 11
        // to 15.
        final int version = Build.VERSION.SDK_INT;
        if (version >= Build.VERSION_CODES.JELLY_BEAN) {
            ActivityStarterApi16.startActivities(context, intents, options); 
            return true;
        } else if (version >= Build.VERSION_CODES.HONEYCOMB) {
            ActivityStarterApi11.startActivities(context, intents);
            return true;
        } else {
            return false;
        }
    }


    /**
     * Returns a color state list for the given resource.
     *
     * @param context The context.
     * @param id The desired resource identifier.
     * @return A color state list.
     */
    public static final ColorStateList getColorStateListCompat(Context context, int id) {
        final int version = Build.VERSION.SDK_INT;
        if (version >= Build.VERSION_CODES.M) {
            return ColorStateListHelperApi23.getColorStateList(context, id);
        } else {
            return context.getResources().getColorStateList(id);
        }
    }

}

/*
 * Wraps the API 16 overload of Context.startActivities, which launches the whole intent array and
 * also passes an options Bundle to the system.
 */
package belderia.tool.automaticcallrecorder;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Class for managing API 16 compatibilities
 */
@TargetApi(16)
class ActivityStarterApi16 {
    public static void startActivities(Context context, Intent[] intents, Bundle options) {
        context.startActivities(intents, options);
    }
}

/*
 * Wraps the API 11 Context.startActivities call, which launches every intent in the given array
 * together in one call.
 */
package belderia.tool.automaticcallrecorder;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;

/**
 * Class for managing API 11 compatibilities
 */
@TargetApi(11)
class ActivityStarterApi11 {
    static void startActivities(Context context, Intent[] intents) {
        context.startActivities(intents);
    }
}

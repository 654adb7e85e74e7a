/*
 * Application subclass that loads the AsyncTask class before calling super.onCreate() and ignores
 * any failure to load it; it also declares three static strings starting as null and two static
 * flags starting as false.
 */
package belderia.tool.automaticcallrecorder;

public class Application extends android.app.Application {
	static String firstString = null;
	static String secondString = null;
	static String thirdString = null;
    static boolean firstFlag=false;
    static boolean secondFlag=false;

    

	@Override
	public void onCreate() {
        try {
            // Ensure the AsyncTask class is loaded
            Class.forName("android.os.AsyncTask");
        } catch (Throwable ignore) {
        }
		super.onCreate();

	}
}

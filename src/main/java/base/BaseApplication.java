package base;

import android.app.Application;

/**
 * The app's Application base; AiVataApp does the set-up in its onCreate.
 */
public class BaseApplication extends Application {
}

/*
 * A process-wide list of activities held by one static instance. Callers add and remove activities
 * themselves. finishAllActivity finishes every listed one not already finishing, then empties the
 * list.
 */
package cn.norvemex.purchase.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The stack of open activities.
 */
public class AppManager {
	private static final AppManager instance = new AppManager();
	private final List<Activity> activityStack = new ArrayList<Activity>();

	public static AppManager getInstance() {
		return instance;
	}

	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	public void removeActivity(Activity activity) {
		activityStack.remove(activity);
	}

	public void finishAllActivity() {
		// A copy is iterated, so removeActivity calls made while finishing can't disturb the loop.
		for (Activity activity : new ArrayList<Activity>(activityStack)) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		activityStack.clear();
	}
}

/*
 * Process-wide registry of activities: AbstractActivity pushes each instance on creation and marks
 * the resumed one as current, while the pop methods finish entries and remove them by instance or
 * by class. The backing Vector is created on the first push, so popping by class,
 * popAllActivityExcept and getSize treat a registry that was never pushed to as empty.
 */
package com.soldaren;

import android.app.Activity;

import java.util.Vector;

public class ActivityStack {
	/**
	 * Ordered oldest first, since pushActivity appends to the end.
	 */
	private Vector<Activity> activityStack;
	private Activity currentActivity;
	private static ActivityStack instance;

	/**
	 * Created on first use and shared by every caller afterwards.
	 */
	public static ActivityStack getInstance() {
		if (instance == null)
			instance = new ActivityStack();
		return instance;
	}

	private ActivityStack() {
	}

	/**清除指定Activity*/
	public void popActivity(Activity activity) {
		if (activity != null) {
			// finish is called only when the activity is not already finishing, but the entry is
			// removed either way.
			if (!activity.isFinishing())
				activity.finish();
			activityStack.remove(activity);
		}
	}
	/**
	 * 清除指定类名的Activity
	 */
	public void popActivity(Class cls) {
		if (activityStack == null) {
			return;
		}
		// Only the first, oldest instance of the class is popped.
		for (int i = 0; i < activityStack.size(); i++) {
			Activity activity = activityStack.elementAt(i);
			if (cls.equals(activity.getClass())) {
				popActivity(activity);
				break;
			}
		}
	}

    /**
    * Remove all Activities from the stack except those of the given classes
    */
    public void popAllActivityExcept(Class<?>... excepts) {
    	if (activityStack == null) {
			return;
		}
        for (int i = 0; i < activityStack.size(); i++) {
            Activity a = activityStack.elementAt(i);
            boolean excepted = false;
            // A null or empty excepts array leaves nothing excepted, so every entry is finished
            // and removed.
            if(excepts != null && excepts.length > 0) {
                for (Class e : excepts) {
                    if(e.equals(a.getClass())) {
                        excepted = true;
                        break;
                    }
                }
            }
            if(excepted) {
                continue;
            }
            // popActivity removes the element, so stay on the same index
            if (a != null) {
                i--;
            }
            popActivity(a);
        }
    }

	/**
	 * 当前activity入栈
	 */
	public void pushActivity(Activity activity) {
		if (activityStack == null)
			activityStack = new Vector<Activity>();
		activityStack.add(activity);
	}
	public void setCurrentActivity(Activity activity) {
		currentActivity = activity;
	}
	public Activity currentActivity() {
		return currentActivity;
	}
	public Activity getCActivity()
	{
		// Returns the entry below the newest, for example index 1 when three activities are held;
		// it needs at least two entries, or the index is out of range.
		return activityStack.get(activityStack.size()-2);
	}
	/**
	 * Returns 0 until the first push creates the backing Vector.
	 */
	public int getSize(){
		if (activityStack == null) {
			return 0;
		}
		return activityStack.size();
	}
}

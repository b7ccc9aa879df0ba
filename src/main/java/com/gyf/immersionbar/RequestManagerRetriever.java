/*
 * Links an activity to a single hidden manager fragment that owns its ImmersionBar, using the
 * androidx or platform fragment type depending on the activity's class. A tag built from the
 * activity class name, plus its identity when not only, is looked up first in the FragmentManager
 * and then in a pending map keyed by that manager. A new fragment is added only when both lookups
 * miss. Every add or remove posts a main-looper message, and handleMessage clears the matching
 * pending entry later. The tag-query variants remove the fragment instead of returning it. The
 * maps are plain HashMaps shared by the get paths and handleMessage.
 */
package com.gyf.immersionbar;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.fragment.app.FragmentActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * Singleton that finds or adds one headless fragment per tag. Its maps cover the gap before an
 * asynchronous commit makes the fragment visible to findFragmentByTag.
 */
public class RequestManagerRetriever implements Handler.Callback {

    /**
     * Throws NullPointerException with the given message when reference is null, and does nothing
     * otherwise.
     */
    public static <T> void checkNotNull(T reference, String message) {
        if (reference == null) {
            throw new NullPointerException(message);
        }
    }

    public static RequestManagerRetriever getInstance() {
        return Holder.get();
    }

    /**
     * The holder class gives one shared RequestManagerRetriever, created when getInstance() first
     * touches it.
     */
    public static class Holder {
        public static final RequestManagerRetriever INSTANCE = new RequestManagerRetriever();

        public static RequestManagerRetriever get() {
            return INSTANCE;
        }
    }

    /**
     * Prefix of every tag; get adds the activity class name after it.
     */
    public final String mTag = ImmersionBar.class.getName() + ".";
    /**
     * Marks the tags of per-instance fragments; the lookup methods remove fragments whose tag
     * contains it before adding a new one.
     */
    public final String mNotOnly = ".tag.notOnly.";

    /**
     * Keyed by manager, not by tag, so while an entry exists any tag looked up on that manager
     * gets this fragment.
     */
    public final Map<FragmentManager, RequestBarManagerFragment> mPendingFragments = new HashMap<>();
    public final Map<androidx.fragment.app.FragmentManager, SupportRequestBarManagerFragment> mPendingSupportFragments = new HashMap<>();

    /**
     * Keyed by tag; an entry means a remove for that tag has already been committed, and message 3
     * (message 4 for the support map) clears it.
     */
    public final Map<String, RequestBarManagerFragment> mPendingRemoveFragments = new HashMap<>();
    public final Map<String, SupportRequestBarManagerFragment> mPendingSupportRemoveFragments = new HashMap<>();

    /**
     * Uses the main looper, so the map-clearing messages run on the same thread as fragment
     * commits.
     */
    public final Handler mHandler;

    public RequestManagerRetriever() {
        mHandler = new Handler(Looper.getMainLooper(), this);
    }

    public ImmersionBar get(Activity activity, boolean isOnly) {
        // Fails with NullPointerException before the activity's class is read.
        checkNotNull(activity, "activity is null");
        // Example tag: ImmersionBar's class name + "." + the activity class name. With isOnly false
        // it also appends the activity's identity hash and ".tag.notOnly.", which gives each
        // activity instance its own fragment.
        String tag = mTag + activity.getClass().getName();
        if (!isOnly) {
            tag = tag + System.identityHashCode(activity) + mNotOnly;
        }
        // A FragmentActivity goes through the androidx manager and SupportRequestBarManagerFragment;
        // any other activity uses the platform manager and RequestBarManagerFragment.
        if (activity instanceof FragmentActivity) {
            return getSupportFragment(((FragmentActivity) activity).getSupportFragmentManager(), tag).get(activity);
        } else {
            return getFragment(activity.getFragmentManager(), tag).get(activity);
        }
    }

    /**
     * Plain lookup: finds the fragment or creates one, never removes.
     */
    public final RequestBarManagerFragment getFragment(FragmentManager fragmentManager, String tag) {
        return getFragment(fragmentManager, tag, false);
    }

    public final RequestBarManagerFragment getFragment(FragmentManager fragmentManager, String tag, boolean isTagQuery) {
        // The cast assumes anything under this tag is a RequestBarManagerFragment; a fragment of
        // another type under the same tag would throw ClassCastException.
        RequestBarManagerFragment fragment = (RequestBarManagerFragment) fragmentManager.findFragmentByTag(tag);
        if (fragment == null) {
            // commitAllowingStateLoss is asynchronous, so a fragment added a moment ago is not yet
            // found by tag. This map returns it until message 1 clears the entry.
            fragment = mPendingFragments.get(fragmentManager);
            if (fragment == null) {
                // A tag query with nothing to remove stops here and creates no fragment.
                if (isTagQuery)
                    return null;
                // The platform FragmentManager only has getFragments() from API 26 (O).
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // Removes existing RequestBarManagerFragments that are untagged or whose tag
                    // holds the not-only marker. One with a plain tag is kept.
                    for (Fragment existing : fragmentManager.getFragments()) {
                        if (existing instanceof RequestBarManagerFragment) {
                            String existingTag = existing.getTag();
                            if (existingTag == null) {
                                // continue skips the contains check below, which would throw on a
                                // null tag.
                                fragmentManager.beginTransaction().remove(existing).commitAllowingStateLoss();
                                continue;
                            }
                            // Every not-only fragment on this manager is removed, including those
                            // made for other instances, so only the fragment about to be added
                            // remains as a per-instance one.
                            if (existingTag.contains(mNotOnly)) {
                                fragmentManager.beginTransaction().remove(existing).commitAllowingStateLoss();
                            }
                        }
                    }
                }
                fragment = new RequestBarManagerFragment();
                // Example: two get calls for the same activity in one main-loop pass. The first
                // adds fragment F and maps the manager to F. The second misses findFragmentByTag
                // but gets F from this map, so only one fragment is added.
                mPendingFragments.put(fragmentManager, fragment);
                fragmentManager.beginTransaction().add(fragment, tag).commitAllowingStateLoss();
                // Queued after the commit on the main looper, so the map entry lasts until the add
                // has been applied.
                mHandler.obtainMessage(1, fragmentManager).sendToTarget();
            }
        }
        // The tag query removes the found fragment and returns null. The tag is recorded in
        // mPendingRemoveFragments until message 3, so the same remove is not queued twice.
        if (isTagQuery) {
            if (mPendingRemoveFragments.get(tag) == null) {
                // Recorded before the commit so a second query in the same pass sees the entry and
                // does not commit another remove.
                mPendingRemoveFragments.put(tag, fragment);
                fragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss();
                mHandler.obtainMessage(3, tag).sendToTarget();
            }
            return null;
        }
        return fragment;
    }

    public final SupportRequestBarManagerFragment getSupportFragment(androidx.fragment.app.FragmentManager fragmentManager, String tag) {
        return getSupportFragment(fragmentManager, tag, false);
    }

    /**
     * Same steps as getFragment for the androidx manager. No SDK check is needed because getFragments() is
     * always available there.
     */
    public final SupportRequestBarManagerFragment getSupportFragment(androidx.fragment.app.FragmentManager fragmentManager, String tag, boolean isTagQuery) {
        SupportRequestBarManagerFragment fragment = (SupportRequestBarManagerFragment) fragmentManager.findFragmentByTag(tag);
        if (fragment == null) {
            fragment = mPendingSupportFragments.get(fragmentManager);
            if (fragment == null) {
                if (isTagQuery)
                    return null;
                // Same cleanup as getFragment: untagged and not-only fragments are removed, and
                // plain-tagged ones stay.
                for (androidx.fragment.app.Fragment existing : fragmentManager.getFragments()) {
                    if (existing instanceof SupportRequestBarManagerFragment) {
                        String existingTag = existing.getTag();
                        if (existingTag == null) {
                            fragmentManager.beginTransaction().remove(existing).commitAllowingStateLoss();
                            continue;
                        }
                        if (existingTag.contains(mNotOnly)) {
                            fragmentManager.beginTransaction().remove(existing).commitAllowingStateLoss();
                        }
                    }
                }
                fragment = new SupportRequestBarManagerFragment();
                mPendingSupportFragments.put(fragmentManager, fragment);
                fragmentManager.beginTransaction().add(fragment, tag).commitAllowingStateLoss();
                // Message 2 goes with mPendingSupportFragments, as message 1 goes with the
                // platform map.
                mHandler.obtainMessage(2, fragmentManager).sendToTarget();
            }
        }
        if (isTagQuery) {
            if (mPendingSupportRemoveFragments.get(tag) == null) {
                mPendingSupportRemoveFragments.put(tag, fragment);
                fragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss();
                // Message 4 later clears this tag from mPendingSupportRemoveFragments.
                mHandler.obtainMessage(4, tag).sendToTarget();
            }
            return null;
        }
        return fragment;
    }

    @Override
    public boolean handleMessage(Message message) {
        // Any message other than 1 to 4 returns false, so the Handler reports it as not handled.
        boolean handled = true;
        switch (message.what) {
            case 1:
                // platform FragmentManager
                FragmentManager fragmentManager = (FragmentManager) message.obj;
                // From here, lookups on this manager rely on findFragmentByTag again.
                mPendingFragments.remove(fragmentManager);
                break;
            case 2:
                // androidx FragmentManager
                androidx.fragment.app.FragmentManager supportFragmentManager = (androidx.fragment.app.FragmentManager) message.obj;
                mPendingSupportFragments.remove(supportFragmentManager);
                break;
            case 3:
                // platform fragment tag
                String tag = (String) message.obj;
                // After this, a later tag query for the same tag may commit a remove again.
                mPendingRemoveFragments.remove(tag);
                break;
            case 4:
                // androidx fragment tag
                String tag2 = (String) message.obj;
                mPendingSupportRemoveFragments.remove(tag2);
                break;
            default:
                handled = false;
                break;
        }
        return handled;
    }
}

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
public class v_2 implements Handler.Callback {

    /**
     * Throws NullPointerException with the given message when reference is null, and does nothing
     * otherwise.
     */
    public static <T> void a(T reference, String message) {
        if (reference == null) {
            throw new NullPointerException(message);
        }
    }

    public static v_2 e() {
        return b_2.a();
    }

    /**
     * The holder class gives one shared v_2, created when e() first touches it.
     */
    public static class b_2 {
        public static final v_2 a = new v_2();

        public static v_2 a() {
            return a;
        }
    }

    public final String b = l_2.class.getName() + ".";
    public final String c = ".tag.notOnly.";

    public final Map<FragmentManager, u> e = new HashMap<>();
    public final Map<androidx.fragment.app.FragmentManager, w_2> f = new HashMap<>();

    public final Map<String, u> g = new HashMap<>();
    public final Map<String, w_2> h = new HashMap<>();

    /**
     * Uses the main looper, so the map-clearing messages run on the same thread as fragment
     * commits.
     */
    public final Handler d;

    public v_2() {
        d = new Handler(Looper.getMainLooper(), this);
    }

    public l_2 b(Activity activity, boolean isOnly) {
        a(activity, "activity is null");
        // Example tag: l_2's class name + "." + the activity class name. With isOnly false it also
        // appends the activity's identity hash and ".tag.notOnly.", which gives each activity
        // instance its own fragment.
        String tag = b + activity.getClass().getName();
        if (!isOnly) {
            tag = tag + System.identityHashCode(activity) + c;
        }
        // A FragmentActivity goes through the androidx manager and w_2; any other activity uses
        // the platform manager and u.
        if (activity instanceof FragmentActivity) {
            return f(((FragmentActivity) activity).getSupportFragmentManager(), tag).c(activity);
        } else {
            return c(activity.getFragmentManager(), tag).a(activity);
        }
    }

    public final u c(FragmentManager fragmentManager, String tag) {
        return d(fragmentManager, tag, false);
    }

    public final u d(FragmentManager fragmentManager, String tag, boolean isTagQuery) {
        u fragment = (u) fragmentManager.findFragmentByTag(tag);
        if (fragment == null) {
            // commitAllowingStateLoss is asynchronous, so a fragment added a moment ago is not yet
            // found by tag. This map returns it until message 1 clears the entry.
            fragment = e.get(fragmentManager);
            if (fragment == null) {
                if (isTagQuery)
                    return null;
                // The platform FragmentManager only has getFragments() from API 26 (O).
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // Removes existing u fragments that are untagged or whose tag holds the
                    // not-only marker. A u with a plain tag is kept.
                    for (Fragment existing : fragmentManager.getFragments()) {
                        if (existing instanceof u) {
                            String existingTag = existing.getTag();
                            if (existingTag == null) {
                                fragmentManager.beginTransaction().remove(existing).commitAllowingStateLoss();
                                continue;
                            }
                            if (existingTag.contains(c)) {
                                fragmentManager.beginTransaction().remove(existing).commitAllowingStateLoss();
                            }
                        }
                    }
                }
                fragment = new u();
                e.put(fragmentManager, fragment);
                fragmentManager.beginTransaction().add(fragment, tag).commitAllowingStateLoss();
                // Queued after the commit on the main looper, so the map entry lasts until the add
                // has been applied.
                d.obtainMessage(1, fragmentManager).sendToTarget();
            }
        }
        // The tag query removes the found fragment and returns null. The tag is recorded in g
        // until message 3, so the same remove is not queued twice.
        if (isTagQuery) {
            if (g.get(tag) == null) {
                g.put(tag, fragment);
                fragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss();
                d.obtainMessage(3, tag).sendToTarget();
            }
            return null;
        }
        return fragment;
    }

    public final w_2 f(androidx.fragment.app.FragmentManager fragmentManager, String tag) {
        return g(fragmentManager, tag, false);
    }

    /**
     * Same steps as d() for the androidx manager. No SDK check is needed because getFragments() is
     * always available there.
     */
    public final w_2 g(androidx.fragment.app.FragmentManager fragmentManager, String tag, boolean isTagQuery) {
        w_2 fragment = (w_2) fragmentManager.findFragmentByTag(tag);
        if (fragment == null) {
            fragment = f.get(fragmentManager);
            if (fragment == null) {
                if (isTagQuery)
                    return null;
                for (androidx.fragment.app.Fragment existing : fragmentManager.getFragments()) {
                    if (existing instanceof w_2) {
                        String existingTag = existing.getTag();
                        if (existingTag == null) {
                            fragmentManager.beginTransaction().remove(existing).commitAllowingStateLoss();
                            continue;
                        }
                        if (existingTag.contains(c)) {
                            fragmentManager.beginTransaction().remove(existing).commitAllowingStateLoss();
                        }
                    }
                }
                fragment = new w_2();
                f.put(fragmentManager, fragment);
                fragmentManager.beginTransaction().add(fragment, tag).commitAllowingStateLoss();
                d.obtainMessage(2, fragmentManager).sendToTarget();
            }
        }
        if (isTagQuery) {
            if (h.get(tag) == null) {
                h.put(tag, fragment);
                fragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss();
                d.obtainMessage(4, tag).sendToTarget();
            }
            return null;
        }
        return fragment;
    }

    @Override
    public boolean handleMessage(Message message) {
        boolean handled = true;
        switch (message.what) {
            case 1:
                // platform FragmentManager
                FragmentManager fragmentManager = (FragmentManager) message.obj;
                e.remove(fragmentManager);
                break;
            case 2:
                // androidx FragmentManager
                androidx.fragment.app.FragmentManager supportFragmentManager = (androidx.fragment.app.FragmentManager) message.obj;
                f.remove(supportFragmentManager);
                break;
            case 3:
                // platform fragment tag
                String tag = (String) message.obj;
                g.remove(tag);
                break;
            case 4:
                // androidx fragment tag
                String tag2 = (String) message.obj;
                h.remove(tag2);
                break;
            default:
                handled = false;
                break;
        }
        return handled;
    }
}

/*
 * Implements an action mode on top of an ActionBarContextView: title, subtitle and custom view
 * calls go straight to that view, while a MenuBuilder holds the mode's items. The supplied
 * ActionMode.Callback is driven from three points. invalidate and menu mode changes run
 * onPrepareActionMode, item selection routed back from the menu runs onActionItemClicked, and
 * finish runs onDestroyActionMode.
 */
package actionbar;

import android.content.Context;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.ActionBarContextView;

import java.lang.ref.WeakReference;

public class ToolbarActionMode extends ActionMode implements MenuBuilder.Callback {

    public ActionMode.Callback callback;
    public Context context;

    public ActionBarContextView contextView;

    public WeakReference<View> customViewRef;
    public MenuBuilder menu;

    /**
     * Set on the first finish call, so later calls return early and finish triggers
     * onDestroyActionMode at most once.
     */
    public boolean finished;

    public boolean titleOptional;

    public ToolbarActionMode(Context context, ActionBarContextView mContextView, ActionMode.Callback callback, boolean isBackPossible) {
        this.context = context;
        this.contextView = mContextView;
        this.callback = callback;
        // Items default to showing as actions only when there is room; registering this as the
        // menu callback is what routes item clicks and mode changes to the methods below.
        this.menu = new MenuBuilder(mContextView.getContext())
                .setDefaultShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        this.menu.setCallback(this);
        this.titleOptional = isBackPossible;
    }

    @Override
    public void finish() {
        if (this.finished) {
            return;
        }

        this.finished = true;
        this.callback.onDestroyActionMode(this);
    }

    @Override
    public View getCustomView() {
        // The view is held weakly, so this returns null once it has been collected as well as when
        // none was set.
        return this.customViewRef != null ? (View) this.customViewRef.get() : null;
    }

    @Override
    public Menu getMenu() {
        return this.menu;
    }

    @Override
    public MenuInflater getMenuInflater() {
        // A new inflater is built on every call, using the context view's context.
        return new SupportMenuInflater(this.contextView.getContext());
    }

    @Override
    public CharSequence getSubtitle() {
        return this.contextView.getSubtitle();
    }

    @Override
    public CharSequence getTitle() {
        return this.contextView.getTitle();
    }

    @Override
    public void invalidate() {
        this.callback.onPrepareActionMode(this, this.menu);
    }

    @Override
    public boolean isTitleOptional() {
        return this.contextView.isTitleOptional();
    }

    @Override
    public void setCustomView(View view) {
        this.contextView.setCustomView(view);
        this.customViewRef = view != null ? new WeakReference(view) : null;
    }

    @Override
    public void setSubtitle(int resId) {
        this.setSubtitle(this.context.getString(resId));
    }

    @Override
    public void setSubtitle(CharSequence subtitle) {
        this.contextView.setSubtitle(subtitle);
    }

    @Override
    public void setTitle(int resId) {
        this.setTitle(this.context.getString(resId));
    }

    @Override
    public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
        return this.callback.onActionItemClicked(this, item);
    }

    @Override
    public void onMenuModeChange(MenuBuilder menu) {
        // Preparation runs again so the callback can update items before the overflow is shown.
        this.invalidate();
        this.contextView.showOverflowMenu();
    }

    @Override
    public void setTitle(CharSequence title) {
        this.contextView.setTitle(title);
    }

    @Override
    public void setTitleOptionalHint(boolean titleOptional) {
        super.setTitleOptionalHint(titleOptional);
        this.contextView.setTitleOptional(titleOptional);
    }
}

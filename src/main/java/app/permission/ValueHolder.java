package app.permission;

import app.settings.Settings2;

/**
 * Public, non-final field: anyone holding this object can replace target.
 */
public class ValueHolder {
    public Settings2 target;

    public ValueHolder(Settings2 target) {
        this.target = target;
    }
}

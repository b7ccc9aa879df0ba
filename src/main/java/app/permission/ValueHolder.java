/*
 * Wraps one mutable Settings reference that holders can share and replace.
 */
package app.permission;

import app.settings.Settings;

public class ValueHolder {
    public Settings target;

    public ValueHolder(Settings target) {
        this.target = target;
    }
}

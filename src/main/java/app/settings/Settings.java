package app.settings;

/**
 * The settings object that app.permission.ValueHolder holds; no caller reads a member of it.
 */
public class Settings {
}

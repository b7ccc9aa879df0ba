/*
 * Static entry points for reading configuration values. Each one passes its arguments unchanged to
 * SystemConfig or ConfigValues. The int, long and boolean readers take a default, and the numeric
 * ones also take a minimum and maximum.
 */
package config;

public final class ConfigKt {
    public static final int getIntConstant() {
        return SystemConfig.getIntConstant();
    }

    public static final int getIntOrDefault(String key, int defaultValue, int minValue, int maxValue) {
        return ConfigValues.getIntOrDefault(key, defaultValue, minValue, maxValue);
    }

    public static final long getLongOrDefault(String key, long defaultValue, long minValue, long maxValue) {
        return ConfigValues.getLongOrDefault(key, defaultValue, minValue, maxValue);
    }

    public static final String getStringOrDefault(String key) {
        return SystemConfig.getStringOrDefault(key);
    }

    public static final boolean getBooleanOrDefault(String key, boolean defaultValue) {
        return ConfigValues.getBooleanOrDefault(key, defaultValue);
    }

    /**
     * The mask and marker are passed through as given, so ConfigValues decides which arguments
     * fall back to their defaults.
     */
    public static int getIntWithFallback$default(String key, int defaultValue, int minValue, int maxValue, int mask, Object marker) {
        return ConfigValues.getIntWithFallback$default(key, defaultValue, minValue, maxValue, mask, marker);
    }

    public static long getLongWithFallback$default(String key, long defaultValue, long minValue, long maxValue, int mask, Object marker) {
        return ConfigValues.getLongWithFallback$default(key, defaultValue, minValue, maxValue, mask, marker);
    }
}

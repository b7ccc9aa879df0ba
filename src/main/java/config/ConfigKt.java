package config;

/**
 * Static forwarders: ints, longs and booleans go through ConfigValues, and the constant and the
 * string go through SystemConfig. Arguments pass on unchanged and in the same order, including
 * mask and marker in the $default variants.
 */
public final class ConfigKt {
    public static final int getIntConstant() {
        return SystemConfig.getIntConstant();
    }

    public static final int getIntOrDefault(String key, int value, int start, int count) {
        return ConfigValues.getIntOrDefault(key, value, start, count);
    }

    public static final long getLongOrDefault(String key, long value, long start, long count) {
        return ConfigValues.getLongOrDefault(key, value, start, count);
    }

    public static final String getStringOrDefault(String value) {
        return SystemConfig.getStringOrDefault(value);
    }

    public static final boolean getBooleanOrDefault(String key, boolean value) {
        return ConfigValues.getBooleanOrDefault(key, value);
    }

    public static int getIntWithFallback$default(String key, int value, int start, int count, int mask, Object marker) {
        return ConfigValues.getIntWithFallback$default(key, value, start, count, mask, marker);
    }

    public static long getLongWithFallback$default(String key, long value, long start, long count, int mask, Object marker) {
        return ConfigValues.getLongWithFallback$default(key, value, start, count, mask, marker);
    }
}

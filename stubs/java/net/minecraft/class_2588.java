package net.minecraft;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for translatable text content: a key and its arguments, formatted with the language
 * strings the host puts in TRANSLATIONS (the key itself when it has none).
 */
public class class_2588 {
    public static final Map<String, String> TRANSLATIONS = new HashMap<>();

    private final String key;
    private final Object[] args;

    public class_2588(String key, Object[] args) {
        this.key = key;
        this.args = args;
    }

    public String method_11022() {
        return key;
    }

    public Object[] method_11023() {
        return args;
    }

    String asString() {
        Object[] plain = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            plain[i] = args[i] instanceof class_2561 text ? text.getString() : args[i];
        }
        return String.format(TRANSLATIONS.getOrDefault(key, key), plain);
    }
}

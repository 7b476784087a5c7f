package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for a key binding. The host calls onKeyPressed for each key press; method_1436 is true
 * once per press of a registered binding's key.
 */
public class class_304 {
    public static final List<class_304> REGISTERED = new ArrayList<>();

    public final String translationKey;
    public final class_3675.class_307 type;
    public final int code;
    public final String category;
    private int timesPressed;

    public class_304(String translationKey, class_3675.class_307 type, int code, String category) {
        this.translationKey = translationKey;
        this.type = type;
        this.code = code;
        this.category = category;
    }

    public static void onKeyPressed(int code) {
        for (class_304 binding : REGISTERED) {
            if (binding.code == code) binding.timesPressed++;
        }
    }

    public boolean method_1436() {
        if (timesPressed == 0) return false;
        timesPressed--;
        return true;
    }
}

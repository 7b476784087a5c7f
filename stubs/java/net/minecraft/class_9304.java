package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/** Stand-in for an item's enchantments: each enchantment entry with its level. */
public class class_9304 {
    private final Map<class_6880<class_1887>, Integer> levels = new LinkedHashMap<>();

    /**
     * The game's enchantments component is immutable; this stub changes in place.
     */
    public void add(class_6880<class_1887> enchantment, int level) {
        levels.put(enchantment, level);
    }

    public Set<class_6880<class_1887>> method_57534() {
        return levels.keySet();
    }

    public int method_57536(class_6880<class_1887> enchantment) {
        return levels.getOrDefault(enchantment, 0);
    }
}

/*
 * Describes one item stack: its id, display name, count, damage, maximum damage and enchantment
 * names. The constructor replaces a null id or name with air defaults and a null enchantment list
 * with an empty one. Durability is reported as a clamped whole percentage.
 */
package com.bellanex.analytics.model;

import java.util.ArrayList;
import java.util.List;

public class ItemInfo {
    private final String id;
    private final String name;
    private final int count;
    private final int damage;
    private final int maxDamage;
    private final List<String> enchantments;

    public ItemInfo(String id, String name, int count, int damage, int maxDamage, List<String> enchantments) {
        this.id = id != null ? id : "minecraft:air";
        this.name = name != null ? name : "Air";
        this.count = count;
        this.damage = damage;
        this.maxDamage = maxDamage;
        this.enchantments = enchantments != null ? enchantments : new ArrayList<>();
    }

    public String getId() { return id; }
    public String getName() { return name; }
    public int getCount() { return count; }
    public int getDamage() { return damage; }
    public int getMaxDamage() { return maxDamage; }
    public List<String> getEnchantments() { return enchantments; }

    /**
     * An item whose maxDamage is 0 or less counts as 100%. Otherwise, for example, damage 25 out
     * of maxDamage 100 gives (75/100)*100 = 75. The result is clamped to 0–100, then truncated
     * toward zero by the int cast.
     */
    public int getDurabilityPercent() {
        if (maxDamage <= 0) return 100;
        return (int) Math.max(0, Math.min(100, ((double)(maxDamage - damage) / maxDamage) * 100.0));
    }
}

package net.minecraft;

/** Stand-in for an item stack: item, count, damage and enchantments. */
public class class_1799 {
    public static final class_1799 EMPTY = new class_1799(null, 0);

    private final Item item;
    private final int count;
    public int damage;
    private final class_9304 enchantments = new class_9304();

    public class_1799(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    public boolean method_7960() { return item == null || count <= 0; }
    public Item method_7909() { return item; }
    /**
     * EMPTY has a null item, so this throws; Minecraft's empty stack is air.
     */
    public class_2561 method_7964() { return class_2561.method_43470(item.name()); }
    public int method_7947() { return count; }
    public int method_7919() { return damage; }
    public int method_7936() { return item.maxDamage(); }
    public class_9304 method_58657() { return enchantments; }
}

package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Stand-in for the player inventory: the four armour slots, feet to head. */
public class PlayerInventory {
    public final List<class_1799> field_7548 = new ArrayList<>(Collections.nCopies(4, class_1799.EMPTY));
}

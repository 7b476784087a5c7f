package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for a screen: its size, text renderer and text-field children, with the game's input
 * defaults: a click focuses the text field under it and Escape closes the screen. Other input does
 * nothing unless a subclass handles it.
 */
public class class_437 {
    protected final class_2561 title;
    protected class_310 field_22787;
    protected class_327 field_22793;
    public int field_22789;
    public int field_22790;
    private final List<class_342> children = new ArrayList<>();

    protected class_437(class_2561 title) {
        this.title = title;
    }

    /** Called by class_310.method_1507 with the window size. */
    public void method_25423(class_310 client, int width, int height) {
        this.field_22787 = client;
        this.field_22793 = new class_327();
        this.field_22789 = width;
        this.field_22790 = height;
        children.clear();
        method_25426();
    }

    protected void method_25426() {
    }

    protected <T extends class_342> T method_25429(T child) {
        children.add(child);
        return child;
    }

    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
    }

    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
    }

    public boolean method_25402(double mouseX, double mouseY, int button) {
        for (class_342 child : children) {
            if (child.method_25405(mouseX, mouseY)) {
                children.forEach(other -> other.method_25365(other == child));
                return true;
            }
        }
        return false;
    }

    public boolean method_25406(double mouseX, double mouseY, int button) {
        return false;
    }

    public boolean method_25403(double mouseX, double mouseY, int button, double dragX, double dragY) {
        return false;
    }

    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        return false;
    }

    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (keyCode == 256) { // Escape
            field_22787.method_1507(null);
            return true;
        }
        return false;
    }

    public boolean method_25400(char chr, int modifiers) {
        return false;
    }

    public boolean method_25421() {
        return true;
    }
}

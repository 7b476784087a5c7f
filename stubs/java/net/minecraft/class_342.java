package net.minecraft;

import java.util.function.Consumer;

/**
 * Stand-in for a text field: while focused it takes typed characters up to its maximum length
 * and Backspace, and tells its change listener; it draws its text.
 */
public class class_342 {
    private final class_327 renderer;
    private final int x, y, width, height;
    private String text = "";
    private int maxLength = 32;
    private boolean focused;
    private Consumer<String> listener = t -> { };

    public class_342(class_327 renderer, int x, int y, int width, int height, class_2561 message) {
        this.renderer = renderer;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public void method_1880(int maxLength) {
        this.maxLength = maxLength;
    }

    public void method_1863(Consumer<String> listener) {
        this.listener = listener;
    }

    public String method_1882() {
        return text;
    }

    public void method_25365(boolean focused) {
        this.focused = focused;
    }

    public boolean method_25405(double mouseX, double mouseY) {
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }

    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // The game's text field draws a bordered box with a cursor, not this bracketed string.
        context.method_51433(renderer, "[" + text + (focused ? "_" : "") + "]", x + 4, y + (height - 8) / 2, 0xFFE0E0E0, true);
    }

    /**
     * Only Backspace is handled, always at the end of the text; the game's text field also has a
     * movable cursor, selection and other editing keys.
     */
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (!focused || keyCode != 259) return false; // Backspace
        if (!text.isEmpty()) {
            text = text.substring(0, text.length() - 1);
            listener.accept(text);
        }
        return true;
    }

    public boolean method_25400(char chr, int modifiers) {
        if (!focused || chr < ' ') return false;
        if (text.length() < maxLength) {
            text += chr;
            listener.accept(text);
        }
        return true;
    }
}

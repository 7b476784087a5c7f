package net.minecraft;

/** Stand-in for the text renderer: every character is 6 pixels wide, formatting codes none. */
public class class_327 {
    public int method_1727(String text) {
        return text.replaceAll("\u00A7.", "").length() * 6;
    }
}

package net.minecraft;

/** Stand-in for a chat text: a literal string or translatable class_2588 content. */
public class class_2561 {
    private final Object content;

    public class_2561(Object content) {
        this.content = content;
    }

    public static class_2561 method_43470(String literal) {
        return new class_2561(literal);
    }

    public static class_2561 method_43469(String key, Object... args) {
        return new class_2561(new class_2588(key, args));
    }

    /**
     * Literal content is a bare String here, not Minecraft's content object.
     */
    public Object method_10851() {
        return content;
    }

    public String getString() {
        return content instanceof class_2588 translatable ? translatable.asString() : (String) content;
    }
}

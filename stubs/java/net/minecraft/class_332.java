package net.minecraft;

import java.io.PrintStream;
import java.util.List;

/**
 * Stand-in for the draw context. Fills draw nothing; each text, centred text and tooltip line is
 * printed with its position, so a run shows what the screen shows.
 */
public class class_332 {
    private final PrintStream out;

    public class_332(PrintStream out) {
        this.out = out;
    }

    public void method_25294(int x1, int y1, int x2, int y2, int color) {
    }

    public int method_51433(class_327 renderer, String text, int x, int y, int color, boolean shadow) {
        out.println("text " + x + "," + y + ": " + text);
        return x + renderer.method_1727(text);
    }

    public void method_25300(class_327 renderer, String text, int centerX, int y, int color) {
        out.println("centred " + centerX + "," + y + ": " + text);
    }

    public void method_51434(class_327 renderer, List<class_2561> lines, int x, int y) {
        for (class_2561 line : lines) {
            out.println("tooltip " + x + "," + y + ": " + line.getString());
        }
    }
}

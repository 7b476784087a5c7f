package net.minecraft;

/**
 * Stand-in for the Minecraft client (MinecraftClient): one instance, the current player, screen,
 * chat, and the singleplayer server or multiplayer entry the world id is read from.
 */
public class class_310 {
    private static class_310 instance;

    public final int windowWidth;
    public final int windowHeight;
    public final InGameHud field_1705 = new InGameHud();
    public class_746 field_1724;
    public class_437 field_1755;
    public IntegratedServer server;
    public ServerInfo serverInfo;

    public class_310(int windowWidth, int windowHeight) {
        this.windowWidth = windowWidth;
        this.windowHeight = windowHeight;
        instance = this;
    }

    public static class_310 method_1551() {
        return instance;
    }

    /** Sets the screen and initialises it at the window size. */
    public void method_1507(class_437 screen) {
        this.field_1755 = screen;
        if (screen != null) {
            screen.method_25423(this, windowWidth, windowHeight);
        }
    }

    public IntegratedServer method_1576() {
        return server;
    }

    public ServerInfo method_1558() {
        return serverInfo;
    }

    /** The host is single-threaded, so tasks run at once on the calling (client) thread. */
    public void execute(Runnable task) {
        task.run();
    }

    /** The client's run loop; target of ExampleClientMixin. */
    public void method_1514() {
    }
}

package net.minecraft;

/** Stand-in for the client's in-game HUD: only the chat is reached. */
public class InGameHud {
    private final ChatHud chat = new ChatHud();

    public ChatHud method_1743() {
        return chat;
    }
}

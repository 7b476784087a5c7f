package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the chat: keeps each message and prints it to standard output. */
public class ChatHud {
    public final List<String> messages = new ArrayList<>();

    public void method_1812(class_2561 message) {
        messages.add(message.getString());
        System.out.println("[CHAT] " + message.getString());
    }
}

package net.minecraft;

/** Stand-in for a multiplayer server entry: its name and address. */
public class ServerInfo {
    public final String field_3752;
    public final String field_3761;

    public ServerInfo(String name, String address) {
        this.field_3752 = name;
        this.field_3761 = address;
    }
}

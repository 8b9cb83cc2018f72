// Stand-in for net.minecraft.class_2300 (EntitySelector): here only a player named in the command.
package net.minecraft;

public class class_2300 {
    private final String playerName;

    /** Internal: a selector for the player with this name. */
    public class_2300(String playerName) {
        this.playerName = playerName;
    }

    /** Internal: the player name typed. */
    public String playerName() { return playerName; }
}

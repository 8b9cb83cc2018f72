// Stand-in for net.minecraft.class_3225 (ServerPlayerInteractionManager): the player's game mode.
package net.minecraft;

public class class_3225 {
    private class_1934 gameMode = class_1934.SURVIVAL;

    public class_1934 method_14257() { return gameMode; }

    public void setGameMode(class_1934 gameMode) { this.gameMode = gameMode; }
}

// Stand-in for the host type com.mojang.authlib.GameProfile: only the members the mod uses.
package com.mojang.authlib;

public class GameProfile {
    public String getName() { return null; }
}

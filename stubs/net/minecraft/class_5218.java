// Stand-in for net.minecraft.class_5218 (WorldSavePath): a folder inside the world save.
package net.minecraft;

public class class_5218 {
    public static final class_5218 field_24188 = new class_5218(".");

    private final String relativePath;

    private class_5218(String relativePath) { this.relativePath = relativePath; }

    public String relativePath() { return relativePath; }
}

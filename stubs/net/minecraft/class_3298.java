// Stand-in for the host type net.minecraft.class_3298: only the members the mod uses.
package net.minecraft;

import java.io.*;

public class class_3298 {
    public BufferedReader method_43039() throws IOException { return null; }
}

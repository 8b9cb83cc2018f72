// Stand-in for the host type com.mojang.brigadier.exceptions.CommandSyntaxException: only the members the mod uses.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
}

// Stand-in for the host type com.mojang.brigadier.arguments.ArgumentType: parses one argument value
// from the typed line.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public interface ArgumentType<T> {
    /** Reads this argument at the reader's cursor, leaving the cursor just after it. */
    T parse(StringReader reader) throws CommandSyntaxException;
}

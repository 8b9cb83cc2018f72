// Stand-in for the host type com.mojang.datafixers.types.Type: only the members the mod uses.
package com.mojang.datafixers.types;

public interface Type<A> {
}

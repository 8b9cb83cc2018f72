// Stand-in for net.minecraft.class_638 (ClientWorld): the client's copy of a world, filled by the server's updates.
package net.minecraft;

import java.util.List;

public class class_638 extends class_1937 {
    public class_638(class_5321<class_1937> key) {
        super(key, true);
    }

    @Override
    public List<class_746> method_18456() {
        class_310 client = class_310.method_1551();
        return client != null && client.field_1724 != null && client.field_1687 == this ? List.of(client.field_1724) : List.of();
    }
}

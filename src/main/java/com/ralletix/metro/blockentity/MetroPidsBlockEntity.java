/*
 * Stores the settings of a two-block passenger information display. These are the linked platform
 * ids, the header and footer text, the row count, the accent colour and three display toggles, all
 * saved to NBT and sent to clients in full. configure and setPlatformIds clean their input and
 * then sync. On the server, the PRIMARY half periodically checks the block it faces and places a
 * SECONDARY half there when that space is empty or replaceable.
 */
package com.ralletix.metro.blockentity;

import com.ralletix.metro.block.MetroPidsBlock;
import com.ralletix.metro.registry.ModBlockEntities;

import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2501;
import net.minecraft.class_2586;
import net.minecraft.class_2596;
import net.minecraft.class_2622;
import net.minecraft.class_2680;

public class MetroPidsBlockEntity extends class_2586 {
    /**
     * The id array is copied both in the getter and in the setter, so outside code never shares
     * this array.
     */
    private long[] platformIds = new long[0];
    private String header = "PRÓXIMOS TRENES";
    private String footer = "Metro de Madrid";
    private int rows = 3;
    private int accentColor = 0x00A1DE;
    private boolean showRoute = true;
    private boolean showPlatform = true;
    private boolean showClock = true;
    private int pairCheckCooldown;

    public MetroPidsBlockEntity(class_2338 pos, class_2680 state) {
        super(ModBlockEntities.METRO_PIDS_BLOCK_ENTITY, pos, state);
    }

    public long[] getPlatformIds() { return platformIds.clone(); }
    public String getHeader() { return header; }
    public String getFooter() { return footer; }
    public int getRows() { return rows; }
    public int getAccentColor() { return accentColor; }
    public boolean showRoute() { return showRoute; }
    public boolean showPlatform() { return showPlatform; }
    public boolean showClock() { return showClock; }
    public boolean isLinked() { return platformIds.length > 0; }

    /**
     * Text is trimmed, replaced by its default when empty and cut to 48 characters. Rows are
     * clamped to 1..4. The colour is masked to 24-bit RGB, so 0xFF123456 becomes 0x123456.
     */
    public void configure(String header, String footer, int rows, int color,
                          boolean route, boolean platform, boolean clock) {
        this.header = text(header, "PRÓXIMOS TRENES");
        this.footer = text(footer, "Metro de Madrid");
        this.rows = Math.max(1, Math.min(4, rows));
        this.accentColor = color & 0xFFFFFF;
        this.showRoute = route;
        this.showPlatform = platform;
        this.showClock = clock;
        sync();
    }

    public void setPlatformIds(long[] ids) {
        this.platformIds = ids == null ? new long[0] : ids.clone();
        sync();
    }

    public void serverTick() {
        // The countdown is decremented only after the null and client checks pass, and it is
        // post-decremented. A check therefore runs when the counter was 0 or less; it is then
        // reset to 40, so a check runs on every 41st server tick.
        if (this.field_11863 == null || this.field_11863.field_9236 || this.pairCheckCooldown-- > 0) return;
        this.pairCheckCooldown = 40;
        class_2680 state = this.method_11010();
        // Only the PRIMARY half places its partner.
        if (!(state.method_26204() instanceof MetroPidsBlock)
                || state.method_11654(MetroPidsBlock.SIDE) != MetroPidsBlock.Side.PRIMARY) return;
        // The partner position is the neighbour in the direction the primary faces.
        class_2338 otherPos = this.field_11867.method_10093(state.method_11654(MetroPidsBlock.FACING));
        // Skips positions in unloaded chunks so the check never forces a chunk to load.
        if (!this.field_11863.method_22340(otherPos)) return;
        class_2680 other = this.field_11863.method_8320(otherPos);
        // Stops when a SECONDARY half facing the opposite way is already there.
        if (other.method_26204() instanceof MetroPidsBlock
                && other.method_11654(MetroPidsBlock.SIDE) == MetroPidsBlock.Side.SECONDARY
                && other.method_11654(MetroPidsBlock.FACING) == state.method_11654(MetroPidsBlock.FACING).method_10153()) return;
        // Only a replaceable block is overwritten. The new state is this primary's state with the
        // facing reversed and the side set to SECONDARY, so any other blocker is left alone.
        if (other.method_45474()) {
            this.field_11863.method_8652(otherPos, state.method_11657(MetroPidsBlock.FACING,
                    state.method_11654(MetroPidsBlock.FACING).method_10153()).method_11657(
                    MetroPidsBlock.SIDE, MetroPidsBlock.Side.SECONDARY), 3);
        }
    }

    /**
     * A null value is treated as empty. For example, "  Hi  " becomes "Hi", and a blank string
     * returns the fallback.
     */
    private static String text(String value, String fallback) {
        String clean = value == null ? "" : value.trim();
        return clean.isEmpty() ? fallback : clean.substring(0, Math.min(48, clean.length()));
    }

    /**
     * Marks the entity dirty and, on the server, sends a block update so clients receive the new
     * settings. No neighbour notification is made.
     */
    private void sync() {
        this.method_5431();
        if (this.field_11863 != null && !this.field_11863.field_9236) {
            this.field_11863.method_8413(this.field_11867, this.method_11010(), this.method_11010(), 3);
        }
    }

    @Override
    protected void method_11007(class_2487 tag) {
        super.method_11007(tag);
        tag.method_10566("PlatformIds", new class_2501(this.platformIds));
        tag.method_10582("Header", this.header);
        tag.method_10582("Footer", this.footer);
        tag.method_10569("Rows", this.rows);
        tag.method_10569("Accent", this.accentColor);
        tag.method_10556("Route", this.showRoute);
        tag.method_10556("Platform", this.showPlatform);
        tag.method_10556("Clock", this.showClock);
    }

    @Override
    public void method_11014(class_2487 tag) {
        super.method_11014(tag);
        // A missing PlatformIds tag reads as an empty array, which leaves the display unlinked.
        this.platformIds = tag.method_10565("PlatformIds");
        this.header = text(tag.method_10558("Header"), "PRÓXIMOS TRENES");
        this.footer = text(tag.method_10558("Footer"), "Metro de Madrid");
        // Loaded values go through the same cleaning as configure. A missing Rows tag gives 3, a
        // missing Accent gives the default colour, and a missing toggle gives true.
        this.rows = Math.max(1, Math.min(4, tag.method_10545("Rows") ? tag.method_10550("Rows") : 3));
        this.accentColor = tag.method_10545("Accent") ? tag.method_10550("Accent") & 0xFFFFFF : 0x00A1DE;
        this.showRoute = !tag.method_10545("Route") || tag.method_10577("Route");
        this.showPlatform = !tag.method_10545("Platform") || tag.method_10577("Platform");
        this.showClock = !tag.method_10545("Clock") || tag.method_10577("Clock");
    }

    @Override
    public class_2487 method_16887() {
        class_2487 tag = new class_2487();
        this.method_11007(tag);
        return tag;
    }

    public class_2622 getUpdatePacket() {
        return class_2622.method_38585(this);
    }

    @Override
    public class_2596 method_38235() {
        return this.getUpdatePacket();
    }
}

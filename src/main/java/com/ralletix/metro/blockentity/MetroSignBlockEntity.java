/*
 * Stores the text and styling of a metro sign at one block position: a station id, a line name, a
 * hex line colour, a platform value and two style flags. configure and the two setters write the
 * fields and then call setChangedAndSync, which marks the entity changed and, on the server,
 * re-sends the unchanged block state so clients receive the new tag. Values are normalised when
 * set and again when read from a tag, and the getters add one more fallback, so a null or
 * malformed colour is replaced before it is saved or shown.
 */
package com.ralletix.metro.blockentity;

import com.ralletix.metro.registry.ModBlockEntities;

import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2586;
import net.minecraft.class_2596;
import net.minecraft.class_2622;
import net.minecraft.class_2680;

public class MetroSignBlockEntity extends class_2586 {
    private String stationId = "";
    private String lineName = "";
    /**
     * This default colour is repeated in getLineColor and normalizeColor, so changing it means
     * changing all three.
     */
    private String lineColor = "#ffd159";
    /**
     * Only 0, 1 and 2 are kept; normalizePlatform turns any other value into 1.
     */
    private int platform = 1;
    private boolean autoCornerJoin = true;
    private boolean cercaniasStyle;

    public MetroSignBlockEntity(class_2338 pos, class_2680 state) {
        super(ModBlockEntities.METRO_SIGN_BLOCK_ENTITY, pos, state);
    }

    /**
     * Strings are trimmed and null becomes "", the colour is validated and the platform is clamped
     * (5 becomes 1), then one sync covers all four fields.
     */
    public void configure(String stationId, String lineName, String lineColor, int platform) {
        this.stationId = clean(stationId);
        this.lineName = clean(lineName);
        this.lineColor = normalizeColor(lineColor);
        this.platform = normalizePlatform(platform);
        setChangedAndSync();
    }

    public String getStationId() {
        return stationId != null ? stationId : "";
    }

    public String getLineName() {
        return lineName != null ? lineName : "";
    }

    public String getLineColor() {
        return lineColor != null && !lineColor.isBlank() ? lineColor : "#ffd159";
    }

    public int getPlatform() {
        return normalizePlatform(platform);
    }

    public boolean isAutoCornerJoin() {
        return autoCornerJoin;
    }

    public boolean isCercaniasStyle() {
        return cercaniasStyle;
    }

    public void setCercaniasStyle(boolean cercaniasStyle) {
        this.cercaniasStyle = cercaniasStyle;
        setChangedAndSync();
    }

    public void setAutoCornerJoin(boolean autoCornerJoin) {
        this.autoCornerJoin = autoCornerJoin;
        setChangedAndSync();
    }

    private void setChangedAndSync() {
        this.method_5431();
        // Client-side instances only mark themselves changed; the block update that carries the
        // tag to clients is sent only from the server.
        if (this.field_11863 != null && !this.field_11863.field_9236) {
            class_2680 state = this.method_11010();
            this.field_11863.method_8413(this.field_11867, state, state, 3);
        }
    }

    @Override
    protected void method_11007(class_2487 tag) {
        super.method_11007(tag);
        tag.method_10582("StationId", this.getStationId());
        tag.method_10582("LineName", this.getLineName());
        tag.method_10582("LineColor", this.getLineColor());
        tag.method_10569("Platform", this.getPlatform());
        tag.method_10556("AutoCornerJoin", this.isAutoCornerJoin());
        tag.method_10556("CercaniasStyle", this.isCercaniasStyle());
    }

    @Override
    public void method_11014(class_2487 tag) {
        super.method_11014(tag);
        this.stationId = clean(tag.method_10558("StationId"));
        this.lineName = clean(tag.method_10558("LineName"));
        this.lineColor = normalizeColor(tag.method_10558("LineColor"));
        // A missing Platform key gives 1, and a stored value is normalised too, so a saved 7 loads
        // as 1.
        this.platform = tag.method_10545("Platform") ? normalizePlatform(tag.method_10550("Platform")) : 1;
        // A tag without AutoCornerJoin loads as true, matching the field default, while a missing
        // CercaniasStyle loads as false.
        this.autoCornerJoin = !tag.method_10545("AutoCornerJoin") || tag.method_10577("AutoCornerJoin");
        this.cercaniasStyle = tag.method_10577("CercaniasStyle");
    }

    @Override
    public class_2487 method_16887() {
        class_2487 tag = new class_2487();
        this.method_11007(tag);
        return tag;
    }

    public void handleUpdateTag(class_2487 tag) {
        this.method_11014(tag);
    }

    public class_2622 getUpdatePacket() {
        return class_2622.method_38585(this);
    }

    private static String clean(String value) {
        return value != null ? value.trim() : "";
    }

    private static String normalizeColor(String value) {
        String color = clean(value);
        // " #FFD159 " passes after trimming; "ffd159" without the hash or a short "#fff" fails and
        // yields the default colour.
        if (!color.matches("#[0-9a-fA-F]{6}")) {
            return "#ffd159";
        }
        return color;
    }

    private static int normalizePlatform(int value) {
        // Example: 0 and 2 pass through unchanged, while -1 or 3 both become 1.
        return value == 0 || value == 2 ? value : 1;
    }

    public class_2596 method_38235() {
        return getUpdatePacket();
    }
}

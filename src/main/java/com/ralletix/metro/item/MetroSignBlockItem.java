/*
 * Block item for metro signs of one MetroSignKind, fixed at construction, that keeps the sign's
 * configuration in the stack's tag under the TAG_* keys. Using it when level.field_9236 is false
 * fills in missing keys and opens the sign config through Packets. writeSelection stores the
 * chosen station, line, colour, platform and Cercanías flag after trimming and normalising them.
 * applyToBlockEntity copies the tag onto a MetroSignBlockEntity, and the read helpers fall back to
 * defaults when the stack has no tag.
 */
package com.ralletix.metro.item;

import com.ralletix.metro.blockentity.MetroSignBlockEntity;
import com.ralletix.metro.networking.Packets;
import com.ralletix.metro.sign.MetroSignKind;

import net.minecraft.class_1268;
import net.minecraft.class_1271;
import net.minecraft.class_1657;
import net.minecraft.class_1747;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2487;
import net.minecraft.class_3222;

public class MetroSignBlockItem extends class_1747 {

    public static final String TAG_KIND = "MetroSignKind";
    public static final String TAG_STATION = "MetroStation";
    public static final String TAG_LINE = "MetroLine";
    public static final String TAG_COLOR = "MetroLineColor";
    public static final String TAG_PLATFORM = "MetroPlatform";
    public static final String TAG_CERCANIAS = "MetroSignCercanias";

    private final MetroSignKind kind;

    public MetroSignBlockItem(class_2248 block, MetroSignKind kind, class_1792.class_1793 properties) {
        super(block, properties);
        this.kind = kind;
    }

    public MetroSignKind getKind() {
        return this.kind;
    }

    @Override
    public class_1271<class_1799> method_7836(class_1937 level, class_1657 player, class_1268 hand) {
        class_1799 stack = player.method_5998(hand);
        if (!level.field_9236 && player instanceof class_3222 serverPlayer) {
            // Defaults must be in the tag before the packet is sent, so the screen starts from a
            // complete set of values.
            ensureDefaults(stack, this.kind);
            Packets.openMetroSignConfigFor(serverPlayer, hand, this.kind, stack);
        }
        return class_1271.method_29237(stack, level.field_9236);
    }

    public static void ensureDefaults(class_1799 stack, MetroSignKind kind) {
        class_2487 tag = stack.method_7948();
        // Unlike the other keys, the kind is always overwritten, so the tag matches this item even
        // if it held another kind's id.
        tag.method_10582(TAG_KIND, kind.id());
        if (!tag.method_10545(TAG_LINE)) {
            tag.method_10582(TAG_LINE, "");
        }
        if (!tag.method_10545(TAG_COLOR)) {
            // CERCANIAS_STATION signs default to red "#dc241f", platform 0 and the Cercanías flag
            // on; every other kind gets "#ffd159", platform 1 and the flag off.
            tag.method_10582(TAG_COLOR, kind == MetroSignKind.CERCANIAS_STATION ? "#dc241f" : "#ffd159");
        }
        if (!tag.method_10545(TAG_STATION)) {
            tag.method_10582(TAG_STATION, "");
        }
        if (!tag.method_10545(TAG_PLATFORM)) {
            tag.method_10569(TAG_PLATFORM, kind == MetroSignKind.CERCANIAS_STATION ? 0 : 1);
        }
        if (!tag.method_10545(TAG_CERCANIAS)) {
            tag.method_10556(TAG_CERCANIAS, kind == MetroSignKind.CERCANIAS_STATION);
        }
    }

    public static void writeSelection(class_1799 stack, MetroSignKind kind, String stationId, String lineName,
                                      String lineColor, int platform) {
        writeSelection(stack, kind, stationId, lineName, lineColor, platform,
            kind == MetroSignKind.CERCANIAS_STATION);
    }

    public static void writeSelection(class_1799 stack, MetroSignKind kind, String stationId, String lineName,
                                      String lineColor, int platform, boolean cercanias) {
        class_2487 tag = stack.method_7948();
        tag.method_10582(TAG_KIND, kind.id());
        tag.method_10582(TAG_STATION, sanitize(stationId));
        tag.method_10582(TAG_LINE, sanitize(lineName));
        // A colour that is not '#' plus exactly six hex digits after trimming falls back to
        // "#ffd159"; for example " #A1b2C3 " is stored as "#A1b2C3", while "red" is stored as
        // "#ffd159".
        tag.method_10582(TAG_COLOR, normalizeColor(lineColor));
        // Only 0 and 2 are kept, and any other value, such as 3 or -1, is stored as 1.
        tag.method_10569(TAG_PLATFORM, normalizePlatform(platform));
        // The flag is stored true only for LINE_STRIP or STATION_INFO with cercanias set; every
        // other kind stores false whatever is passed.
        tag.method_10556(TAG_CERCANIAS, supportsCercaniasStyle(kind) && cercanias);
    }

    public static void applyToBlockEntity(class_1799 stack, MetroSignBlockEntity sign) {
        class_2487 tag = stack.method_7969();
        // A stack with no tag leaves the sign untouched, including its Cercanías style.
        if (tag == null) {
            return;
        }
        sign.configure(
            tag.method_10558(TAG_STATION),
            tag.method_10558(TAG_LINE),
            tag.method_10558(TAG_COLOR),
            tag.method_10545(TAG_PLATFORM) ? tag.method_10550(TAG_PLATFORM) : 1
        );
        // The style is read through readCercanias, so a missing key counts as false.
        sign.setCercaniasStyle(readCercanias(stack));
    }

    public static String readStation(class_1799 stack) {
        class_2487 tag = stack.method_7969();
        return tag != null ? tag.method_10558(TAG_STATION) : "";
    }

    public static String readLine(class_1799 stack) {
        class_2487 tag = stack.method_7969();
        return tag != null ? tag.method_10558(TAG_LINE) : "";
    }

    public static String readColor(class_1799 stack) {
        class_2487 tag = stack.method_7969();
        // Only a tagless stack falls back to "#ffd159"; a tag that has no colour key is read as it
        // is.
        return tag != null ? tag.method_10558(TAG_COLOR) : "#ffd159";
    }

    public static int readPlatform(class_1799 stack) {
        class_2487 tag = stack.method_7969();
        // The stored platform is normalised on read, so a tagless stack or any value other than 0
        // or 2 yields 1.
        return tag != null ? normalizePlatform(tag.method_10550(TAG_PLATFORM)) : 1;
    }

    public static boolean readCercanias(class_1799 stack) {
        class_2487 tag = stack.method_7969();
        return tag != null && tag.method_10577(TAG_CERCANIAS);
    }

    private static boolean supportsCercaniasStyle(MetroSignKind kind) {
        return kind == MetroSignKind.LINE_STRIP || kind == MetroSignKind.STATION_INFO;
    }

    private static int normalizePlatform(int value) {
        return value == 0 || value == 2 ? value : 1;
    }

    private static String sanitize(String value) {
        // Null becomes the empty string, so the setters never receive null for station, line or
        // colour.
        return value != null ? value.trim() : "";
    }

    private static String normalizeColor(String value) {
        String color = sanitize(value);
        if (!color.matches("#[0-9a-fA-F]{6}")) {
            return "#ffd159";
        }
        return color;
    }
}

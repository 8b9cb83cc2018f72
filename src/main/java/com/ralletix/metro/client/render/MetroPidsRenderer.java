/*
 * Draws a dot-matrix passenger information display on MetroPidsBlockEntity blocks and reports the
 * next train in chat, reading arrivals from the MTR mod only through reflection, so this class
 * loads even when MTR is absent. On each frame the render override finds the primary half of a
 * block pair, calls readArrivals for that half's platform ids, applies the screen transform, draws
 * the background texture and then chooses one screen from the MTR, link, error and arrival state.
 * All text goes through matrixText and is drawn as one textured square per lit dot from the 5x7
 * glyph table, and is centred, shrunk or scrolled to fit the 4..132 column window. The static
 * dataError, errorLogged and lastArrivalTrace fields are shared by every display and by
 * showArrivalInfo, and readArrivals must run before dataError is read.
 */
package com.ralletix.metro.client.render;

import com.ralletix.metro.block.MetroPidsBlock;
import com.ralletix.metro.blockentity.MetroPidsBlockEntity;

import java.lang.reflect.Method;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1921;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_5614;
import net.minecraft.class_7833;
import net.minecraft.class_827;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Environment(EnvType.CLIENT)
public final class MetroPidsRenderer implements class_827<MetroPidsBlockEntity> {
    private static final Logger LOGGER = LoggerFactory.getLogger("MetroMadrid/PIDS");
    /**
     * One small texture stretched over every lit dot, so one render layer serves all text.
     */
    private static final class_2960 PIXEL_TEXTURE = new class_2960("metromadrid", "textures/block/pids/pixel_white.png");
    /**
     * Background texture, stretched over the whole 136x76 display area by drawMatrix.
     */
    private static final class_2960 MATRIX_TEXTURE = new class_2960("metromadrid", "textures/block/pids/matrix_screen.png");
    private static final int FULL_BRIGHT = 0x00F000F0;
    /**
     * After applyJcmTransform, one drawing unit is 1/96 of a block, so the 136x76 background spans
     * about 1.42 by 0.79 blocks.
     */
    private static final float BASE_SCALE = 1.0f / 96.0f;
    /**
     * Colours are packed ARGB with full alpha, and vertex unpacks them per channel.
     */
    private static final int GREEN = 0xFF29C72F;
    private static final int AMBER = 0xFFFFA31A;
    private static final int RED = 0xFFFF2020;
    private static final int WHITE = 0xFFFFFFFF;
    /**
     * An arrival at most 17 s away counts as entering and switches the screen to the
     * entering-the-station message.
     */
    private static final long ENTERING_THRESHOLD_MILLIS = 17_000L;
    /**
     * 30 s in nanoseconds, which is how long each of the two arrival screens stays up before
     * showTimeVariant flips.
     */
    private static final long DISPLAY_VARIANT_INTERVAL_NANOS = 30_000_000_000L;
    /**
     * Text is confined to columns 4..132, a 128-unit window inside the 136-wide background; 68 is
     * its centre, and every caller passes 68 as centerX.
     */
    private static final float DISPLAY_LEFT = 4.0f;
    private static final float DISPLAY_RIGHT = 132.0f;
    private static final float CAROUSEL_PIXELS_PER_SECOND = 62.0f;
    /**
     * The first alternative takes the digits after ANDEN or PLATFORM; otherwise the second takes
     * the first standalone run of digits.
     */
    private static final Pattern PLATFORM_NUMBER = Pattern.compile("(?:ANDEN|PLATFORM)\\s*(\\d+)|\\b(\\d+)\\b");
    /**
     * Empty means the last readArrivals call succeeded. It is volatile and static, so one failure
     * shows the error on every display until a later call succeeds or is given no ids.
     */
    private static volatile String dataError = "";
    /**
     * Keeps a run of failing reads to a single error log entry; readArrivals sets it back to false
     * after a successful read.
     */
    private static boolean errorLogged;
    /**
     * route:platform:entering of the last logged arrival, which logArrivalState uses to skip
     * repeated lines.
     */
    private static String lastArrivalTrace = "";

    public MetroPidsRenderer(class_5614.class_5615 context) {}

    /**
     * Chat counterpart of the render method, using the same order of checks, so the message
     * matches what the screen would show.
     */
    public static void showArrivalInfo(class_2338 pos) {
        class_310 client = class_310.method_1551();
        // Without a loaded player and world there is nobody to message and no block entity to look
        // up.
        if (client.field_1724 == null || client.field_1687 == null) return;
        if (!(client.field_1687.method_8321(pos) instanceof MetroPidsBlockEntity rawPids)) return;
        // A secondary half holds no link of its own, so the platform ids come from its primary
        // half.
        MetroPidsBlockEntity pids = primaryPids(rawPids);
        if (!isMtrPresent()) {
            client.field_1724.method_43496(class_2561.method_43470("PID: MTR no está instalado."));
            return;
        }
        if (!pids.isLinked()) {
            client.field_1724.method_43496(class_2561.method_43470("PID: no hay un andén MTR vinculado."));
            return;
        }
        // readArrivals refreshes dataError as a side effect, so it has to run before the check
        // below.
        List<Arrival> arrivals = readArrivals(pids.getPlatformIds());
        if (!dataError.isEmpty()) {
            client.field_1724.method_43496(class_2561.method_43470("PID: no se pudieron leer las llegadas de MTR."));
            return;
        }
        Arrival arrival = arrivals.isEmpty() ? null : arrivals.get(0);
        if (arrival == null) {
            client.field_1724.method_43496(class_2561.method_43470("PID: no hay próximos trenes programados."));
            return;
        }
        // Rounds up to whole seconds, so a train 61001 ms away becomes (61001+999)/1000 = 62 s and
        // prints as "1 min 02 s". Values below zero are clamped to 0.
        long seconds = Math.max(0L, (arrival.remainingMillis() + 999L) / 1000L);
        client.field_1724.method_43496(class_2561.method_43470("Próximo tren a " + arrival.destination() + ": " + seconds / 60L + " min " + String.format(Locale.ROOT, "%02d", seconds % 60L) + " s."));
    }

    @Override
    public void method_3569(MetroPidsBlockEntity pids, float tickDelta, class_4587 pose, class_4597 buffers, int light, int overlay) {
        // Orientation comes from this block's own state, while the data comes from the primary, so
        // each half is drawn facing its own way.
        class_2350 facing = pids.method_11010().method_11654(MetroPidsBlock.FACING);
        MetroPidsBlockEntity displayData = primaryPids(pids);
        long[] platformIds = displayData.getPlatformIds();
        // This runs even when MTR is missing, because a failed class lookup only sets dataError,
        // and the MTR-present check below is tested first so the right message wins.
        List<Arrival> arrivals = readArrivals(platformIds);
        // Paired with method_22909 at the end, so the transform applied here stays local to this
        // block.
        pose.method_22903();
        applyJcmTransform(pose, facing);
        drawMatrix(pose, buffers);
        if (!isMtrPresent()) {
            drawText("MTR NO INSTALADO", 68f, 36f, 1.55f, RED, pose, buffers);
        } else if (!displayData.isLinked()) {
            drawText("SELECCIONA ANDEN", 68f, 36f, 1.35f, GREEN, pose, buffers);
        } else if (!dataError.isEmpty()) {
            drawText("ERROR DATOS MTR", 68f, 36f, 1.55f, RED, pose, buffers);
        } else {
            Arrival arrival = arrivals.isEmpty() ? null : arrivals.get(0);
            if (arrival == null) {
                // With no upcoming train the screen shows the platform label, for example ANDEN 2,
                // instead of an empty board.
                drawBoldText(resolvePlatformLabel(platformIds), 68f, 37f, 2.15f, AMBER, pose, buffers);
            } else if (arrival.entering()) {
                drawEnteringMessage(pose, buffers);
            } else if (showTimeVariant()) {
                drawArrivalTimes(arrival, arrivals.size() > 1 ? arrivals.get(1) : null, pose, buffers);
            } else {
                drawText("ANDEN SENTIDO", 68f, 12f, 1.25f, GREEN, pose, buffers);
                drawBoldText(arrival.destination(), 68f, 37f, 2.15f, RED, pose, buffers);
                drawText("PROXIMO TREN EN " + arrival.minutes() + " MIN", 68f, 62f, 1.20f, GREEN, pose, buffers);
            }
        }
        pose.method_22909();
    }

    /**
     * A secondary half points at its primary through the adjacent position in its FACING
     * direction. It falls back to itself when there is no world, when the block is no longer a
     * MetroPidsBlock, when it is already PRIMARY, or when no PIDS entity sits at that neighbour.
     */
    private static MetroPidsBlockEntity primaryPids(MetroPidsBlockEntity pids) {
        if (pids.method_10997() == null || !(pids.method_11010().method_26204() instanceof MetroPidsBlock) || pids.method_11010().method_11654(MetroPidsBlock.SIDE) == MetroPidsBlock.Side.PRIMARY) return pids;
        class_2338 primaryPos = pids.method_11016().method_10093(pids.method_11010().method_11654(MetroPidsBlock.FACING));
        return pids.method_10997().method_8321(primaryPos) instanceof MetroPidsBlockEntity primary ? primary : pids;
    }

    private static boolean showTimeVariant() {
        // Integer division counts elapsed 30 s periods, and odd periods select the times view.
        return (System.nanoTime() / DISPLAY_VARIANT_INTERVAL_NANOS) % 2L != 0L;
    }

    private static void drawArrivalTimes(Arrival next, Arrival following, class_4587 pose, class_4597 buffers) {
        drawText("PROXIMO TREN LLEGARA EN:", 68f, 12f, 1.10f, GREEN, pose, buffers);
        drawBoldText(String.format(Locale.ROOT, "%02d MIN", next.minutes()), 68f, 37f, 2.45f, RED, pose, buffers);
        // With a single upcoming arrival, the second line shows dashes instead of a number.
        String later = following == null ? "SIGUIENTE EN -- MIN" : "SIGUIENTE EN " + following.minutes() + " MIN";
        drawText(later, 68f, 62f, 1.10f, GREEN, pose, buffers);
    }

    private static void applyJcmTransform(class_4587 pose, class_2350 facing) {
        // Moves to the block centre, turns to face the block's direction, and flips 180 degrees.
        // The fixed offset then places the screen origin, and the final scale makes the later unit
        // coordinates 1/96 of a block.
        pose.method_22904(0.5, 0.5, 0.5);
        pose.method_22907(class_7833.field_40716.rotationDegrees(90f - facing.method_10144()));
        pose.method_22907(class_7833.field_40718.rotationDegrees(180f));
        pose.method_22904(-0.21, -0.14, -0.128);
        pose.method_22905(BASE_SCALE, BASE_SCALE, BASE_SCALE);
    }

    private static void drawMatrix(class_4587 pose, class_4597 buffers) {
        class_4588 consumer = buffers.getBuffer(class_1921.method_23572(MATRIX_TEXTURE));
        Matrix4f matrix = pose.method_23760().method_23761();
        Matrix3f normal = pose.method_23760().method_23762();
        // The negative depth keeps the background off the plane of the dots, which use -0.08.
        drawQuad(consumer, matrix, normal, 0f, 0f, 136f, 76f, WHITE, -0.04f);
    }

    private static void drawText(String rawText, float centerX, float centerY, float preferredScale, int color, class_4587 pose, class_4597 buffers) {
        String text = matrixText(rawText);
        drawText(text, centerX, centerY, preferredScale, color, pose, buffers, false);
    }

    /**
     * Text that fits inside the 128-unit window is centred at its preferred scale. Wider text is
     * either shrunk to exactly 128 units, which places it across 4..132 when centred on 68, or
     * handed to the carousel at full scale when carouselOnOverflow is set.
     */
    private static void drawText(String rawText, float centerX, float centerY, float preferredScale, int color, class_4587 pose, class_4597 buffers, boolean carouselOnOverflow) {
        String text = matrixText(rawText);
        float textWidth = matrixWidth(text) * preferredScale;
        if (textWidth <= DISPLAY_RIGHT - DISPLAY_LEFT) {
            drawTextAt(text, centerX - textWidth / 2f, centerY, preferredScale, color, pose, buffers);
            return;
        }
        if (!carouselOnOverflow) {
            // Math.max guards against dividing by zero, but an empty string would have fit
            // already, so this only matters in principle.
            float scale = (DISPLAY_RIGHT - DISPLAY_LEFT) / Math.max(1, matrixWidth(text));
            drawTextAt(text, centerX - matrixWidth(text) * scale / 2f, centerY, scale, color, pose, buffers);
            return;
        }
        drawCarouselText(text, centerY, preferredScale, color, pose, buffers);
    }

    private static void drawBoldText(String rawText, float centerX, float centerY, float preferredScale, int color, class_4587 pose, class_4597 buffers) {
        String text = matrixText(rawText);
        // Scales down only, never up. For example, at 2.15 a 10-character name is 59*2.15 = 126.85
        // units and fits. An 11-character name is 65 units, which gives 128/65 ≈ 1.97.
        float scale = Math.min(preferredScale, (DISPLAY_RIGHT - DISPLAY_LEFT) / Math.max(1, matrixWidth(text)));
        // Bold text fills 96% of each dot cell instead of the default 78%, so its dots nearly
        // touch.
        drawTextAt(text, centerX - matrixWidth(text) * scale / 2f, centerY, scale, color, pose, buffers, 0.96f);
    }

    private static void drawEnteringMessage(class_4587 pose, class_4597 buffers) {
        String[] lines = new String[] { "PROXIMO TREN", "VA A EFECTUAR SU", "ENTRADA EN LA ESTACION", "DEJEN SALIR ANTES DE ENTRAR" };
        // The fourth line is left out on purpose, because it scrolls instead of shrinking. The
        // widest of the other three, ENTRADA EN LA ESTACION, is 22 chars, giving 22*6-1 = 131
        // units and a scale of 128/131 ≈ 0.977.
        int widest = Math.max(matrixWidth(matrixText(lines[0])), Math.max(matrixWidth(matrixText(lines[1])), matrixWidth(matrixText(lines[2]))));
        float scale = Math.min(1.05f, (DISPLAY_RIGHT - DISPLAY_LEFT) / widest);
        float[] centers = new float[] { 10f, 29f, 48f, 67f };
        drawText(lines[0], 68f, centers[0], scale, GREEN, pose, buffers);
        drawText(lines[1], 68f, centers[1], scale, AMBER, pose, buffers);
        drawText(lines[2], 68f, centers[2], scale, AMBER, pose, buffers);
        // At scale 0.977 the last line, 27 chars or 161 units, is about 157 units wide, which
        // exceeds 128, so it always scrolls.
        drawText(lines[3], 68f, centers[3], scale, RED, pose, buffers, true);
    }

    private static void drawCarouselText(String text, float centerY, float scale, int color, class_4587 pose, class_4597 buffers) {
        float textWidth = matrixWidth(text) * scale;
        // Text enters at the right edge and leaves fully past the left edge. For the entering
        // message the distance is 128 + 157.3 = 285.3 units, which at 62 units/s repeats roughly
        // every 4.6 s.
        float travel = (DISPLAY_RIGHT - DISPLAY_LEFT) + textWidth;
        double elapsedSeconds = System.nanoTime() / 1_000_000_000.0;
        // The offset comes from the wall clock rather than per-frame deltas, so every display
        // scrolls in step and the frame rate does not change the speed.
        float offset = (float) ((elapsedSeconds * CAROUSEL_PIXELS_PER_SECOND) % travel);
        float startX = DISPLAY_RIGHT - offset;
        drawTextAt(text, startX, centerY, scale, color, pose, buffers);
    }

    private static void drawTextAt(String text, float startX, float centerY, float scale, int color, class_4587 pose, class_4597 buffers) {
        drawTextAt(text, startX, centerY, scale, color, pose, buffers, 0.78f);
    }

    private static void drawTextAt(String text, float startX, float centerY, float scale, int color, class_4587 pose, class_4597 buffers, float dotFill) {
        // The glyph is 7 dots tall, so shifting up by 3.5 dots centres it vertically on centerY.
        float startY = centerY - 3.5f * scale;
        class_4588 consumer = buffers.getBuffer(class_1921.method_23572(PIXEL_TEXTURE));
        Matrix4f matrix = pose.method_23760().method_23761();
        Matrix3f normal = pose.method_23760().method_23762();
        float cursor = startX;
        for (int i = 0; i < text.length(); i++) {
            int[] glyph = glyph(text.charAt(i));
            for (int row = 0; row < 7; row++) {
                for (int column = 0; column < 5; column++) {
                    // Bit 4 is column 0, matching the glyph table's leftmost-highest layout.
                    if ((glyph[row] & (1 << (4 - column))) == 0) continue;
                    float x = cursor + column * scale;
                    float y = startY + row * scale;
                    float size = scale * dotFill;
                    // Dots wholly outside the window are skipped, which clips scrolling text. A
                    // dot that only partly overlaps an edge is still drawn whole.
                    if (x + size < DISPLAY_LEFT || x > DISPLAY_RIGHT) continue;
                    drawDot(consumer, matrix, normal, x, y, size, color);
                }
            }
            // Advances by five dot columns plus a one-dot gap, which is why matrixWidth is
            // len*6-1, with no gap after the last character.
            cursor += 6f * scale;
        }
    }

    private static void drawDot(class_4588 consumer, Matrix4f matrix, Matrix3f normal, float x, float y, float size, int color) {
        // The depth differs from the background's -0.04, so the dots and the screen never share a
        // plane.
        drawQuad(consumer, matrix, normal, x, y, size, size, color, -0.08f);
    }

    private static void drawQuad(class_4588 consumer, Matrix4f matrix, Matrix3f normal, float x, float y, float width, float height, int color, float z) {
        // Corners run counter-clockwise from the lower left, and UV 0..1 maps the whole texture
        // onto the quad.
        vertex(consumer, matrix, normal, x, y + height, 0f, 1f, color, z);
        vertex(consumer, matrix, normal, x + width, y + height, 1f, 1f, color, z);
        vertex(consumer, matrix, normal, x + width, y, 1f, 0f, color, z);
        vertex(consumer, matrix, normal, x, y, 0f, 0f, color, z);
    }

    private static void vertex(class_4588 consumer, Matrix4f matrix, Matrix3f normal, float x, float y, float u, float v, int color, float z) {
        // The unsigned shift keeps alpha positive even though packed colours with full alpha are
        // negative ints.
        int alpha = (color >>> 24) & 0xFF;
        int red = (color >> 16) & 0xFF;
        int green = (color >> 8) & 0xFF;
        int blue = color & 0xFF;
        // Supplies position, colour, texture coordinate, overlay, the fixed light value and a +Z
        // normal in that order, then finishes the vertex, so every dot has the same brightness
        // whatever the world light.
        consumer.method_22918(matrix, x, y, z).method_1336(red, green, blue, alpha).method_22913(u, v).method_22922(class_4608.field_21444).method_22916(FULL_BRIGHT).method_23763(normal, 0f, 0f, 1f).method_1344();
    }

    private static int matrixWidth(String text) {
        // For example, "MIN" is 3*6-1 = 17 units.
        return text.isEmpty() ? 0 : text.length() * 6 - 1;
    }

    private static String matrixText(String value) {
        // NFD splits accented letters into a base letter and combining marks, and the marks are
        // then stripped. For example, "Andén" becomes "ANDEN", and null becomes the empty string.
        String normalized = Normalizer.normalize(value == null ? "" : value, Normalizer.Form.NFD).replaceAll("\\p{M}+", "").toUpperCase(Locale.ROOT);
        StringBuilder result = new StringBuilder(normalized.length());
        for (int i = 0; i < normalized.length(); i++) {
            char character = normalized.charAt(i);
            // Anything outside A-Z, 0-9 and " -./:" becomes a space, so every remaining character
            // either has a glyph or falls into the blank default.
            result.append(character >= 'A' && character <= 'Z' || character >= '0' && character <= '9' || " -./:".indexOf(character) >= 0 ? character : ' ');
        }
        // Trimming here makes the trimmed length the one that matrixWidth and the centring use.
        return result.toString().trim();
    }

    // 5x7 dot patterns: one int per row, the highest of the five bits is the leftmost column.
    private static int[] glyph(char value) {
        return switch (value) {
            case 'A' -> rows(0b01110,0b10001,0b10001,0b11111,0b10001,0b10001,0b10001);
            case 'B' -> rows(0b11110,0b10001,0b10001,0b11110,0b10001,0b10001,0b11110);
            case 'C' -> rows(0b01110,0b10001,0b10000,0b10000,0b10000,0b10001,0b01110);
            case 'D' -> rows(0b11110,0b10001,0b10001,0b10001,0b10001,0b10001,0b11110);
            case 'E' -> rows(0b11111,0b10000,0b10000,0b11110,0b10000,0b10000,0b11111);
            case 'F' -> rows(0b11111,0b10000,0b10000,0b11110,0b10000,0b10000,0b10000);
            case 'G' -> rows(0b01110,0b10001,0b10000,0b10111,0b10001,0b10001,0b01111);
            case 'H' -> rows(0b10001,0b10001,0b10001,0b11111,0b10001,0b10001,0b10001);
            case 'I' -> rows(0b11111,0b00100,0b00100,0b00100,0b00100,0b00100,0b11111);
            case 'J' -> rows(0b00111,0b00010,0b00010,0b00010,0b10010,0b10010,0b01100);
            case 'K' -> rows(0b10001,0b10010,0b10100,0b11000,0b10100,0b10010,0b10001);
            case 'L' -> rows(0b10000,0b10000,0b10000,0b10000,0b10000,0b10000,0b11111);
            case 'M' -> rows(0b10001,0b11011,0b10101,0b10101,0b10001,0b10001,0b10001);
            case 'N' -> rows(0b10001,0b11001,0b10101,0b10011,0b10001,0b10001,0b10001);
            case 'O' -> rows(0b01110,0b10001,0b10001,0b10001,0b10001,0b10001,0b01110);
            case 'P' -> rows(0b11110,0b10001,0b10001,0b11110,0b10000,0b10000,0b10000);
            case 'Q' -> rows(0b01110,0b10001,0b10001,0b10001,0b10101,0b10010,0b01101);
            case 'R' -> rows(0b11110,0b10001,0b10001,0b11110,0b10100,0b10010,0b10001);
            case 'S' -> rows(0b01111,0b10000,0b10000,0b01110,0b00001,0b00001,0b11110);
            case 'T' -> rows(0b11111,0b00100,0b00100,0b00100,0b00100,0b00100,0b00100);
            case 'U' -> rows(0b10001,0b10001,0b10001,0b10001,0b10001,0b10001,0b01110);
            case 'V' -> rows(0b10001,0b10001,0b10001,0b10001,0b10001,0b01010,0b00100);
            case 'W' -> rows(0b10001,0b10001,0b10001,0b10101,0b10101,0b10101,0b01010);
            case 'X' -> rows(0b10001,0b10001,0b01010,0b00100,0b01010,0b10001,0b10001);
            case 'Y' -> rows(0b10001,0b10001,0b01010,0b00100,0b00100,0b00100,0b00100);
            case 'Z' -> rows(0b11111,0b00001,0b00010,0b00100,0b01000,0b10000,0b11111);
            case '0' -> rows(0b01110,0b10001,0b10011,0b10101,0b11001,0b10001,0b01110);
            case '1' -> rows(0b00100,0b01100,0b00100,0b00100,0b00100,0b00100,0b01110);
            case '2' -> rows(0b01110,0b10001,0b00001,0b00010,0b00100,0b01000,0b11111);
            case '3' -> rows(0b11110,0b00001,0b00001,0b01110,0b00001,0b00001,0b11110);
            case '4' -> rows(0b00010,0b00110,0b01010,0b10010,0b11111,0b00010,0b00010);
            case '5' -> rows(0b11111,0b10000,0b10000,0b11110,0b00001,0b00001,0b11110);
            case '6' -> rows(0b01110,0b10000,0b10000,0b11110,0b10001,0b10001,0b01110);
            case '7' -> rows(0b11111,0b00001,0b00010,0b00100,0b01000,0b01000,0b01000);
            case '8' -> rows(0b01110,0b10001,0b10001,0b01110,0b10001,0b10001,0b01110);
            case '9' -> rows(0b01110,0b10001,0b10001,0b01111,0b00001,0b00001,0b01110);
            case ':' -> rows(0b00000,0b01100,0b01100,0b00000,0b01100,0b01100,0b00000);
            case '-' -> rows(0b00000,0b00000,0b00000,0b11111,0b00000,0b00000,0b00000);
            case '.' -> rows(0b00000,0b00000,0b00000,0b00000,0b00000,0b01100,0b01100);
            case '/' -> rows(0b00001,0b00010,0b00010,0b00100,0b01000,0b01000,0b10000);
            // Space and any other unmapped character leave a blank 5x7 cell that still takes up
            // width.
            default -> rows(0,0,0,0,0,0,0);
        };
    }

    private static int[] rows(int... rows) {
        return rows;
    }

    /**
     * Only checks that the class can be loaded. It runs on every frame and every chat query.
     */
    private static boolean isMtrPresent() {
        try {
            Class.forName("org.mtr.mod.data.ArrivalsCacheClient");
            return true;
        } catch (ClassNotFoundException ignored) {
            return false;
        }
    }

    /**
     * Converts the platform ids into MTR's own long list type, asks the MTR client arrival cache
     * for arrivals at those platforms, and turns each response into an Arrival, sorted soonest
     * first. On a reflective or linkage failure it records the failure in dataError and may return
     * a partly filled list, which is why both callers check dataError before using the result.
     */
    private static List<Arrival> readArrivals(long[] ids) {
        List<Arrival> result = new ArrayList<>();
        // With no ids there is nothing to look up, so any earlier error is cleared without
        // touching MTR.
        if (ids.length == 0) {
            dataError = "";
            return result;
        }
        try {
            ClassLoader loader = MetroPidsRenderer.class.getClassLoader();
            Class<?> longCollection = Class.forName("org.mtr.libraries.it.unimi.dsi.fastutil.longs.LongCollection", true, loader);
            Class<?> longArrayList = Class.forName("org.mtr.libraries.it.unimi.dsi.fastutil.longs.LongArrayList", true, loader);
            Object idList = longArrayList.getConstructor(long[].class).newInstance(new Object[] { ids });
            Class<?> cacheClass = Class.forName("org.mtr.mod.data.ArrivalsCacheClient", true, loader);
            Object cache = cacheClass.getField("INSTANCE").get(null);
            long millisOffset = ((Number) cacheClass.getMethod("getMillisOffset").invoke(cache)).longValue();
            Method request = cacheClass.getMethod("requestArrivals", longCollection);
            Iterable<?> responses = (Iterable<?>) request.invoke(cache, idList);
            for (Object response : responses) {
                Class<?> type = response.getClass();
                String destination = mtrText(String.valueOf(type.getMethod("getDestination").invoke(response)));
                String platform = mtrText(String.valueOf(type.getMethod("getPlatformName").invoke(response)));
                long routeId = ((Number) type.getMethod("getRouteId").invoke(response)).longValue();
                long platformId = ((Number) type.getMethod("getPlatformId").invoke(response)).longValue();
                long arrival = ((Number) type.getMethod("getArrival").invoke(response)).longValue();
                long departure = ((Number) type.getMethod("getDeparture").invoke(response)).longValue();
                long now = System.currentTimeMillis();
                // MTR times are shifted by the cache's millisecond offset before the local clock
                // is subtracted.
                long remaining = arrival - millisOffset - now;
                long departureRemaining = departure - millisOffset - now;
                // Drops trains that have already departed, and also trains that have arrived but
                // not yet left, so only trains still on the way are counted.
                if (departureRemaining <= 0L || remaining <= 0L) continue;
                if (destination.isBlank()) destination = resolveRouteDestination(routeId, platformId);
                // Whole minutes rounded down and clamped to 1..99. For example, 125000 ms gives 2,
                // and 15000 ms gives 1 rather than 0.
                long minutes = Math.min(99L, Math.max(1L, remaining / 60_000L));
                // The same 15000 ms arrival is also entering, since it is within the 17000 ms
                // threshold.
                boolean entering = remaining <= ENTERING_THRESHOLD_MILLIS;
                logArrivalState(routeId, platformId, remaining, departureRemaining, entering);
                result.add(new Arrival(destination.isBlank() ? "DESTINO NO DEFINIDO" : destination, platform, minutes, arrival, remaining, entering));
            }
            // Sorts by MTR's raw arrival time. Every response shares the same offset, so the order
            // is the same as sorting by time remaining.
            result.sort(Comparator.comparingLong(Arrival::arrivalTime));
            dataError = "";
            errorLogged = false;
        } catch (ReflectiveOperationException | LinkageError exception) {
            dataError = exception.getClass().getSimpleName() + ": " + exception.getMessage();
            if (!errorLogged) {
                LOGGER.error("No se pudieron leer las llegadas de MTR", exception);
                errorLogged = true;
            }
        }
        return result;
    }

    /**
     * Only the first linked platform is looked up. If it is missing, or the reflection fails, the
     * plain label ANDEN is returned.
     */
    private static String resolvePlatformLabel(long[] platformIds) {
        if (platformIds.length == 0) return "ANDEN";
        try {
            Class<?> clientDataClass = Class.forName("org.mtr.mod.client.MinecraftClientData");
            Object data = clientDataClass.getMethod("getInstance").invoke(null);
            Object platforms = clientDataClass.getField("platforms").get(data);
            for (Object platform : (Iterable<?>) platforms) {
                Class<?> type = platform.getClass();
                if (((Number) type.getMethod("getId").invoke(platform)).longValue() != platformIds[0]) continue;
                String name = mtrText(String.valueOf(type.getMethod("getName").invoke(platform)));
                String normalized = Normalizer.normalize(name, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toUpperCase(Locale.ROOT);
                Matcher matcher = PLATFORM_NUMBER.matcher(normalized);
                if (matcher.find()) {
                    // For example, "Andén 2" normalises to "ANDEN 2" and group 1 yields "ANDEN 2".
                    // "Vía 3" has no ANDEN, so group 2 finds the standalone 3 and yields "ANDEN
                    // 3".
                    String number = matcher.group(1) != null ? matcher.group(1) : matcher.group(2);
                    return "ANDEN " + number;
                }
                // A name with no number is shown as is, uppercased, and drawBoldText later shrinks
                // it to fit.
                return normalized.isBlank() ? "ANDEN" : normalized;
            }
            return "ANDEN";
        } catch (ReflectiveOperationException | LinkageError ignored) {
            return "ANDEN";
        }
    }

    /**
     * Used when MTR gives no destination. Inside the matching route it takes the destination of
     * the platform whose id matches, and otherwise the last non-blank station name along the
     * route. It returns an empty string when the route is not found, and readArrivals then shows
     * DESTINO NO DEFINIDO.
     */
    private static String resolveRouteDestination(long routeId, long platformId) {
        try {
            Class<?> clientDataClass = Class.forName("org.mtr.mod.client.MinecraftClientData");
            Object data = clientDataClass.getMethod("getInstance").invoke(null);
            Object routes = clientDataClass.getField("simplifiedRoutes").get(data);
            for (Object route : (Iterable<?>) routes) {
                Class<?> routeType = route.getClass();
                if (((Number) routeType.getMethod("getId").invoke(route)).longValue() != routeId) continue;
                Object platforms = routeType.getMethod("getPlatforms").invoke(route);
                String routeDestination = "";
                String terminalStation = "";
                for (Object platform : (Iterable<?>) platforms) {
                    Class<?> platformType = platform.getClass();
                    long currentPlatformId = ((Number) platformType.getMethod("getPlatformId").invoke(platform)).longValue();
                    String stationName = mtrText(String.valueOf(platformType.getMethod("getStationName").invoke(platform)));
                    // Because the loop keeps overwriting this, it ends as the last non-blank
                    // station name in the route's platform order.
                    if (!stationName.isBlank()) terminalStation = stationName;
                    if (currentPlatformId == platformId) {
                        routeDestination = mtrText(String.valueOf(platformType.getMethod("getDestination").invoke(platform)));
                    }
                }
                return routeDestination.isBlank() ? terminalStation : routeDestination;
            }
            return "";
        } catch (ReflectiveOperationException | LinkageError ignored) {
            return "";
        }
    }

    private static void logArrivalState(long routeId, long platformId, long arrivalRemaining, long departureRemaining, boolean entering) {
        // The trace leaves out the times, so it changes only when the route, the platform or the
        // entering flag changes. That keeps the countdown from logging on every frame.
        String trace = routeId + ":" + platformId + ":" + entering;
        // The last trace is one value shared by all displays, so two displays with different
        // arrivals log each time the reads alternate between them.
        if (trace.equals(lastArrivalTrace)) return;
        LOGGER.info("PIDS MTR route={} platform={} arrivalIn={}ms departureIn={}ms warning={}", routeId, platformId, arrivalRemaining, departureRemaining, entering);
        lastArrivalTrace = trace;
    }

    private static String mtrText(String text) {
        // String.valueOf of a null result gives "null", which is treated here as no text.
        if (text == null || text.equalsIgnoreCase("null")) return "";
        // Returns the first non-blank segment separated by |, trimmed. For example, "Sol|Sun"
        // gives "Sol", and " |Sol" also gives "Sol".
        for (String part : text.split("\\|")) if (!part.isBlank()) return part.trim();
        return "";
    }

    @Override
    public boolean method_3563(MetroPidsBlockEntity entity) {
        return true;
    }

    public int method_33893() {
        return 128;
    }

    @Environment(EnvType.CLIENT)
    private record Arrival(String destination, String platform, long minutes, long arrivalTime, long remainingMillis, boolean entering) {}
}

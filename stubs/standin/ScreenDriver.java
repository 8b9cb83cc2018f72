// Stand-in game helper: looks at and works the open screen (class_437) for the typed lines
// `screen`, `click`, `type` and `slide`. Call on the client thread.
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_342;
import net.minecraft.class_357;
import net.minecraft.class_364;
import net.minecraft.class_4185;
import net.minecraft.class_437;

/**
 * Turns typed lines into reads and actions on the open screen: describe lists the screen's
 * children in order and the text one render pass draws, while click, type and slide pick widgets
 * by type through widgets and act on them, numbering text fields and sliders in the same child
 * order that describe shows.
 */
public final class ScreenDriver {
    private ScreenDriver() {}

    /** The title, each widget (buttons by label, text field N, slider N) and the text one render pass draws. */
    public static String describe(class_437 screen) {
        StringBuilder out = new StringBuilder();
        out.append("Screen: ").append(text(screen.title()))
                .append(" (").append(screen.getClass().getSimpleName()).append(")\n");
        int fields = 0;
        int sliders = 0;
        for (class_364 child : screen.children()) {
            if (child instanceof class_342 field) {
                out.append("  text field ").append(fields++).append(": \"").append(field.method_1882()).append('"');
                if (field.method_1882().isEmpty() && field.getSuggestion() != null) {
                    out.append(" (hint \"").append(field.getSuggestion()).append("\")");
                }
            } else if (child instanceof class_357 slider) {
                out.append("  slider ").append(sliders++).append(": ")
                        .append(String.format(Locale.ROOT, "%.2f", slider.getValue()))
                        .append(" \"").append(text(slider.getMessage())).append('"');
            } else if (child instanceof class_4185 button) {
                out.append("  button [").append(text(button.getMessage())).append(']');
            } else if (child instanceof class_339 widget) {
                out.append("  widget \"").append(text(widget.getMessage())).append('"');
            } else {
                out.append("  ").append(child.getClass().getSimpleName());
            }
            if (child instanceof class_339 widget && !widget.field_22763) {
                out.append(" (inactive)");
            }
            out.append('\n');
        }
        out.append("  text drawn:");
        class_332 context = new class_332();
        try {
            screen.method_25394(context, 0, 0, 0f);
        } catch (RuntimeException e) {
            out.append(" [render failed: ").append(e).append(']');
        }
        if (context.drawn().isEmpty()) {
            out.append(" none");
        }
        for (String line : context.drawn()) {
            out.append("\n    ").append(line);
        }
        return out.toString();
    }

    /**
     * Presses the first active button whose label equals the given one, or else starts with it (any case);
     * "LABEL #N" presses the N-th such button.
     */
    public static String click(class_437 screen, String label) {
        int nth = 1;
        if (label.matches(".* #\\d+")) {
            nth = Integer.parseInt(label.substring(label.lastIndexOf('#') + 1));
            label = label.substring(0, label.lastIndexOf(" #"));
        }
        List<class_4185> matches = buttons(screen, label, true);
        if (matches.isEmpty()) {
            matches = buttons(screen, label, false);
        }
        if (matches.isEmpty()) {
            return "No button \"" + label + "\"";
        }
        // With "#N" the search starts at the N-th match, clamped to the last, so "OK #5" among
        // three matches tries only the third; an inactive button passes on to the next match.
        if (nth > 1) matches = matches.subList(Math.min(nth - 1, matches.size() - 1), matches.size());
        for (class_4185 button : matches) {
            if (button.field_22763) {
                String pressed = text(button.getMessage());
                button.press();
                return "Pressed [" + pressed + "]";
            }
        }
        return "Button [" + text(matches.get(0).getMessage()) + "] is inactive";
    }

    /** Sets the text of the n-th text field (0-based, in order of addition). */
    public static String type(class_437 screen, int n, String text) {
        List<class_342> fields = widgets(screen, class_342.class);
        if (n < 0 || n >= fields.size()) {
            return "No text field " + n;
        }
        class_342 field = fields.get(n);
        field.method_1852(text);
        return "Text field " + n + ": \"" + field.method_1882() + "\"";
    }

    /** Moves the n-th slider (0-based, in order of addition) to a value from 0 to 1. */
    public static String slide(class_437 screen, int n, double value) {
        List<class_357> sliders = widgets(screen, class_357.class);
        if (n < 0 || n >= sliders.size()) {
            return "No slider " + n;
        }
        class_357 slider = sliders.get(n);
        slider.setValue(value);
        return "Slider " + n + ": " + String.format(Locale.ROOT, "%.2f", slider.getValue())
                + " \"" + text(slider.getMessage()) + "\"";
    }

    private static List<class_4185> buttons(class_437 screen, String label, boolean exact) {
        String wanted = label.trim().toLowerCase(Locale.ROOT);
        List<class_4185> found = new ArrayList<>();
        for (class_4185 button : widgets(screen, class_4185.class)) {
            String name = text(button.getMessage()).toLowerCase(Locale.ROOT);
            if (exact ? name.equals(wanted) : name.startsWith(wanted)) {
                found.add(button);
            }
        }
        return found;
    }

    private static <W> List<W> widgets(class_437 screen, Class<W> type) {
        List<W> found = new ArrayList<>();
        for (class_364 child : screen.children()) {
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            }
        }
        return found;
    }

    private static String text(class_2561 text) {
        String value = text == null ? null : text.getString();
        return value == null ? "" : value;
    }
}

/*
 * Defines the roleplay task kinds, each with a lookup id, a display title, a repeating key
 * pattern, a default step count and an objective text. keyForStep cycles through the pattern for
 * any step number, and byId resolves an id to a kind, falling back to TRACK_REPAIR.
 */
package com.ralletix.metro.roleplay;

import java.util.List;

public enum RoleplayTaskType {
    TRACK_REPAIR("reparacion", "Reparación de vía", List.of("R"), 3, "Repara los tramos de vía marcados en orden"),
    PLATFORM_CLEANING("limpieza", "Limpieza de andén", List.of("E", "R", "E"), 4, "Recoge los residuos señalados por el andén"),
    ELECTRICAL_CHECK("electrica", "Revisión eléctrica", List.of("W", "A", "S", "D"), 3, "Conecta los terminales del cableado en orden"),
    SIGNALLING("senalizacion", "Revisión de señalización", List.of("A", "D", "W"), 3, "Calibra las señales en el orden indicado"),
    PASSENGER_ASSISTANCE("asistencia", "Asistencia al viajero", List.of("E", "W", "E"), 3, "Atiende los avisos de los viajeros"),
    TECHNICAL_EMERGENCY("emergencia", "Emergencia técnica", List.of("R", "W", "D", "S", "A"), 5, "Completa el protocolo técnico de emergencia");

    private final String id;
    private final String title;
    /**
     * The pattern may be shorter than defaultSteps, for example one key for three steps;
     * keyForStep repeats it as needed.
     */
    private final List<String> pattern;
    private final int defaultSteps;
    private final String objectiveText;

    RoleplayTaskType(String id, String title, List<String> pattern, int defaultSteps, String objectiveText) {
        this.id = id;
        this.title = title;
        this.pattern = pattern;
        this.defaultSteps = defaultSteps;
        this.objectiveText = objectiveText;
    }

    public String id() {
        return id;
    }

    public String title() {
        return title;
    }

    public int defaultSteps() {
        return defaultSteps;
    }

    public String objectiveText() {
        return objectiveText;
    }

    public String keyForStep(int step) {
        // floorMod wraps any step, negatives included: for ELECTRICAL_CHECK's four keys, step 5
        // gives "A" and step -1 gives "D".
        return pattern.get(Math.floorMod(step, pattern.size()));
    }

    /**
     * Matching ignores case, so "EMERGENCIA" finds TECHNICAL_EMERGENCY; a null or unknown id
     * yields TRACK_REPAIR.
     */
    public static RoleplayTaskType byId(String id) {
        if (id != null) {
            for (RoleplayTaskType type : values()) {
                if (type.id.equalsIgnoreCase(id)) {
                    return type;
                }
            }
        }
        return TRACK_REPAIR;
    }
}

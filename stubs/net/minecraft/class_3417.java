// Stand-in for net.minecraft.class_3417 (SoundEvents): the vanilla sounds the mod plays, each a plain id
// naming what its call site plays.
package net.minecraft;

public interface class_3417 {
    /** Played when a controlled door closes. */
    public static final class_3414 field_14541 = of("door.close");
    /** Played when a fare gate lets a passenger through. */
    public static final class_3414 field_14567 = of("fare_gate.pass");
    /** Played when a player is put back on the platform. */
    public static final class_6880.class_6883<class_3414> field_14622 = new class_6880.class_6883<>(of("platform.warning"));
    /** Signalling roleplay task. */
    public static final class_3414 field_14627 = of("task.signalling");
    /** Controlled door opening. */
    public static final class_3414 field_14664 = of("door.open");
    /** Roleplay task step done. */
    public static final class_3414 field_14709 = of("task.done");
    /** Fare gate closing. */
    public static final class_3414 field_14819 = of("fare_gate.close");
    /** Track repair roleplay task. */
    public static final class_3414 field_14927 = of("task.track_repair");
    /** Electrical check roleplay task (also a wrong calibration). */
    public static final class_3414 field_14962 = of("task.electrical_check");
    /** Operator button refused. */
    public static final class_3414 field_15008 = of("button.denied");
    /** Platform cleaning roleplay task. */
    public static final class_3414 field_15037 = of("task.platform_cleaning");
    /** Technical emergency roleplay task. */
    public static final class_3414 field_15131 = of("task.technical_emergency");
    /** Passenger assistance roleplay task. */
    public static final class_3414 field_15197 = of("task.passenger_assistance");

    private static class_3414 of(String path) {
        return class_3414.method_47908(new class_2960("minecraft", path));
    }
}

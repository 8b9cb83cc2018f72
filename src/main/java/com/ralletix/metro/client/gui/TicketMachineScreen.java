/*
 * Shows a ticket-machine panel for the machine at machinePos with the card balance and the trip
 * count. The two purchase buttons send ClientPackets.buyTicket with the product key "single" or
 * "ten_trips". The prices on the buttons are only labels, and no charge is computed here. The
 * waiting flag ignores further purchases after a request until showResult runs; showResult
 * replaces the balance and trip count with the values it is given and sets the status text and
 * colour.
 */
package com.ralletix.metro.client.gui;

import com.ralletix.metro.networking.ClientPackets;

import java.util.Locale;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;

@Environment(EnvType.CLIENT)
public final class TicketMachineScreen extends class_437 {
    private long euroCents; // Balance in cents from the card
    private long tickets;
    private final class_2338 machinePos;
    private String status = "Selecciona el título que quieres cargar";
    private int statusColor = 0x263A55;
    /**
     * Set by buy and cleared only by showResult; while it is set, purchase clicks do nothing.
     */
    private boolean waiting;

    public TicketMachineScreen(class_2338 machinePos, long euroCents, long tickets) {
        super(class_2561.method_43470("Venta de billetes"));
        this.machinePos = machinePos;
        this.euroCents = euroCents;
        this.tickets = tickets;
    }

    @Override
    protected void method_25426() {
        int x = this.field_22789 / 2 - 150;
        // The buttons sit in the lower part of the panel drawn in render: purchases at y and y+38,
        // and Salir at y+86 on the right.
        int y = this.field_22790 / 2 - 20;
        method_37063(class_4185.method_46430(class_2561.method_43470("BILLETE SENCILLO   1,50 €"), b -> buy("single"))
            .method_46434(x + 18, y, 264, 28).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43470("10 VIAJES   7,30 €"), b -> buy("ten_trips"))
            .method_46434(x + 18, y + 38, 264, 28).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43470("Salir"), b -> method_25419())
            .method_46434(x + 200, y + 86, 82, 20).method_46431());
    }

    private void buy(String product) {
        if (waiting) return;
        waiting = true;
        status = "Procesando pago...";
        statusColor = 0x263A55;
        ClientPackets.buyTicket(machinePos, product);
    }

    /**
     * The balance and trips shown become exactly the values passed in, rather than a change
     * applied to the old values.
     */
    public void showResult(boolean success, String product, long euroCents, long tickets) {
        waiting = false;
        this.euroCents = euroCents;
        this.tickets = tickets;
        // Any successful product other than "ten_trips" reports the single-ticket message, and
        // every failure is shown as insufficient balance.
        status = success
            ? ("ten_trips".equals(product) ? "10 viajes cargados correctamente" : "Billete sencillo cargado correctamente")
            : "Saldo insuficiente";
        statusColor = success ? 0x167044 : 0xB3261E;
    }

    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float delta) {
        this.method_25420(g);
        int x = this.field_22789 / 2 - 150;
        int top = this.field_22790 / 2 - 105;
        // The panel is 300x220 with a 42-pixel blue header and a 5-pixel red stripe under it.
        g.method_25294(x, top, x + 300, top + 220, 0xFFF5F8FB);
        g.method_25294(x, top, x + 300, top + 42, 0xFF00549F);
        g.method_25294(x, top + 42, x + 300, top + 47, 0xFFE3222D);
        g.method_51433(this.field_22793, "METRO DE MADRID", x + 18, top + 16, 0xFFFFFFFF, false);
        g.method_51433(this.field_22793, "VENTA DE BILLETES", x + 164, top + 16, 0xFFFFFFFF, false);
        g.method_51433(this.field_22793, "Tarjeta Multi", x + 18, top + 58, 0xFF263A55, false);
        g.method_51433(this.field_22793, "Saldo: " + money(euroCents), x + 18, top + 73, 0xFF263A55, false);
        g.method_51433(this.field_22793, "Viajes: " + tickets, x + 215, top + 73, 0xFF263A55, false);
        g.method_25300(this.field_22793, status, x + 150, top + 181, statusColor);
        super.method_25394(g, mouseX, mouseY, delta);
    }

    private static String money(long cents) {
        // Splits the cents into euros and a two-digit remainder with a comma: 1234 gives "12,34 €"
        // and 705 gives "7,05 €". Locale.ROOT keeps the digits in plain ASCII form.
        return String.format(Locale.ROOT, "%d,%02d €", cents / 100, Math.abs(cents % 100));
    }

    @Override public boolean method_25421() { return false; }
}

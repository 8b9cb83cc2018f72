/*
 * Sells trips for euros: the price in cents is spent through EuroManager first, and only a
 * successful spend adds trips to the buyer's FareManager account.
 */
package com.ralletix.metro.fare;

import com.ralletix.metro.roleplay.EuroManager;

import net.minecraft.class_3222;

public final class TicketMachineService {
	public static final int SINGLE_TRIPS = 1;
	public static final int TEN_TRIPS = 10;
	public static final long SINGLE_PRICE_CENTS = 150L;
	public static final long TEN_PRICE_CENTS = 730L;

	private TicketMachineService() {
	}

	/**
	 * Any product other than SINGLE is priced and credited as ten trips, 730 cents for 10 against
	 * 150 for 1. On a failed spend the ticket balance still comes from getOrCreate, which creates
	 * and saves an account if none exists.
	 */
	public static PurchaseResult purchase(class_3222 player, Product product) {
		long price = product == Product.SINGLE ? SINGLE_PRICE_CENTS : TEN_PRICE_CENTS;
		int trips = product == Product.SINGLE ? SINGLE_TRIPS : TEN_TRIPS;
		EuroManager.PurchaseFundsResult funds = EuroManager.trySpendCents(player, price, "ticket_machine_" + product.id());
		if (funds.success() == false) {
			return new PurchaseResult(false, funds.balanceCents(), FareManager.getOrCreate(player).getBalance(), product);
		}
		FareManager.FareAccount tickets = FareManager.addTrips(player, trips, "ticket_machine_" + product.id());
		return new PurchaseResult(true, funds.balanceCents(), tickets.getBalance(), product);
	}

	public enum Product {
		SINGLE("single"),
		TEN_TRIPS("ten_trips");

		private final String id;

		Product(String id) {
			this.id = id;
		}

		public String id() {
			return this.id;
		}

		/**
		 * Only "ten_trips" selects TEN_TRIPS; any other string, null included, falls back to
		 * SINGLE.
		 */
		public static Product byId(String id) {
			return TEN_TRIPS.id.equals(id) ? TEN_TRIPS : SINGLE;
		}
	}

	public record PurchaseResult(boolean success, long euroBalanceCents, long ticketBalance, Product product) {
	}
}

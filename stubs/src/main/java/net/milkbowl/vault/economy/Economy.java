// Stand-in for Vault (plug-in named Vault): balances by player name (whatever its case), starting at 0.
package net.milkbowl.vault.economy;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.milkbowl.vault.economy.EconomyResponse.ResponseType;

public class Economy {
	private final Map<String, Double> balances = new HashMap<String, Double>();

	public double getBalance(String player) {
		Double balance = balances.get(player.toLowerCase());
		return balance == null ? 0 : balance;
	}

	/** Fails, taking nothing, on a negative amount or too little money. */
	public EconomyResponse withdrawPlayer(String player, double amount) {
		double balance = getBalance(player);
		if (amount < 0)
			return new EconomyResponse(0, balance, ResponseType.FAILURE, "Cannot withdraw negative funds");
		if (balance < amount)
			return new EconomyResponse(0, balance, ResponseType.FAILURE, "Insufficient funds");
		balances.put(player.toLowerCase(), balance - amount);
		return new EconomyResponse(amount, balance - amount, ResponseType.SUCCESS, null);
	}

	public EconomyResponse depositPlayer(String player, double amount) {
		double balance = getBalance(player);
		if (amount < 0)
			return new EconomyResponse(0, balance, ResponseType.FAILURE, "Cannot deposit negative funds");
		balances.put(player.toLowerCase(), balance + amount);
		return new EconomyResponse(amount, balance + amount, ResponseType.SUCCESS, null);
	}

	public String format(double amount) {
		return String.format(Locale.ROOT, "$%.2f", amount);
	}
}

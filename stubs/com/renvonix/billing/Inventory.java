// Stand-in for the Play billing inventory: the SKUs bought so far.
package com.renvonix.billing;

import java.util.HashSet;
import java.util.Set;

public class Inventory {

	private final Set<String> purchases;

	Inventory(Set<String> purchases) {
		this.purchases = new HashSet<String>(purchases);
	}

	public boolean hasPurchase(String sku) {
		return purchases.contains(sku);
	}
}

// Stand-in for the Play billing result: success or failure only.
package com.renvonix.billing;

public class BillingResult {

	private final boolean success;

	BillingResult(boolean success) {
		this.success = success;
	}

	public boolean isSuccess() {
		return success;
	}

	public boolean isFailure() {
		return !success;
	}
}

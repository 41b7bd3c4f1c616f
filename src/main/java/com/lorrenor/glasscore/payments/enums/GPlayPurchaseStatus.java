/*
 * Maps purchaseState to a constant by position, for example 2 to REFUNDED, so reordering the
 * constants changes every mapping.
 */
package com.lorrenor.glasscore.payments.enums;

/**
 * Play's purchaseState values; each ordinal is the state's value.
 */
public enum GPlayPurchaseStatus
{
	PURCHASED,
	CANCELLED,
	REFUNDED;

	/**
	 * @return the status with that purchaseState, or null for a state Play does not define
	 */
	public static GPlayPurchaseStatus valueOf(int purchaseState)
	{
		return purchaseState >= 0 && purchaseState < values().length ? values()[purchaseState] : null;
	}
}

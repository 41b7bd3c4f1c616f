/*
 * Maps a billing response code to a constant by position, for example 4 to ITEM_UNAVAILABLE and 7
 * to ITEM_ALREADY_OWNED. The constants must therefore keep their order.
 */
package com.lorrenor.glasscore.payments.enums;

/**
 * Play billing's response codes; each ordinal is the code's value.
 */
public enum GPlayResponseCode
{
	OK,
	USER_CANCELED,
	SERVICE_UNAVAILABLE,
	BILLING_UNAVAILABLE,
	ITEM_UNAVAILABLE,
	DEVELOPER_ERROR,
	ERROR,
	ITEM_ALREADY_OWNED,
	ITEM_NOT_OWNED;

	/**
	 * @return the response code with that value, or null for a value Play billing does not define
	 */
	public static GPlayResponseCode valueOf(int code)
	{
		return code >= 0 && code < values().length ? values()[code] : null;
	}
}

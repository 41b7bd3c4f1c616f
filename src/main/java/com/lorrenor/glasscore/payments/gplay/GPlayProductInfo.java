/*
 * Holds the id in the game's spelling; PyroPaymentController files it under the lower-cased id
 * that Play lists.
 */
package com.lorrenor.glasscore.payments.gplay;

/**
 * A product that Google Play lists for the game, under the id as the game spelled it.
 */
public class GPlayProductInfo
{
	private final String mProductId;

	public GPlayProductInfo(String productId)
	{
		mProductId = productId;
	}

	public String getProductId()
	{
		return mProductId;
	}
}

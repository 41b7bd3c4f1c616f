/*
 * Receives the id from AdvertisingIdTask on the main thread, and only when the lookup returned
 * one.
 */
package com.lorrenor.glasscore.advertising;

/**
 * Told the advertising id once AdvertisingIdTask has it.
 */
public interface INotifyAdvertisingRequest
{
	void notifyAdvertisingId(String advertisingId);
}

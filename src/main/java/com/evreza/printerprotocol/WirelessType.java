/*
 * A single constant: the product ID that BurnFirmwareActivity falls back on when it gets no extra.
 */
package com.evreza.printerprotocol;

/**
 * Product IDs the printer reports (GetAttrProductIDString). TYPE_P231 is assumed until a printer
 * has answered.
 */
public class WirelessType
{
	public final static String TYPE_P231 = "P231";
}

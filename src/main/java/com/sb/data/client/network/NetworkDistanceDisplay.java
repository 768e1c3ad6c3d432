/*
 * Extends the network display with one float distance, which Jackson maps under "distance" and
 * which is tagged with the same name through WebServiceValue.
 */
package com.sb.data.client.network;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.sb.data.client.common.LegacyType;
import com.sb.data.client.webservice.WebServiceValue;

@LegacyType("com.sb.data.client.network.NetworkDistanceDisplay")
@WebServiceValue("networkDistance")
public class NetworkDistanceDisplay extends NetworkDisplay
{
	private static final long serialVersionUID = 1L;
	/**
	 * Reads as 0.0 until setDistance is called; no unit or range is checked.
	 */
	private float distance;
	@JsonProperty("distance")
	@WebServiceValue("distance")
	public float getDistance() {
		return distance;
	}
	public void setDistance(float distance) {
		this.distance = distance;
	}
	
	
}

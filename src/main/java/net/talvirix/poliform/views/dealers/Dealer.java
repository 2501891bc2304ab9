package net.talvirix.poliform.views.dealers;

import com.google.android.gms.maps.model.LatLng;

/**
 * One dealer as the dealers service sends it.
 */
public class Dealer {
	public String nomeNegozio = "";
	public String indirizzo = "";
	/**
	 * Phone, fax and mail lines joined by "<br/>", as Utils.putLinks reads them.
	 */
	public String contatti = "";
	public boolean rivenditorePoliform = false;
	public boolean rivenditoreVarenna = false;
	public double latitudine;
	public double longitudine;
	/**
	 * Kilometres from the asked position.
	 */
	public double distanza;

	public LatLng getLatLng() {
		return new LatLng(latitudine, longitudine);
	}
}

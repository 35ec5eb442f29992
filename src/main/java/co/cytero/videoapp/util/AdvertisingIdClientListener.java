/*
 * Contract for objects that can supply Google Play advertising-ID information on demand.
 */
package co.cytero.videoapp.util;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

public interface AdvertisingIdClientListener {
	AdvertisingIdClient.Info getAdInfo();
}

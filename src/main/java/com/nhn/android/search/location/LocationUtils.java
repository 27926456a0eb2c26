/*
 * Static helpers for location work: check whether a network or GPS provider is on, build the
 * intent for the device's location settings, decide whether a longitude/latitude pair lies in a
 * fixed region, and turn coordinates into an address string. The region test first runs a cheap
 * bounding-box check and then an even-odd test against a seven-vertex polygon. The address lookup
 * makes a blocking HTTP request and reads the XML reply with ListXmlParser. Network failures and
 * bad replies both surface as NetworkErrorException, while a reply error code of "4" becomes
 * NLocationException.
 */
package com.nhn.android.search.location;

import android.accounts.NetworkErrorException;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.nhn.android.apptoolkit.ListXmlParser;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.w3c.dom.Element;

public class LocationUtils {

	public static final GeoPoint KOREA_MIN_POINT = new GeoPoint(120.0, 31.0); // 최서남단
	public static final GeoPoint KOREA_MAX_POINT = new GeoPoint(139.0, 43.0); // 최동북단
	
	/**
	 * Opens the device's location source settings.
	 */
	public static Intent getLocationSettingIntent() {
		return new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
	}

	/**
	 * Returns false for a null context; otherwise either the network or the GPS provider being
	 * enabled is enough to return true.
	 */
	public static boolean isLocationServiceEnabled(Context context) {
		if (context != null) {
			LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
					|| locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
				return true;
		}
		
		return false;
	}
	
	/**
	 * Both arguments are degrees, longitude first; a point outside the bounding box skips the
	 * polygon test and returns false.
	 */
	public static boolean isInKorea(double longitude, double latitude) {
		boolean isInKoreaBound = isInBoundingBox(longitude, latitude);
		boolean isInKorea = false;
		
		if (isInKoreaBound) {
			GeoPoint geoPoint = new GeoPoint(longitude, latitude);

			// The last vertex repeats the first to close the ring; that closing edge has equal
			// longitudes at both ends, so the crossing test below never counts it.
			GeoPoint[] mPoints = new GeoPoint[7];
			mPoints[0] = new GeoPoint(124.56058, 31.98885);
			mPoints[1] = new GeoPoint(124.31054, 38.60789);
			mPoints[2] = new GeoPoint(132.49870, 38.53306);
			mPoints[3] = new GeoPoint(132.37484, 36.66325);
			mPoints[4] = new GeoPoint(127.16246, 33.30521);
			mPoints[5] = new GeoPoint(127.03280, 32.02206);
			mPoints[6] = new GeoPoint(124.56058, 31.98885);

			// even-odd test: toggle on every polygon edge crossed by the ray from the point
			for (int i = 0, j = mPoints.length - 1; i < mPoints.length; j = i++) {
				// An edge counts only when the point's longitude falls half-open between its end
				// longitudes, which also keeps the divisor nonzero; the edge latitude is then
				// interpolated at that longitude and must be below the point. Example: edge from
				// (132.49870, 38.53306) to (124.31054, 38.60789) at longitude 128 interpolates to
				// about 38.57, so a point at latitude 37 gets no toggle from it.
				if ((mPoints[i].longitude < geoPoint.longitude && mPoints[j].longitude >= geoPoint.longitude
						|| mPoints[j].longitude < geoPoint.longitude && mPoints[i].longitude >= geoPoint.longitude)
						&& mPoints[i].latitude + (geoPoint.longitude - mPoints[i].longitude)
								/ (mPoints[j].longitude - mPoints[i].longitude)
								* (mPoints[j].latitude - mPoints[i].latitude) < geoPoint.latitude) {
					if (!isInKorea) isInKorea = true;
					else isInKorea = false;
				}
			}
		}

		return isInKorea;
	}
	
	/**
	 * Strict comparisons, so a point lying exactly on a box edge, such as longitude 120.0, counts
	 * as outside.
	 */
	private static boolean isInBoundingBox(double longitude, double latitude) {
		if (longitude > KOREA_MIN_POINT.getLongitude() && longitude < KOREA_MAX_POINT.getLongitude()
				&& latitude > KOREA_MIN_POINT.getLatitude() && latitude < KOREA_MAX_POINT.getLatitude())
			return true;
		return false;
	}

	/**
	 *
	 * 좌표를 문자열 주소로 변환한다.<br>
	 *
	 * @param longitude
	 *            경도
	 * @param latitude
	 *            위도
	 * @return 문자열주소
	 * @throws NetworkErrorException
	 * @throws NLocationException
	 */
	public static String getAddressFromCoord(double longitude, double latitude) throws NetworkErrorException, NLocationException {
		HttpURLConnection conn = null;
		InputStream is = null;
		try {
			// %s formats each double with Double.toString, longitude first, so 127.5 and 37.0
			// become "127.5,37.0" in the query.
			URL url = new URL(String.format("http://api.maps.example/address/searchCoordToAddr?caller=search_app&coord=%s,%s", longitude, latitude));
			conn = (HttpURLConnection) url.openConnection();
			// Connecting and reading may each wait up to 15 seconds; a timeout throws an
			// IOException, which the catch below turns into NetworkErrorException.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			conn.connect();

			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				is = conn.getInputStream();
			} else {
				throw new NetworkErrorException();
			}

			if (is != null) {
				ListXmlParser parser = new ListXmlParser(null);

				// An unparsable body is treated like a network failure.
				if (!parser.doParse2(is)) {
					throw new NetworkErrorException();
				}

				Element address = parser
						.getElementByXPath("/message/result/items/item/code");

				// With no result item, only an error code of exactly "4" becomes
				// NLocationException; any other code, or a missing error element, falls through to
				// NetworkErrorException.
				if (address == null) {
					Element error = parser.getElementByXPath("/message/error/code");
					if (error != null) {
						String errorCode = parser.getElementNodeData(error);
						if ("4".equals(errorCode)) {
							throw new NLocationException();
						}
					}

					throw new NetworkErrorException();
				}

				return parser.getElementNodeData(address);
			} else {
				throw new NetworkErrorException();
			}
		} catch (IOException e) {
			// Every IOException, including a malformed URL or a timeout, is reported as
			// NetworkErrorException.
			throw new NetworkErrorException();
		} finally {
			// Runs on every exit, including the throws above, so the connection is released
			// whether the call returns or fails.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}

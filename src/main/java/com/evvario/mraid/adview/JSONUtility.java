/*
 * Builds the ad-server request body and parses the server's JSON reply. getJSONParameters reads
 * the fields of param.adserverRequest, nests them in HashMaps, serializes them with Gson and
 * prefixes the result with "json=". parseJSONResponse turns the reply into a
 * MadsJSONResponseAdServer held in adserverResponse. A reply carrying the MADSNOAD marker, or one
 * that fails to parse, leaves a fresh object with status "noad" instead. checkAndProcessNOAD then
 * requests the tracking pixel for a "noad" reply on a background thread. The getters read straight
 * from adserverResponse, so they need parseJSONResponse or checkAndProcessNOAD to have run first.
 */
package com.evvario.mraid.adview;

import android.util.Log;

import com.evvario.mraid.adview.AdServerResponse.AdConfig;
import com.evvario.mraid.adview.AdServerResponse.Track;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;

/**
 * Builds the ad-server request body and keeps the last ad-server reply, or a "noad" stand-in when
 * it could not be parsed, which the getters below read from.
 */
public class JSONUtility implements JSONUtilityInterface {

	/**
	 * Gson fills these fields by matching their names to the keys of the reply, so renaming a
	 * field stops the matching key from being read.
	 */
	static class MadsJSONResponseAdServer {
		String type;
		String network;
		String ad;
		String status;
		AdConfig config;
		Track track;
		String pixel;

		public String getAd() {
			return ad;
		}

		public AdConfig getConfig() {
			return config;
		}

		public String getNetwork() {
			return network;
		}

		String getPixel() {
			return pixel;
		}

		public String getStatus() {
			return status;
		}

		public Track getTrack() {
			return track;
		}

		public String getType() {
			return type;
		}

		public void setAd(String ad) {
			this.ad = ad;
		}

		public void setConfig(AdConfig config) {
			this.config = config;
		}

		public void setNetwork(String network) {
			this.network = network;
		}

		void setPixel(String pixel) {
			this.pixel = pixel;
		}

		public void setStatus(String status) {
			this.status = status;
		}

		public void setTrack(Track track) {
			this.track = track;
		}

		public void setType(String type) {
			this.type = type;
		}
	};

	/**
	 * Null until parseJSONResponse or checkAndProcessNOAD runs; every getter dereferences it
	 * without a check.
	 */
	MadsJSONResponseAdServer adserverResponse;

	/**
	 * Replaces a null response with one whose status is "noad". If the status then matches "noad"
	 * in any case, it sends a GET to the pixel URL on a new thread and ignores the reply; IO
	 * failures are only printed. A "noad" reply without a pixel only logs a warning.
	 */
	public void checkAndProcessNOAD() {
		if (adserverResponse == null) {
			adserverResponse = new MadsJSONResponseAdServer();
			adserverResponse.setStatus("noad");
		}

		if (adserverResponse.getStatus().equalsIgnoreCase("noad")) {
			if(adserverResponse.getPixel() != null) {
				// Copied into a final local so the anonymous Runnable can capture it.
				final String pixel = adserverResponse.getPixel();
				new Thread(new Runnable() {
					@Override
					public void run() {
						DefaultHttpClient httpClient = new DefaultHttpClient();
						try {
							HttpGet get = new HttpGet(pixel);
							httpClient.execute(get);

						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}).start();
			}else {
				Log.w("MRAID", "No pixel to request for this NOAD situation");
			}
		}
	}

	@Override
	public String getAd() {
		return adserverResponse.getAd();
	}

	@Override
	public AdServerResponse.AdConfig getConfig() {
		return adserverResponse.getConfig();
	}

	/**
	 * Optional values (idx, idx2, gender, age, city, country, income, carrier, area, region, zip)
	 * are left out when null. A null conn is sent as "Unknown connection type". HashMap key order
	 * is not fixed, so the order of keys in the JSON can vary between calls.
	 */
	@Override
	public String getJSONParameters(ContentManager.ContentParameters param, String userAgent, String conn) {

		// create channel map
		HashMap<String, Object> hcnl = new HashMap<String, Object>();
		hcnl.put("type", "app");
		hcnl.put("id", "12345");

		// create zone map
		HashMap<String, Object> hzne = new HashMap<String, Object>();
		hzne.put("id", param.adserverRequest.getZone());
		hzne.put("secret", param.adserverRequest.getSecret());

		// create response map
		HashMap<String, Object> hres = new HashMap<String, Object>();
		hres.put("type", "json");
		hres.put("version", 1);
		hres.put("template", "mraid");

		// create ad map
		HashMap<String, Object> had = new HashMap<String, Object>();
		had.put("type", "live"); // live
		had.put("format", param.adserverRequest.getAdtype());

		// create screen seize map
		HashMap<String, Object> hdsz = new HashMap<String, Object>();
		String orient = param.adserverRequest.getOrientation();
		hdsz.put("orientation", orient);
		// Wrapped in Float so Gson writes a decimal number, e.g. a width of 720 becomes 720.0.
		hdsz.put("width", new Float(param.adserverRequest.getScreenwidth()));
		hdsz.put("height", new Float(param.adserverRequest.getScreenheight()));

		// create location map
		HashMap<String, Object> hloc = new HashMap<String, Object>();
		hloc.put("lat", param.adserverRequest.getLatitude());
		hloc.put("long", param.adserverRequest.getLongitude());
		hloc.put("rad", param.adserverRequest.getRad());

		// create device map
		HashMap<String, Object> hdev = new HashMap<String, Object>();
		hdev.put("useragent", userAgent);
		hdev.put("model", param.adserverRequest.getDevicemodel());
		if (conn != null) {
			hdev.put("connection", conn);
		} else {
			hdev.put("connection", "Unknown connection type");
		}
		hdev.put("screen", hdsz);
		hdev.put("location", hloc);

		// create ids map
		HashMap<String, Object> hids = new HashMap<String, Object>();
		hids.put("aaid", param.adserverRequest.getAAID());
		if (param.adserverRequest.getIdx() != null)
			hids.put("idx", param.adserverRequest.getIdx());
		if (param.adserverRequest.getIdx2() != null)
			hids.put("idx2", param.adserverRequest.getIdx2());

		// create user map
		HashMap<String, Object> huse = new HashMap<String, Object>();
		huse.put("limit_ad_tracking", param.adserverRequest.getLimitAdTracking());
		if (param.adserverRequest.getGender() != null)
			huse.put("gender", param.adserverRequest.getGender());
		if (param.adserverRequest.getAge() != null)
			huse.put("age", param.adserverRequest.getAge());
		// hids is attached before the lines below add to it. The maps are held by reference, so
		// city, country, income and operator end up inside "ids" in the output.
		huse.put("ids", hids);
		if (param.adserverRequest.getCity() != null)
			hids.put("city", param.adserverRequest.getCity());
		if (param.adserverRequest.getCountry() != null)
			hids.put("country", param.adserverRequest.getCountry());
		if (param.adserverRequest.getIncome() != null)
			hids.put("income", param.adserverRequest.getIncome());
		if (param.adserverRequest.getCarrier() != null)
			hids.put("operator", param.adserverRequest.getCarrier());

		// create width map
		HashMap<String, Object> hwdth = new HashMap<String, Object>();
		hwdth.put("min", new Integer(param.adserverRequest.getMinwidth()));
		hwdth.put("max", new Integer(param.adserverRequest.getMaxwidth()));
		hwdth.put("optional", param.adserverRequest.getWidthoptional());

		// create height map
		HashMap<String, Object> hhght = new HashMap<String, Object>();
		hhght.put("min", new Integer(param.adserverRequest.getMinheight()));
		hhght.put("max", new Integer(param.adserverRequest.getMaxheight()));
		hhght.put("optional", param.adserverRequest.getHeighthoptional());

		// create adspace map
		HashMap<String, Object> hadsp = new HashMap<String, Object>();
		hadsp.put("align", param.adserverRequest.getAlign());
		hadsp.put("close", param.adserverRequest.getClose());
		hadsp.put("browser", param.adserverRequest.getBrowser());
		hadsp.put("width", hwdth);
		hadsp.put("height", hhght);

		// create custom tags
		HashMap<String, Object> hcustT = new HashMap<String, Object>();
		// Each custom value goes through UTF-8 bytes and back; an encoding error stores an empty
		// string for that key. The location fields are put afterwards, so they overwrite custom
		// keys with the same name, e.g. a custom "zip" is replaced by getZip().
		if (param.adserverRequest.getCustomParameters() != null) {
			Hashtable<String, String> hPm = param.adserverRequest.getCustomParameters();
			Enumeration<String> enumKey = hPm.keys();
			while (enumKey.hasMoreElements()) {
				String key = enumKey.nextElement();
				String value = "";
				try {
					value = hPm.get(key);
					value = new String(value.getBytes("UTF-8"), "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					value = "";
				}
				hcustT.put(key, value);
			}
		}
		if (param.adserverRequest.getCountry() != null)
			hcustT.put("country", param.adserverRequest.getCountry());
		if (param.adserverRequest.getCity() != null)
			hcustT.put("city", param.adserverRequest.getCity());
		if (param.adserverRequest.getArea() != null)
			hcustT.put("area", param.adserverRequest.getArea());
		if (param.adserverRequest.getRegion() != null)
			hcustT.put("region", param.adserverRequest.getRegion());
		if (param.adserverRequest.getZip() != null)
			hcustT.put("zip", param.adserverRequest.getZip());

		HashMap<String, Object> hcust = null;
		// "custom" is only sent when at least one tag exists, so an empty tags object never
		// appears.
		if (!hcustT.isEmpty()) {
			hcust = new HashMap<String, Object>();
			hcust.put("tags", hcustT);
		}

		// create versions map
		HashMap<String, Object> hver = new HashMap<String, Object>();
		hver.put("sdk", param.adserverRequest.getSDKVersion());
		hver.put("platform", "android");

		// create request hashmap
		HashMap<String, Object> hini = new HashMap<String, Object>();
		hini.put("channel", hcnl);
		hini.put("zone", hzne);
		hini.put("response", hres);
		hini.put("ad", had);
		hini.put("device", hdev);
		hini.put("user", huse);
		if (hcust != null)
			hini.put("custom", hcust);
		hini.put("adspace", hadsp);
		hini.put("versions", hver);

		// create gson object
		Gson gson = new Gson();

		// return gson json string
		String res = null;
		// If serialization throws, res stays null and the method returns "json=null".
		try {
			res = gson.toJson(hini);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return new String("json=" + res);
	}

	@Override
	public String getStatus() {
		return adserverResponse.getStatus();
	}

	@Override
	public Track getTrack() {
		return adserverResponse.getTrack();
	}

	/**
	 * True only when type equals "thirdparty" and network equals "AdMob". Both checks are
	 * case-sensitive, unlike the case-insensitive status check in checkAndProcessNOAD.
	 */
	@Override
	public boolean isAdMobResponse() {		
		return 	adserverResponse.getType().equals("thirdparty") ?
					adserverResponse.getNetwork().equals("AdMob") : false;
	}

	@Override
	public void parseJSONResponse(String jsonString) {
		Gson gson = new Gson();

		try {
			// The marker is raised as a JsonSyntaxException so that it ends in the same "noad"
			// handling as malformed JSON.
			if (jsonString.contains("MADSNOAD")) {
				throw new JsonSyntaxException("Invalid zone data or new zone, please wait 10 minutes: " + jsonString);
			}
			// Whatever Gson returns, including null, goes through checkAndProcessNOAD, which
			// replaces null with a "noad" response.
			adserverResponse = gson.fromJson(jsonString, MadsJSONResponseAdServer.class);
			checkAndProcessNOAD();
		} catch (JsonSyntaxException e) {
			Log.e("MRAID", "Zone ERROR: ", e);
			// Clearing the field forces a fresh "noad" object. That object has no pixel, so this
			// path only logs the warning.
			adserverResponse = null;
			checkAndProcessNOAD();
		}
	}

}

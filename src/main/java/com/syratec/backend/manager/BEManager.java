/*
 * Holds one lazily created instance that owns a pooled Apache HTTP client behind a Spring
 * RestTemplate. It offers retrying request methods plus number, string, SQL-formatting, hashing
 * and conference-event helpers. Each request method wraps the body in a JSON-typed entity, tries
 * up to the ConfManager retry count, and returns the response body or null. sendConferenceEvent
 * ties these together: it reads the dialog and domain tables, builds a path and a JSON body, and
 * sends them through restVccPut. The constructor reads ConfManager, so ConfManager.createSingleton
 * must run before the first instance() call, or it fails with a NullPointerException.
 */
package com.syratec.backend.manager;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.syratec.backend.db.exception.DBExceptionView;
import com.syratec.backend.db.tables.ConfigDomain;
import com.syratec.backend.db.tables.ConfigDomainTable;
import com.syratec.backend.db.tables.StateDialog;
import com.syratec.backend.db.tables.StateDialogTable;

import java.net.HttpURLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.apache.http.client.config.RequestConfig;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.log4j.Logger;
import org.json.JSONObject;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

public class BEManager {

	/**
	 * Volatile so the double-checked locking in instance() publishes a fully built object.
	 */
	private static volatile BEManager beManager = null;
	static Logger logger = Logger.getLogger(BEManager.class);

	/**
	 * Static and shared by every request; the constructor swaps in the pooled client below, so all
	 * traffic goes through that pool once instance() has run.
	 */
	private static HttpComponentsClientHttpRequestFactory requestFactory = new HttpComponentsClientHttpRequestFactory();
	private static RestTemplate restTemplate = new RestTemplate(requestFactory);

	private BEManager() {
		requestFactory.setReadTimeout(ConfManager.instance().getHTTPReadTimeout());
		requestFactory.setConnectTimeout(ConfManager.instance().getHTTPConnectionTimeout());
		// Client-wide defaults of 1000 ms for pool lease, connect and socket wait; with stale
		// checking off, pooled connections are reused without a check first.
		RequestConfig requestConfig = RequestConfig.custom()
										.setConnectionRequestTimeout(1000)
										.setConnectTimeout(1000)
										.setSocketTimeout(1000)
										.setStaleConnectionCheckEnabled(false)
										.build();
		// Allows up to 10000 connections in total and 10000 to a single route.
		PoolingHttpClientConnectionManager poolingHttpClientConnectionManager = new PoolingHttpClientConnectionManager();
		poolingHttpClientConnectionManager.setMaxTotal(10000);
		poolingHttpClientConnectionManager.setDefaultMaxPerRoute(10000);
		CloseableHttpClient httpClient = HttpClientBuilder.create()
									.setConnectionManager(poolingHttpClientConnectionManager)
									.setMaxConnPerRoute(10000)
									.setMaxConnTotal(10000)
									.setDefaultRequestConfig(requestConfig)
									.build();
		requestFactory.setHttpClient(httpClient);
	}

	public static BEManager instance() {
		if (beManager == null) {
			synchronized (BEManager.class) {
				if (beManager == null) {
					beManager = new BEManager();
				}
			}
		}
		return beManager;
	}

	/**
	 * Serializes requestEntity with Jackson (null means no body) and sends it with the given
	 * method. Only RestClientException causes a retry; RestTemplate raises it for I/O errors and,
	 * through its default error handler, for 4xx/5xx replies. Example: with maxRetry 3, two
	 * timeouts then a 200 return the third reply's body, while three failures return null. A retry
	 * count of 0 or less returns null without sending anything.
	 */
	public String sendRequest(HttpMethod method, String url, Object requestEntity) {

		if (logger.isInfoEnabled())
			logger.info("sendPUT URL: [" + method + "]" + url);

		// Measured once before the loop, so the logged time covers every attempt, not just the
		// last.
		long startTime = System.nanoTime();
		String requestBody = null;
		if (requestEntity != null) {
			requestBody = parseJson(requestEntity);
		}
		HttpHeaders headers = new HttpHeaders();
		headers.setContentType(MediaType.APPLICATION_JSON);
		org.springframework.http.HttpEntity<String> entity = new org.springframework.http.HttpEntity<>(requestBody,
				headers);

		ResponseEntity<String> response = null;

		for (int i = 0; i < ConfManager.instance().getHTTPMaxRetry(); i++) {
			try {
				response = restTemplate.exchange(url, method, entity, String.class);

				long endTime = System.nanoTime();
				if (logger.isInfoEnabled()) {
					logger.info("restPut response: {" + response.getStatusCode() + "}, restPut API took time in ms:"
							+ (endTime - startTime) / 1000000);
				}
				return response.getBody();
			} catch (RestClientException e) {
				logger.warn("restPut RestClientException :" + e.getMessage());
			}
		}

		long endTime = System.nanoTime();
		logger.warn("too many attempts, restPut API took time in ms:" + (endTime - startTime) / 1000000);
		return null;
	}

	/**
	 * Builds a fresh ObjectMapper per call; returns null for null input or when Jackson cannot
	 * serialize the object, and callers then send no body.
	 */
	public String parseJson(Object entity) {
		if (entity == null) {
			logger.debug("Cannot parse null json ");
			return null;
		}

		try {
			return new ObjectMapper().writeValueAsString(entity);
		} catch (JsonProcessingException e) {
			logger.warn("Could not parse Json for url [" + e.getMessage() + "] ");
			return null;
		}
	}

	/**
	 * Prepends '+' to a value that starts with a space, keeping the space (" 1555" becomes "+
	 * 1555"). It replaces a leading "%2b" or "%2B" ("%2B1555" becomes "+1555"); anything else is
	 * returned unchanged.
	 */
	public String convertPlus(String phoneNumber) {
		if (phoneNumber == null) {
			logger.debug("US phone number is null ");
			return null;
		}

		if (phoneNumber.startsWith(" ")) {
			phoneNumber = "+" + phoneNumber;
		} else if ((phoneNumber.startsWith("%2b")) || (phoneNumber.startsWith("%2B"))) {
			phoneNumber = "+" + phoneNumber.substring(3);
		}
		return phoneNumber;
	}

	/**
	 * Matches the whole string only: "%23" becomes "#", "%2a" or "%2A" becomes "*", and "%231" or
	 * "5" come back unchanged.
	 */
	public String convertDTMF(String dtmf) {
		if (logger.isDebugEnabled())
			logger.debug("Checking DTMF Conversion [" + dtmf + "] ");
		if (dtmf == null)
			return null;

		if (dtmf.equals("%23")) {
			logger.debug("Convert DTMF to [#] ");
			return "#";
		} else if ((dtmf.equals("%2a")) || (dtmf.equals("%2A"))) {
			logger.debug("Convert DTMF to [*] ");
			return "*";
		} else {
			if (logger.isDebugEnabled())
				logger.debug("There is no need to convert DTMF [" + dtmf + "] ");
			return dtmf;
		}
	}

	/**
	 * Uses requestEntity.toString() as the body rather than Jackson, which suits the JSONObject
	 * from sendConferenceEvent, whose toString is JSON text. A null requestEntity leaves the
	 * entity null, so neither body nor content-type header is sent. Every Exception, not just
	 * RestClientException, triggers a retry.
	 */
	public <T> T restPut(String dst, String restUrl, Object requestEntity, Class<T> responseType) {
		String url = dst + restUrl;

		if (logger.isInfoEnabled())
			logger.info("restPut URL: [PUT]" + url);

		long startTime = System.nanoTime();

		String requestBody = null;
		HttpHeaders headers = new HttpHeaders();
		headers.setContentType(MediaType.APPLICATION_JSON);
		org.springframework.http.HttpEntity<String> entity = null;

		if (requestEntity != null) {
			requestBody = requestEntity.toString();
			entity = new org.springframework.http.HttpEntity<>(requestBody, headers);
		}

		ResponseEntity<T> response = null;
		for (int i = 0; i < ConfManager.instance().getHTTPMaxRetry(); i++) {
			try {
				response = restTemplate.exchange(url, HttpMethod.PUT, entity, responseType);
				long endTime = System.nanoTime();
				if (logger.isInfoEnabled()) {
					logger.info("restPut response:" + response.getStatusCode() + ", restPut API took time in ms:"
							+ (endTime - startTime) / 1000000);
				}
				return response.getBody();
			} catch (Exception e) {
				logger.warn("restPut REST exception:" + e.getMessage());
			}
		}

		long endTime = System.nanoTime();
		logger.warn("restPut no more attempts, restPut API took time in ms:" + (endTime - startTime) / 1000000);
		return null;
	}

	/**
	 * Unlike restPut, serializes with Jackson and always sends the JSON content-type header, even
	 * when requestEntity is null and the body is empty.
	 */
	public <T> T restFrontendPut(String dst, String restUrl, Object requestEntity, Class<T> responseType) {
		String url = dst + restUrl;

		if (logger.isInfoEnabled())
			logger.info("restPut URL: [PUT]" + url);

		long startTime = System.nanoTime();

		String requestBody = parseJson(requestEntity);

		HttpHeaders headers = new HttpHeaders();
		headers.setContentType(MediaType.APPLICATION_JSON);
		org.springframework.http.HttpEntity<String> entity = new org.springframework.http.HttpEntity<>(requestBody,
				headers);

		ResponseEntity<T> response = null;
		for (int i = 0; i < ConfManager.instance().getHTTPMaxRetry(); i++) {
			try {
				response = restTemplate.exchange(url, HttpMethod.PUT, entity, responseType);
				long endTime = System.nanoTime();
				if (logger.isInfoEnabled()) {
					logger.info("restPut response:" + response.getStatusCode() + ", restPut API took time in ms:"
							+ (endTime - startTime) / 1000000);
				}
				return response.getBody();
			} catch (Exception e) {
				logger.warn("restPut REST exception:" + e.getMessage());
			}
		}

		long endTime = System.nanoTime();
		logger.warn("restPut no more attempts, restPut API took time in ms:" + (endTime - startTime) / 1000000);
		return null;
	}

	/**
	 * Prefixes restUrl with EnvManager.FRONTEND_URL, so callers pass only the path.
	 */
	public <T> T restFEPut(String restUrl, Object requestEntity, Class<T> responseType) {
		return restFrontendPut(EnvManager.FRONTEND_URL, restUrl, requestEntity, responseType);
	}

	/**
	 * Same as restPut; the VCC base URL comes from the caller.
	 */
	public <T> T restVccPut(String vccUrl, String restUrl, Object requestEntity, Class<T> responseType) {
		return restPut(vccUrl, restUrl, requestEntity, responseType);
	}

	/**
	 * Returns 0 for null, for an empty string, for any non-digit such as '-' or '+', and for more
	 * than 9 digits. The 9-digit cap (at most 999,999,999) keeps the parse inside int range.
	 */
	public int toInt(String number) {
		if (number == null || number.isEmpty())
			return 0;

		for (int i = 0; i < number.length(); i++) {
			if (!isDigit(number.charAt(i)))
				return 0;
		}

		if (number.length() > 9)
			return 0;

		return Integer.parseInt(number);
	}

	/**
	 * Unlike toInt there is no length cap: "-5" gives 0, but a digit string above Long.MAX_VALUE
	 * makes Long.parseLong throw NumberFormatException.
	 */
	public long toLong(String number) {
		if (number == null || number.isEmpty())
			return 0L;

		for (int i = 0; i < number.length(); i++) {
			if (!isDigit(number.charAt(i)))
				return 0L;
		}
		return Long.parseLong(number);
	}

	/**
	 * Wraps each element in brackets: {"a", "b"} gives "[a][b]", a null element gives "[null]",
	 * and a null or empty array gives "".
	 */
	public String stringArrayToString(String[] arr) {
		String result = "";
		if (arr == null)
			return result;

		for (int i = 0; i < arr.length; i++)
			result = result + "[" + arr[i] + "]";

		return result;
	}

	public boolean isDigit(char ch) {
		return (ch >= '0') && (ch <= '9');
	}

	/**
	 * True when the lowercased character falls between 'a' and 'z'.
	 */
	public boolean isLetter(char ch) {
		return (Character.toLowerCase(ch) >= 'a') && (Character.toLowerCase(ch) <= 'z');
	}

	/**
	 * Puts a backslash before each character from specialChars and keeps digits, letters, '-' and
	 * '_' as they are. Any other character makes the whole result "". Example: "a b" becomes a,
	 * backslash, space, b, while "é" returns "". A null input returns "".
	 */
	public String escape(String esc) {
		StringBuffer es = new StringBuffer();
		boolean isEscape = false;
		char ch = '\000';
		// No character appears twice in this set, so the inner loop adds at most one backslash per
		// input character.
		String specialChars = "~`!@#$%^&*()+=|\\{}[];:'\"?/ <>.,\n\t\r\000\b";

		if (esc == null) {
			return "";
		}
		if (logger.isDebugEnabled()) {
			logger.debug("The unescaped string is [" + esc + "] ");
		}

		for (int i = 0; i < esc.length(); i++) {
			ch = esc.charAt(i);
			for (int j = 0; j < specialChars.length(); j++) {
				if (ch == specialChars.charAt(j)) {
					es.append('\\');
					isEscape = true;
				}
			}

			// isEscape is true only for a character the loop above just escaped, so escaped
			// characters skip this check.
			if ((!isEscape) && (!isDigit(ch)) && (!isLetter(ch)) && (ch != '-') && (ch != '_')) {
				logger.warn("The character [" + ch + "] is not allowed ");
				return "";
			}

			es.append(esc.charAt(i));
			// Reset for the next character; without it, every later character would pass the
			// check.
			isEscape = false;
		}

		if (logger.isDebugEnabled()) {
			logger.debug("The escaped string is [" + es.toString() + "] ");
		}

		return es.toString();
	}

	/**
	 * Replaces each '?' in order with the next parameter quoted by quoteSqlLiteral. Example: "a=?
	 * and b=?" with {"x"} gives "a='x' and b=?". Extra parameters are ignored, and a null params
	 * array leaves the query unchanged.
	 */
	public String sqlParamsFormat(String query, Object[] params) {
		String formattedQuery = "";
		int j = 0;
		int size = params == null ? 0 : params.length;

		if (query == null) {
			logger.debug("The query is empty in mysql parameters format ");
			return null;
		}

		for (int i = 0; i < query.length(); i++) {
			// Once the parameters run out, j equals size and the remaining '?' characters are
			// copied as they are.
			if ((query.charAt(i) == '?') && (j < size)) {
				formattedQuery = formattedQuery + quoteSqlLiteral(params[j++]);
			} else {
				formattedQuery = formattedQuery + query.charAt(i);
			}

		}

		return formattedQuery;
	}

	/**
	 * Doubles backslashes and single quotes, then wraps the text in quotes: O'Brien becomes
	 * 'O''Brien'. A null value becomes 'null' through String.valueOf.
	 */
	private String quoteSqlLiteral(Object value) {
		String text = String.valueOf(value);
		return "'" + text.replace("\\", "\\\\").replace("'", "''") + "'";
	}

	/**
	 * A random UUID in its standard 36-character form.
	 */
	public String randomString() {
		return UUID.randomUUID().toString();
	}

	/**
	 * Inclusive range: for min 1 and max 6, nextInt(6) gives 0..5, so the result is 1..6.
	 * Random.nextInt throws IllegalArgumentException when max is below min, because max - min + 1
	 * is then not positive.
	 */
	public int randInt(int min, int max) {
		Random rand = new Random();

		int randomNum = rand.nextInt(max - min + 1) + min;

		return randomNum;
	}

	/**
	 * Returns the lowercase 32-hex-digit MD5 of "username:domain:password". It returns null when
	 * any argument is null or when the runtime has no MD5 provider.
	 */
	public String calcHa1(Object username, Object domain, Object password) {
		if ((username == null) || (password == null) || (domain == null)) {
			logger.warn("Cannot calculate ha1 because the username, password or domain are null ");
			return null;
		}

		String ha1Str = username + ":" + domain + ":" + password;
		String ha1 = null;

		if (logger.isDebugEnabled())
			logger.debug("Calculating MD5 string for user:" + username + ":" + domain);

		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			// getBytes() uses the platform default charset, so non-ASCII input can hash
			// differently on another JVM setup.
			byte[] array = md.digest(ha1Str.getBytes());
			StringBuffer sb = new StringBuffer();

			for (int i = 0; i < array.length; i++) {
				// The mask and OR turn each byte into 0x100..0x1FF, so toHexString always gives
				// three digits; substring(1, 3) keeps the last two, preserving a leading zero:
				// byte 0x0A becomes "10a", then "0a".
				sb.append(Integer.toHexString(array[i] & 0xFF | 0x100).substring(1, 3));
			}

			ha1 = sb.toString();
		} catch (NoSuchAlgorithmException e) {
		}

		return ha1;
	}

	/**
	 * Sends a conference-status event as a PUT to the VCC. The path carries the event fields, and
	 * the same fields go as a JSON body. The PUT's result is discarded, so a failed send is only
	 * logged by restPut.
	 */
	public void sendConferenceEvent(String event, String confId, String uuid, String eventId, String api, String vccUrl)
			throws DBExceptionView {
		if (logger.isDebugEnabled()) {
			logger.debug("sendConferenceEvent: event [" + event + "] conferenceId [" + confId + "] eventId [" + eventId
					+ "] vccUrl [" + vccUrl + "]");
		}

		Map<String, Object> map = new HashMap<String, Object>();
		StateDialog dialog = StateDialogTable.getInstance().get(uuid);
		// A missing dialog, or one without a call id, is reported as call "0" rather than skipped.
		if (dialog == null || dialog.getCallId() == null || dialog.getCallId().isEmpty())
		{
			map.put("callId", "0");
		}
		else
		{
			map.put("callId", dialog.getCallId());
		}

		map.put("eventId", eventId);
		map.put("confId", confId);
		map.put("userId", "0");
		map.put("name", event);
		map.put("api", api);
		map.put("status", "answered");
		map.put("httpResponseMessage", "conference status");
		map.put("httpResponseCode", HttpURLConnection.HTTP_OK);
		map.put("httpResponse", "OK");

		// Example: eventId e1, callId 0, confId c1, api mute and event joined give
		// "/event/e1/user/0/call/0/conference/c1/mute/name/joined/status/answered".
		String restUrl = "/event/" + map.get("eventId") + "/user/" + map.get("userId") + "/call/" + map.get("callId")
				+ "/conference/" + map.get("confId") + "/" + map.get("api") + "/name/" + map.get("name") + "/status/"
				+ map.get("status");
		
		// With no caller-supplied URL, the VCC is resolved from the domain that owns the
		// conference. Only in this case is vccUrl also added to the JSON body.
		if (vccUrl == null || vccUrl.isEmpty()) {
		ConfigDomain domain = ConfigDomainTable.instance().getByConferenceUid(map.get("confId").toString());
		vccUrl = EnvManager.getInstance().getVccUrl(domain);
		map.put("vccUrl", vccUrl);
		}

		// If no URL can be resolved, the event is silently not sent.
		if (vccUrl != null && !vccUrl.isEmpty()) {
			if (logger.isDebugEnabled())
				logger.debug("SENDING the Event:" + restUrl);

			// restPut sends obj.toString(), so this JSON text is the request body.
			JSONObject obj = new JSONObject(map);
			logger.debug("json to string:" + obj.toString());
			BEManager.instance().restVccPut(vccUrl, restUrl, obj, String.class);
		}
	}
}

/*
 * Holds the backend's shared constants and one lazily created instance that does two jobs: it
 * turns SIP response codes into dial result names and it reads a domain's Vcc URL. The constants
 * are REST path segments, event and command names, extension and interface values, and local
 * frontend URLs. The first call to getInstance builds the instance under a lock, and its
 * constructor fills a static code table that getResultString only reads from then on. getVccUrl
 * works only on the ConfigDomain it is given and keeps no state. Every constant is a compile-time
 * constant, so Java copies its value into each caller at compile time, and a change here only
 * reaches callers once they are recompiled.
 */
package com.syratec.backend.manager;

import com.syratec.backend.db.tables.ConfigDomain;

import java.util.HashMap;

/**
 * The constants can be read without an instance, but getResultString and getVccUrl are instance
 * methods, so callers reach them through getInstance. The private constructor keeps code outside
 * this class from creating a second instance.
 */
public class EnvManager {
	/**
	 * Every API_ path in this class starts with a slash and has no trailing one. A new path should
	 * keep that shape so that paths built from these strings stay consistent.
	 */
	public static final String API_DIALPLAN = "/dialplan";
	public static final String API_DIRECTORY = "/directory";
	public static final String API_CONFIGURATION = "/configuration";

	/**
	 * Paths in this group mix snake_case and camelCase, for example /buildVersion next to /add_db.
	 * They are literal strings and nothing here normalizes them, so the exact spelling and case
	 * count.
	 */
	public static final String API_STATE_REGISTRATION_MODIFY = "/modify_registration";
	public static final String API_STATE_FAILED_REGISTRATION_ADD = "/add_failed_registration";
	public static final String API_STATE_FAILED_REGISTRATION_DELETE = "/delete_failed_registration";
	public static final String API_STATE_DB_ADD = "/add_db";
	public static final String API_STATE_BUILD_VERSION = "/buildVersion";
	public static final String API_STATE_VERSION = "/version";
	public static final String API_STATE_HEARTBEAT = "/heartbeat";
	public static final String API_STATE_DIALOG_EARLY_ADD = "/add_sip_early_dialog";
	public static final String API_STATE_DIALOG_ADD = "/add_sip_dialog";
	public static final String API_STATE_DIALOG_UPDATE = "/update_sip_dialog";
	public static final String API_STATE_DIALOG_DELETE = "/delete_sip_dialog";
	public static final String API_STATE_RECOVERY_ADD = "/add_recovery";
	public static final String API_STATE_RECOVERY_DELETE = "/delete_recovery";
	public static final String API_STATE_RECOVERY_GET = "/get_recovery";
	public static final String API_STATE_RECOVERY_UPDATE = "/update_recovery";
	public static final String API_STATE_CONF_MEMBER_ADD = "/add_conference_member";
	public static final String API_STATE_CONF_MEMBER_DELETE = "/delete_conference_member";
	public static final String API_STATE_CONF_UPDATE = "/update_conference";

	/**
	 * Version values are kept as strings, not numbers. Compared as text, "11.0" sorts before "2",
	 * so any ordering of versions has to parse them first.
	 */
	public static final String NVOIP_PREFIX_VERSION = "11.0";
	/**
	 * This is a plain int, and as a compile-time constant it is inlined into every caller that
	 * reads it.
	 */
	public static final int EVENT_THREAD_POOL_SIZE = 700;

	public static final String NVOIP_VERSION = "2";
	public static final String NVOIP_VERSION_DATE = "Thu Aug  1 14:14:40 MSK 2019";
	public static final String API_EVENT = "/event";
	/**
	 * Unlike the API_ paths, this has no leading slash but does have a trailing one. It therefore
	 * joins onto a base that ends in a slash, such as FRONTEND_URL, without a doubled or missing
	 * separator.
	 */
	public static final String FE_CALL = "call/";

	/**
	 * Event names in this group are upper-case and each value equals the constant's suffix.
	 * DETECTED_SPEECH here is a different string from the lower-case "detected-speech" value
	 * further down, so the two must not be swapped.
	 */
	public static final String FS_EVENT_DETECTED_SPEECH = "DETECTED_SPEECH";
	public static final String FS_EVENT_DETECTED_TONE = "DETECTED_TONE";
	public static final String FS_EVENT_DETECTED_SILENCE = "DETECTED_SILENCE";
	public static final String FS_EVENT_DTMF = "DTMF";
	public static final String FS_EVENT_INIT = "INIT";
	public static final String FS_EVENT_CHANNEL_CREATE = "CHANNEL_CREATE";
	public static final String FS_EVENT_CHANNEL_PROGRESS = "CHANNEL_PROGRESS";
	public static final String FS_EVENT_CHANNEL_PROGRESS_MEDIA = "CHANNEL_PROGRESS_MEDIA";
	public static final String FS_EVENT_CHANNEL_BRIDGE = "CHANNEL_BRIDGE";
	public static final String FS_EVENT_CHANNEL_UNBRIDGE = "CHANNEL_UNBRIDGE";
	public static final String FS_EVENT_CHANNEL_ANSWER = "CHANNEL_ANSWER";
	public static final String FS_EVENT_CHANNEL_HOLD = "CHANNEL_HOLD";
	public static final String FS_EVENT_CHANNEL_UNHOLD = "CHANNEL_UNHOLD";
	public static final String FS_EVENT_CHANNEL_HANGUP = "CHANNEL_HANGUP";
	public static final String FS_EVENT_CHANNEL_MAINTENANCE = "CHANNEL_MAINTENANCE";
	
	public static final String FS_EVENT_AI_STOP = "AI_STOP";
	public static final String FS_EVENT_AI_START = "AI_START";

	public static final String FS_EVENT_PLAYBACK_START = "PLAYBACK_START";
	public static final String FS_EVENT_PLAYBACK_STOP = "PLAYBACK_STOP";
	public static final String FS_EVENT_PLAYBACK_FAIL = "PLAYBACK_FAIL";
	public static final String FS_EVENT_TTS_ERROR = "TTS_ERROR";
	public static final String FS_EVENT_TTS_BREAK = "TTS_BREAK";
	public static final String FS_EVENT_TTS_SUCCESS = "TTS_SUCCESS";
	public static final String FS_EVENT_RECORD_DATA = "RECORD_DATA";
	public static final String FS_EVENT_RECORD_STOP = "RECORD_STOP";
	public static final String FS_EVENT_RECORD_DONE = "RECORD_DONE";
	public static final String FS_EVENT_RECORD_FAIL = "RECORD_FAIL";
	/**
	 * These two values, "START_MONITOR" and "STOP_MONITOR", are distinct from the camelCase
	 * command "stopMonitor" below, even though the constant names look alike.
	 */
	public static final String FS_EVENT_START_MONITOR = "START_MONITOR";
	public static final String FS_EVENT_STOP_MONITOR = "STOP_MONITOR";

	/**
	 * Command names use camelCase, whereas the event names above use upper-case with underscores.
	 * Each value is written out as a literal, so a typo here would only show at run time.
	 */
	public static final String FS_EVENT_API_CONNECT = "connect";
	public static final String FS_EVENT_API_PLAYTTS = "playTTS";
	public static final String FS_EVENT_API_STOPPLAYTTS = "stopPlayTTS";
	public static final String FS_EVENT_API_PLAY = "play";
	public static final String FS_EVENT_API_PAUSEPLAY = "pausePlay";
	public static final String FS_EVENT_API_RESUMEPLAY = "resumePlay";
	public static final String FS_EVENT_API_STOPPLAY = "stopPlay";
	public static final String FS_EVENT_API_PLAYTONE = "playTone";
	public static final String FS_EVENT_API_STOPPLAYTONE = "stopPlayTone";
	public static final String FS_EVENT_API_RECORD = "record";
	public static final String FS_EVENT_API_STOPRECORD = "stopRecord";
	public static final String FS_EVENT_API_DIAL_AMD = "dialAmd";
	public static final String FS_EVENT_API_DIAL = "dial";
	public static final String FS_EVENT_API_CREATE_CONF = "createConference";
	public static final String FS_EVENT_API_HOLD = "hold";
	public static final String FS_EVENT_API_UNHOLD = "unhold";
	public static final String FS_EVENT_API_BRIDGE = "bridge";
	public static final String FS_EVENT_API_BREAKBRIDGE = "breakBridge";
	public static final String FS_EVENT_API_MONITOR = "monitor";
	/**
	 * FS_EVENT_API_STOP_MONITOR ("stopMonitor") and FS_EVENT_STOP_MONITOR ("STOP_MONITOR") differ
	 * only in case and underscores. Check which of the two a caller needs.
	 */
	public static final String FS_EVENT_API_STOP_MONITOR = "stopMonitor";

	/**
	 * These speech-type values are lower-case and hyphenated, unlike both the event names and the
	 * command names above.
	 */
	public static final String FS_EVENT_DATA_SPEECH_TYPE_BEGIN_SPEAKING = "begin-speaking";
	public static final String FS_EVENT_DATA_SPEECH_TYPE_DETECTED_SPEECH = "detected-speech";
	public static final String FS_EVENT_DATA_SPEECH_TYPE_CLOSED = "closed";
	
    /**
     * EXT_MRCP, "777", has exactly EXTENSION_LENGTH (3) characters. If either value changes, the
     * other should stay consistent with it.
     */
    public static final int EXTENSION_LENGTH = 3;
    public static final String EXT_MRCP = "777";
    /**
     * The trailing slash lets a target be appended directly after this prefix with no separator.
     */
    public static final String SIP_INTERFACE = "sofia/sipinterface/";
    /**
     * FRONTEND_URL is this value with "frontend/rs/svc/" appended, but the two are separate
     * literals. A change of host or port must be made in both. Both point at the loopback address,
     * so they reach only a service on the same host.
     */
    public static final String FRONTEND_DEFAULT_URL = "http://127.0.0.1:8080/";
    public static final String FRONTEND_URL = "http://127.0.0.1:8080/frontend/rs/svc/";

	/**
	 * The field is volatile so that double-checked locking in getInstance is correct. Without it,
	 * another thread could see a non-null reference before the constructor's writes, including the
	 * filled code table, became visible to it.
	 */
	private static volatile EnvManager envManager = null;
	/**
	 * The table is a plain HashMap, filled once inside the constructor and only read afterwards.
	 * The key type is Object, so a String key such as "404" would still compile but would never
	 * match the Integer keys stored here.
	 */
	private static final HashMap<Object,String> DefaultSipErrorCodes = new HashMap<Object,String>();
	/* Maps SIP response codes 300-699 to dial result names */
	static private boolean initErrorCodes() {
		// Called only from the constructor, which ignores the boolean result. Because put
		// overwrites, running it again would leave the same contents. It stores 399 entries: every
		// code from 300 to 699 except 415. The whole 3xx block maps to OPERATOR_INTERCEPT.
		DefaultSipErrorCodes.put(300,"OPERATOR_INTERCEPT");
		DefaultSipErrorCodes.put(301,"OPERATOR_INTERCEPT");
		DefaultSipErrorCodes.put(302,"OPERATOR_INTERCEPT");
		DefaultSipErrorCodes.put(303,"OPERATOR_INTERCEPT");
		DefaultSipErrorCodes.put(304,"OPERATOR_INTERCEPT");
		DefaultSipErrorCodes.put(305,"OPERATOR_INTERCEPT");
		DefaultSipErrorCodes.put(306,"OPERATOR_INTERCEPT");
		DefaultSipErrorCodes.put(307,"OPERATOR_INTERCEPT");
		DefaultSipErrorCodes.put(308,"OPERATOR_INTERCEPT");
		DefaultSipErrorCodes.put(309,"OPERATOR_INTERCEPT");
		DefaultSipErrorCodes.put(310,"OPERATOR_INTERCEPT");
		DefaultSipErrorCodes.put(311,"OPERATOR_INTERCEPT");
		DefaultSipErrorCodes.put(312,"OPERATOR_INTERCEPT");
		DefaultSipErrorCodes.put(313,"OPERATOR_INTERCEPT");
		DefaultSipErrorCodes.put(314,"OPERATOR_INTERCEPT");
		DefaultSipErrorCodes.put(315,"OPERATOR_INTERCEPT");
		DefaultSipErrorCodes.put(316,"OPERATOR_INTERCEPT");
		DefaultSipErrorCodes.put(317,"OPERATOR_INTERCEPT");
		DefaultSipErrorCodes.put(318,"OPERATOR_INTERCEPT");
		DefaultSipErrorCodes.put(319,"OPERATOR_INTERCEPT");
		DefaultSipErrorCodes.put(320,"OPERATOR_INTERCEPT");
		DefaultSipErrorCodes.put(321,"OPERATOR_INTERCEPT");
		DefaultSipErrorCodes.put(322,"OPERATOR_INTERCEPT");
		DefaultSipErrorCodes.put(323,"OPERATOR_INTERCEPT");
		DefaultSipErrorCodes.put(324,"OPERATOR_INTERCEPT");
		DefaultSipErrorCodes.put(325,"OPERATOR_INTERCEPT");
		DefaultSipErrorCodes.put(326,"OPERATOR_INTERCEPT");
		DefaultSipErrorCodes.put(327,"OPERATOR_INTERCEPT");
		DefaultSipErrorCodes.put(328,"OPERATOR_INTERCEPT");
		DefaultSipErrorCodes.put(329,"OPERATOR_INTERCEPT");
		DefaultSipErrorCodes.put(330,"OPERATOR_INTERCEPT");
		DefaultSipErrorCodes.put(331,"OPERATOR_INTERCEPT");
		DefaultSipErrorCodes.put(332,"OPERATOR_INTERCEPT");
		DefaultSipErrorCodes.put(333,"OPERATOR_INTERCEPT");
		DefaultSipErrorCodes.put(334,"OPERATOR_INTERCEPT");
		DefaultSipErrorCodes.put(335,"OPERATOR_INTERCEPT");
		DefaultSipErrorCodes.put(336,"OPERATOR_INTERCEPT");
		DefaultSipErrorCodes.put(337,"OPERATOR_INTERCEPT");
		DefaultSipErrorCodes.put(338,"OPERATOR_INTERCEPT");
		DefaultSipErrorCodes.put(339,"OPERATOR_INTERCEPT");
		DefaultSipErrorCodes.put(340,"OPERATOR_INTERCEPT");
		DefaultSipErrorCodes.put(341,"OPERATOR_INTERCEPT");
		DefaultSipErrorCodes.put(342,"OPERATOR_INTERCEPT");
		DefaultSipErrorCodes.put(343,"OPERATOR_INTERCEPT");
		DefaultSipErrorCodes.put(344,"OPERATOR_INTERCEPT");
		DefaultSipErrorCodes.put(345,"OPERATOR_INTERCEPT");
		DefaultSipErrorCodes.put(346,"OPERATOR_INTERCEPT");
		DefaultSipErrorCodes.put(347,"OPERATOR_INTERCEPT");
		DefaultSipErrorCodes.put(348,"OPERATOR_INTERCEPT");
		DefaultSipErrorCodes.put(349,"OPERATOR_INTERCEPT");
		DefaultSipErrorCodes.put(350,"OPERATOR_INTERCEPT");
		DefaultSipErrorCodes.put(351,"OPERATOR_INTERCEPT");
		DefaultSipErrorCodes.put(352,"OPERATOR_INTERCEPT");
		DefaultSipErrorCodes.put(353,"OPERATOR_INTERCEPT");
		DefaultSipErrorCodes.put(354,"OPERATOR_INTERCEPT");
		DefaultSipErrorCodes.put(355,"OPERATOR_INTERCEPT");
		DefaultSipErrorCodes.put(356,"OPERATOR_INTERCEPT");
		DefaultSipErrorCodes.put(357,"OPERATOR_INTERCEPT");
		DefaultSipErrorCodes.put(358,"OPERATOR_INTERCEPT");
		DefaultSipErrorCodes.put(359,"OPERATOR_INTERCEPT");
		DefaultSipErrorCodes.put(360,"OPERATOR_INTERCEPT");
		DefaultSipErrorCodes.put(361,"OPERATOR_INTERCEPT");
		DefaultSipErrorCodes.put(362,"OPERATOR_INTERCEPT");
		DefaultSipErrorCodes.put(363,"OPERATOR_INTERCEPT");
		DefaultSipErrorCodes.put(364,"OPERATOR_INTERCEPT");
		DefaultSipErrorCodes.put(365,"OPERATOR_INTERCEPT");
		DefaultSipErrorCodes.put(366,"OPERATOR_INTERCEPT");
		DefaultSipErrorCodes.put(367,"OPERATOR_INTERCEPT");
		DefaultSipErrorCodes.put(368,"OPERATOR_INTERCEPT");
		DefaultSipErrorCodes.put(369,"OPERATOR_INTERCEPT");
		DefaultSipErrorCodes.put(370,"OPERATOR_INTERCEPT");
		DefaultSipErrorCodes.put(371,"OPERATOR_INTERCEPT");
		DefaultSipErrorCodes.put(372,"OPERATOR_INTERCEPT");
		DefaultSipErrorCodes.put(373,"OPERATOR_INTERCEPT");
		DefaultSipErrorCodes.put(374,"OPERATOR_INTERCEPT");
		DefaultSipErrorCodes.put(375,"OPERATOR_INTERCEPT");
		DefaultSipErrorCodes.put(376,"OPERATOR_INTERCEPT");
		DefaultSipErrorCodes.put(377,"OPERATOR_INTERCEPT");
		DefaultSipErrorCodes.put(378,"OPERATOR_INTERCEPT");
		DefaultSipErrorCodes.put(379,"OPERATOR_INTERCEPT");
		DefaultSipErrorCodes.put(380,"OPERATOR_INTERCEPT");
		DefaultSipErrorCodes.put(381,"OPERATOR_INTERCEPT");
		DefaultSipErrorCodes.put(382,"OPERATOR_INTERCEPT");
		DefaultSipErrorCodes.put(383,"OPERATOR_INTERCEPT");
		DefaultSipErrorCodes.put(384,"OPERATOR_INTERCEPT");
		DefaultSipErrorCodes.put(385,"OPERATOR_INTERCEPT");
		DefaultSipErrorCodes.put(386,"OPERATOR_INTERCEPT");
		DefaultSipErrorCodes.put(387,"OPERATOR_INTERCEPT");
		DefaultSipErrorCodes.put(388,"OPERATOR_INTERCEPT");
		DefaultSipErrorCodes.put(389,"OPERATOR_INTERCEPT");
		DefaultSipErrorCodes.put(390,"OPERATOR_INTERCEPT");
		DefaultSipErrorCodes.put(391,"OPERATOR_INTERCEPT");
		DefaultSipErrorCodes.put(392,"OPERATOR_INTERCEPT");
		DefaultSipErrorCodes.put(393,"OPERATOR_INTERCEPT");
		DefaultSipErrorCodes.put(394,"OPERATOR_INTERCEPT");
		DefaultSipErrorCodes.put(395,"OPERATOR_INTERCEPT");
		DefaultSipErrorCodes.put(396,"OPERATOR_INTERCEPT");
		DefaultSipErrorCodes.put(397,"OPERATOR_INTERCEPT");
		DefaultSipErrorCodes.put(398,"OPERATOR_INTERCEPT");
		DefaultSipErrorCodes.put(399,"OPERATOR_INTERCEPT");
		// Within 4xx the default is DIAL_ERROR, with these exceptions: 402-404 and 483-485 map to
		// OPERATOR_INTERCEPT; 406, 410 and 488 map to RESOURCE_UNAVAILABLE; 480 and 486 map to
		// BUSY.
		DefaultSipErrorCodes.put(400,"DIAL_ERROR");
		DefaultSipErrorCodes.put(401,"DIAL_ERROR");
		DefaultSipErrorCodes.put(402,"OPERATOR_INTERCEPT");
		DefaultSipErrorCodes.put(403,"OPERATOR_INTERCEPT");
		DefaultSipErrorCodes.put(404,"OPERATOR_INTERCEPT");
		DefaultSipErrorCodes.put(405,"DIAL_ERROR");
		DefaultSipErrorCodes.put(406,"RESOURCE_UNAVAILABLE");
		DefaultSipErrorCodes.put(407,"DIAL_ERROR");
		DefaultSipErrorCodes.put(408,"DIAL_ERROR");
		DefaultSipErrorCodes.put(409,"DIAL_ERROR");
		DefaultSipErrorCodes.put(410,"RESOURCE_UNAVAILABLE");
		DefaultSipErrorCodes.put(411,"DIAL_ERROR");
		DefaultSipErrorCodes.put(412,"DIAL_ERROR");
		DefaultSipErrorCodes.put(413,"DIAL_ERROR");
		DefaultSipErrorCodes.put(414,"DIAL_ERROR");
		// No entry is stored for 415, so getResultString(415) returns null, just as it does for a
		// code outside 300-699.
		DefaultSipErrorCodes.put(416,"DIAL_ERROR");
		DefaultSipErrorCodes.put(417,"DIAL_ERROR");
		DefaultSipErrorCodes.put(418,"DIAL_ERROR");
		DefaultSipErrorCodes.put(419,"DIAL_ERROR");
		DefaultSipErrorCodes.put(420,"DIAL_ERROR");
		DefaultSipErrorCodes.put(421,"DIAL_ERROR");
		DefaultSipErrorCodes.put(422,"DIAL_ERROR");
		DefaultSipErrorCodes.put(423,"DIAL_ERROR");
		DefaultSipErrorCodes.put(424,"DIAL_ERROR");
		DefaultSipErrorCodes.put(425,"DIAL_ERROR");
		DefaultSipErrorCodes.put(426,"DIAL_ERROR");
		DefaultSipErrorCodes.put(427,"DIAL_ERROR");
		DefaultSipErrorCodes.put(428,"DIAL_ERROR");
		DefaultSipErrorCodes.put(429,"DIAL_ERROR");
		DefaultSipErrorCodes.put(430,"DIAL_ERROR");
		DefaultSipErrorCodes.put(431,"DIAL_ERROR");
		DefaultSipErrorCodes.put(432,"DIAL_ERROR");
		DefaultSipErrorCodes.put(433,"DIAL_ERROR");
		DefaultSipErrorCodes.put(434,"DIAL_ERROR");
		DefaultSipErrorCodes.put(435,"DIAL_ERROR");
		DefaultSipErrorCodes.put(436,"DIAL_ERROR");
		DefaultSipErrorCodes.put(437,"DIAL_ERROR");
		DefaultSipErrorCodes.put(438,"DIAL_ERROR");
		DefaultSipErrorCodes.put(439,"DIAL_ERROR");
		DefaultSipErrorCodes.put(440,"DIAL_ERROR");
		DefaultSipErrorCodes.put(441,"DIAL_ERROR");
		DefaultSipErrorCodes.put(442,"DIAL_ERROR");
		DefaultSipErrorCodes.put(443,"DIAL_ERROR");
		DefaultSipErrorCodes.put(444,"DIAL_ERROR");
		DefaultSipErrorCodes.put(445,"DIAL_ERROR");
		DefaultSipErrorCodes.put(446,"DIAL_ERROR");
		DefaultSipErrorCodes.put(447,"DIAL_ERROR");
		DefaultSipErrorCodes.put(448,"DIAL_ERROR");
		DefaultSipErrorCodes.put(449,"DIAL_ERROR");
		DefaultSipErrorCodes.put(450,"DIAL_ERROR");
		DefaultSipErrorCodes.put(451,"DIAL_ERROR");
		DefaultSipErrorCodes.put(452,"DIAL_ERROR");
		DefaultSipErrorCodes.put(453,"DIAL_ERROR");
		DefaultSipErrorCodes.put(454,"DIAL_ERROR");
		DefaultSipErrorCodes.put(455,"DIAL_ERROR");
		DefaultSipErrorCodes.put(456,"DIAL_ERROR");
		DefaultSipErrorCodes.put(457,"DIAL_ERROR");
		DefaultSipErrorCodes.put(458,"DIAL_ERROR");
		DefaultSipErrorCodes.put(459,"DIAL_ERROR");
		DefaultSipErrorCodes.put(460,"DIAL_ERROR");
		DefaultSipErrorCodes.put(461,"DIAL_ERROR");
		DefaultSipErrorCodes.put(462,"DIAL_ERROR");
		DefaultSipErrorCodes.put(463,"DIAL_ERROR");
		DefaultSipErrorCodes.put(464,"DIAL_ERROR");
		DefaultSipErrorCodes.put(465,"DIAL_ERROR");
		DefaultSipErrorCodes.put(466,"DIAL_ERROR");
		DefaultSipErrorCodes.put(467,"DIAL_ERROR");
		DefaultSipErrorCodes.put(468,"DIAL_ERROR");
		DefaultSipErrorCodes.put(469,"DIAL_ERROR");
		DefaultSipErrorCodes.put(470,"DIAL_ERROR");
		DefaultSipErrorCodes.put(471,"DIAL_ERROR");
		DefaultSipErrorCodes.put(472,"DIAL_ERROR");
		DefaultSipErrorCodes.put(473,"DIAL_ERROR");
		DefaultSipErrorCodes.put(474,"DIAL_ERROR");
		DefaultSipErrorCodes.put(475,"DIAL_ERROR");
		DefaultSipErrorCodes.put(476,"DIAL_ERROR");
		DefaultSipErrorCodes.put(477,"DIAL_ERROR");
		DefaultSipErrorCodes.put(478,"DIAL_ERROR");
		DefaultSipErrorCodes.put(479,"DIAL_ERROR");
		// For example, getResultString(480) boxes 480 to an Integer, finds this entry and returns
		// "BUSY"; 486 gives the same result.
		DefaultSipErrorCodes.put(480,"BUSY");
		DefaultSipErrorCodes.put(481,"DIAL_ERROR");
		DefaultSipErrorCodes.put(482,"DIAL_ERROR");
		DefaultSipErrorCodes.put(483,"OPERATOR_INTERCEPT");
		DefaultSipErrorCodes.put(484,"OPERATOR_INTERCEPT");
		DefaultSipErrorCodes.put(485,"OPERATOR_INTERCEPT");
		DefaultSipErrorCodes.put(486,"BUSY");
		DefaultSipErrorCodes.put(487,"DIAL_ERROR");
		DefaultSipErrorCodes.put(488,"RESOURCE_UNAVAILABLE");
		DefaultSipErrorCodes.put(489,"DIAL_ERROR");
		DefaultSipErrorCodes.put(490,"DIAL_ERROR");
		DefaultSipErrorCodes.put(491,"DIAL_ERROR");
		DefaultSipErrorCodes.put(492,"DIAL_ERROR");
		DefaultSipErrorCodes.put(493,"DIAL_ERROR");
		DefaultSipErrorCodes.put(494,"DIAL_ERROR");
		DefaultSipErrorCodes.put(495,"DIAL_ERROR");
		DefaultSipErrorCodes.put(496,"DIAL_ERROR");
		DefaultSipErrorCodes.put(497,"DIAL_ERROR");
		DefaultSipErrorCodes.put(498,"DIAL_ERROR");
		DefaultSipErrorCodes.put(499,"DIAL_ERROR");
		// Within 5xx the default is DIAL_ERROR, except 502 (OPERATOR_INTERCEPT), 503
		// (UNKNOWN_ERROR) and 504 (HARDWARE_TIMEOUT).
		DefaultSipErrorCodes.put(500,"DIAL_ERROR");
		DefaultSipErrorCodes.put(501,"DIAL_ERROR");
		DefaultSipErrorCodes.put(502,"OPERATOR_INTERCEPT");
		DefaultSipErrorCodes.put(503,"UNKNOWN_ERROR");
		DefaultSipErrorCodes.put(504,"HARDWARE_TIMEOUT");
		DefaultSipErrorCodes.put(505,"DIAL_ERROR");
		DefaultSipErrorCodes.put(506,"DIAL_ERROR");
		DefaultSipErrorCodes.put(507,"DIAL_ERROR");
		DefaultSipErrorCodes.put(508,"DIAL_ERROR");
		DefaultSipErrorCodes.put(509,"DIAL_ERROR");
		DefaultSipErrorCodes.put(510,"DIAL_ERROR");
		DefaultSipErrorCodes.put(511,"DIAL_ERROR");
		DefaultSipErrorCodes.put(512,"DIAL_ERROR");
		DefaultSipErrorCodes.put(513,"DIAL_ERROR");
		DefaultSipErrorCodes.put(514,"DIAL_ERROR");
		DefaultSipErrorCodes.put(515,"DIAL_ERROR");
		DefaultSipErrorCodes.put(516,"DIAL_ERROR");
		DefaultSipErrorCodes.put(517,"DIAL_ERROR");
		DefaultSipErrorCodes.put(518,"DIAL_ERROR");
		DefaultSipErrorCodes.put(519,"DIAL_ERROR");
		DefaultSipErrorCodes.put(520,"DIAL_ERROR");
		DefaultSipErrorCodes.put(521,"DIAL_ERROR");
		DefaultSipErrorCodes.put(522,"DIAL_ERROR");
		DefaultSipErrorCodes.put(523,"DIAL_ERROR");
		DefaultSipErrorCodes.put(524,"DIAL_ERROR");
		DefaultSipErrorCodes.put(525,"DIAL_ERROR");
		DefaultSipErrorCodes.put(526,"DIAL_ERROR");
		DefaultSipErrorCodes.put(527,"DIAL_ERROR");
		DefaultSipErrorCodes.put(528,"DIAL_ERROR");
		DefaultSipErrorCodes.put(529,"DIAL_ERROR");
		DefaultSipErrorCodes.put(530,"DIAL_ERROR");
		DefaultSipErrorCodes.put(531,"DIAL_ERROR");
		DefaultSipErrorCodes.put(532,"DIAL_ERROR");
		DefaultSipErrorCodes.put(533,"DIAL_ERROR");
		DefaultSipErrorCodes.put(534,"DIAL_ERROR");
		DefaultSipErrorCodes.put(535,"DIAL_ERROR");
		DefaultSipErrorCodes.put(536,"DIAL_ERROR");
		DefaultSipErrorCodes.put(537,"DIAL_ERROR");
		DefaultSipErrorCodes.put(538,"DIAL_ERROR");
		DefaultSipErrorCodes.put(539,"DIAL_ERROR");
		DefaultSipErrorCodes.put(540,"DIAL_ERROR");
		DefaultSipErrorCodes.put(541,"DIAL_ERROR");
		DefaultSipErrorCodes.put(542,"DIAL_ERROR");
		DefaultSipErrorCodes.put(543,"DIAL_ERROR");
		DefaultSipErrorCodes.put(544,"DIAL_ERROR");
		DefaultSipErrorCodes.put(545,"DIAL_ERROR");
		DefaultSipErrorCodes.put(546,"DIAL_ERROR");
		DefaultSipErrorCodes.put(547,"DIAL_ERROR");
		DefaultSipErrorCodes.put(548,"DIAL_ERROR");
		DefaultSipErrorCodes.put(549,"DIAL_ERROR");
		DefaultSipErrorCodes.put(550,"DIAL_ERROR");
		DefaultSipErrorCodes.put(551,"DIAL_ERROR");
		DefaultSipErrorCodes.put(552,"DIAL_ERROR");
		DefaultSipErrorCodes.put(553,"DIAL_ERROR");
		DefaultSipErrorCodes.put(554,"DIAL_ERROR");
		DefaultSipErrorCodes.put(555,"DIAL_ERROR");
		DefaultSipErrorCodes.put(556,"DIAL_ERROR");
		DefaultSipErrorCodes.put(557,"DIAL_ERROR");
		DefaultSipErrorCodes.put(558,"DIAL_ERROR");
		DefaultSipErrorCodes.put(559,"DIAL_ERROR");
		DefaultSipErrorCodes.put(560,"DIAL_ERROR");
		DefaultSipErrorCodes.put(561,"DIAL_ERROR");
		DefaultSipErrorCodes.put(562,"DIAL_ERROR");
		DefaultSipErrorCodes.put(563,"DIAL_ERROR");
		DefaultSipErrorCodes.put(564,"DIAL_ERROR");
		DefaultSipErrorCodes.put(565,"DIAL_ERROR");
		DefaultSipErrorCodes.put(566,"DIAL_ERROR");
		DefaultSipErrorCodes.put(567,"DIAL_ERROR");
		DefaultSipErrorCodes.put(568,"DIAL_ERROR");
		DefaultSipErrorCodes.put(569,"DIAL_ERROR");
		DefaultSipErrorCodes.put(570,"DIAL_ERROR");
		DefaultSipErrorCodes.put(571,"DIAL_ERROR");
		DefaultSipErrorCodes.put(572,"DIAL_ERROR");
		DefaultSipErrorCodes.put(573,"DIAL_ERROR");
		DefaultSipErrorCodes.put(574,"DIAL_ERROR");
		DefaultSipErrorCodes.put(575,"DIAL_ERROR");
		DefaultSipErrorCodes.put(576,"DIAL_ERROR");
		DefaultSipErrorCodes.put(577,"DIAL_ERROR");
		DefaultSipErrorCodes.put(578,"DIAL_ERROR");
		DefaultSipErrorCodes.put(579,"DIAL_ERROR");
		DefaultSipErrorCodes.put(580,"DIAL_ERROR");
		DefaultSipErrorCodes.put(581,"DIAL_ERROR");
		DefaultSipErrorCodes.put(582,"DIAL_ERROR");
		DefaultSipErrorCodes.put(583,"DIAL_ERROR");
		DefaultSipErrorCodes.put(584,"DIAL_ERROR");
		DefaultSipErrorCodes.put(585,"DIAL_ERROR");
		DefaultSipErrorCodes.put(586,"DIAL_ERROR");
		DefaultSipErrorCodes.put(587,"DIAL_ERROR");
		DefaultSipErrorCodes.put(588,"DIAL_ERROR");
		DefaultSipErrorCodes.put(589,"DIAL_ERROR");
		DefaultSipErrorCodes.put(590,"DIAL_ERROR");
		DefaultSipErrorCodes.put(591,"DIAL_ERROR");
		DefaultSipErrorCodes.put(592,"DIAL_ERROR");
		DefaultSipErrorCodes.put(593,"DIAL_ERROR");
		DefaultSipErrorCodes.put(594,"DIAL_ERROR");
		DefaultSipErrorCodes.put(595,"DIAL_ERROR");
		DefaultSipErrorCodes.put(596,"DIAL_ERROR");
		DefaultSipErrorCodes.put(597,"DIAL_ERROR");
		DefaultSipErrorCodes.put(598,"DIAL_ERROR");
		DefaultSipErrorCodes.put(599,"DIAL_ERROR");
		// Within 6xx the default is DIAL_ERROR, except 600 and 603 (BUSY) and 604
		// (OPERATOR_INTERCEPT).
		DefaultSipErrorCodes.put(600,"BUSY");
		DefaultSipErrorCodes.put(601,"DIAL_ERROR");
		DefaultSipErrorCodes.put(602,"DIAL_ERROR");
		DefaultSipErrorCodes.put(603,"BUSY");
		DefaultSipErrorCodes.put(604,"OPERATOR_INTERCEPT");
		DefaultSipErrorCodes.put(605,"DIAL_ERROR");
		DefaultSipErrorCodes.put(606,"DIAL_ERROR");
		DefaultSipErrorCodes.put(607,"DIAL_ERROR");
		DefaultSipErrorCodes.put(608,"DIAL_ERROR");
		DefaultSipErrorCodes.put(609,"DIAL_ERROR");
		DefaultSipErrorCodes.put(610,"DIAL_ERROR");
		DefaultSipErrorCodes.put(611,"DIAL_ERROR");
		DefaultSipErrorCodes.put(612,"DIAL_ERROR");
		DefaultSipErrorCodes.put(613,"DIAL_ERROR");
		DefaultSipErrorCodes.put(614,"DIAL_ERROR");
		DefaultSipErrorCodes.put(615,"DIAL_ERROR");
		DefaultSipErrorCodes.put(616,"DIAL_ERROR");
		DefaultSipErrorCodes.put(617,"DIAL_ERROR");
		DefaultSipErrorCodes.put(618,"DIAL_ERROR");
		DefaultSipErrorCodes.put(619,"DIAL_ERROR");
		DefaultSipErrorCodes.put(620,"DIAL_ERROR");
		DefaultSipErrorCodes.put(621,"DIAL_ERROR");
		DefaultSipErrorCodes.put(622,"DIAL_ERROR");
		DefaultSipErrorCodes.put(623,"DIAL_ERROR");
		DefaultSipErrorCodes.put(624,"DIAL_ERROR");
		DefaultSipErrorCodes.put(625,"DIAL_ERROR");
		DefaultSipErrorCodes.put(626,"DIAL_ERROR");
		DefaultSipErrorCodes.put(627,"DIAL_ERROR");
		DefaultSipErrorCodes.put(628,"DIAL_ERROR");
		DefaultSipErrorCodes.put(629,"DIAL_ERROR");
		DefaultSipErrorCodes.put(630,"DIAL_ERROR");
		DefaultSipErrorCodes.put(631,"DIAL_ERROR");
		DefaultSipErrorCodes.put(632,"DIAL_ERROR");
		DefaultSipErrorCodes.put(633,"DIAL_ERROR");
		DefaultSipErrorCodes.put(634,"DIAL_ERROR");
		DefaultSipErrorCodes.put(635,"DIAL_ERROR");
		DefaultSipErrorCodes.put(636,"DIAL_ERROR");
		DefaultSipErrorCodes.put(637,"DIAL_ERROR");
		DefaultSipErrorCodes.put(638,"DIAL_ERROR");
		DefaultSipErrorCodes.put(639,"DIAL_ERROR");
		DefaultSipErrorCodes.put(640,"DIAL_ERROR");
		DefaultSipErrorCodes.put(641,"DIAL_ERROR");
		DefaultSipErrorCodes.put(642,"DIAL_ERROR");
		DefaultSipErrorCodes.put(643,"DIAL_ERROR");
		DefaultSipErrorCodes.put(644,"DIAL_ERROR");
		DefaultSipErrorCodes.put(645,"DIAL_ERROR");
		DefaultSipErrorCodes.put(646,"DIAL_ERROR");
		DefaultSipErrorCodes.put(647,"DIAL_ERROR");
		DefaultSipErrorCodes.put(648,"DIAL_ERROR");
		DefaultSipErrorCodes.put(649,"DIAL_ERROR");
		DefaultSipErrorCodes.put(650,"DIAL_ERROR");
		DefaultSipErrorCodes.put(651,"DIAL_ERROR");
		DefaultSipErrorCodes.put(652,"DIAL_ERROR");
		DefaultSipErrorCodes.put(653,"DIAL_ERROR");
		DefaultSipErrorCodes.put(654,"DIAL_ERROR");
		DefaultSipErrorCodes.put(655,"DIAL_ERROR");
		DefaultSipErrorCodes.put(656,"DIAL_ERROR");
		DefaultSipErrorCodes.put(657,"DIAL_ERROR");
		DefaultSipErrorCodes.put(658,"DIAL_ERROR");
		DefaultSipErrorCodes.put(659,"DIAL_ERROR");
		DefaultSipErrorCodes.put(660,"DIAL_ERROR");
		DefaultSipErrorCodes.put(661,"DIAL_ERROR");
		DefaultSipErrorCodes.put(662,"DIAL_ERROR");
		DefaultSipErrorCodes.put(663,"DIAL_ERROR");
		DefaultSipErrorCodes.put(664,"DIAL_ERROR");
		DefaultSipErrorCodes.put(665,"DIAL_ERROR");
		DefaultSipErrorCodes.put(666,"DIAL_ERROR");
		DefaultSipErrorCodes.put(667,"DIAL_ERROR");
		DefaultSipErrorCodes.put(668,"DIAL_ERROR");
		DefaultSipErrorCodes.put(669,"DIAL_ERROR");
		DefaultSipErrorCodes.put(670,"DIAL_ERROR");
		DefaultSipErrorCodes.put(671,"DIAL_ERROR");
		DefaultSipErrorCodes.put(672,"DIAL_ERROR");
		DefaultSipErrorCodes.put(673,"DIAL_ERROR");
		DefaultSipErrorCodes.put(674,"DIAL_ERROR");
		DefaultSipErrorCodes.put(675,"DIAL_ERROR");
		DefaultSipErrorCodes.put(676,"DIAL_ERROR");
		DefaultSipErrorCodes.put(677,"DIAL_ERROR");
		DefaultSipErrorCodes.put(678,"DIAL_ERROR");
		DefaultSipErrorCodes.put(679,"DIAL_ERROR");
		DefaultSipErrorCodes.put(680,"DIAL_ERROR");
		DefaultSipErrorCodes.put(681,"DIAL_ERROR");
		DefaultSipErrorCodes.put(682,"DIAL_ERROR");
		DefaultSipErrorCodes.put(683,"DIAL_ERROR");
		DefaultSipErrorCodes.put(684,"DIAL_ERROR");
		DefaultSipErrorCodes.put(685,"DIAL_ERROR");
		DefaultSipErrorCodes.put(686,"DIAL_ERROR");
		DefaultSipErrorCodes.put(687,"DIAL_ERROR");
		DefaultSipErrorCodes.put(688,"DIAL_ERROR");
		DefaultSipErrorCodes.put(689,"DIAL_ERROR");
		DefaultSipErrorCodes.put(690,"DIAL_ERROR");
		DefaultSipErrorCodes.put(691,"DIAL_ERROR");
		DefaultSipErrorCodes.put(692,"DIAL_ERROR");
		DefaultSipErrorCodes.put(693,"DIAL_ERROR");
		DefaultSipErrorCodes.put(694,"DIAL_ERROR");
		DefaultSipErrorCodes.put(695,"DIAL_ERROR");
		DefaultSipErrorCodes.put(696,"DIAL_ERROR");
		DefaultSipErrorCodes.put(697,"DIAL_ERROR");
		DefaultSipErrorCodes.put(698,"DIAL_ERROR");
		DefaultSipErrorCodes.put(699,"DIAL_ERROR");
		// This always returns true; the value carries no success or failure information.
		return true;
	}

	/**
	 * This is a single map lookup with no fallback. It returns null for any code without an entry,
	 * for example 200, 180, 415 or 700, so callers must handle null. Although it is an instance
	 * method, it reads the static table, which is filled once getInstance has built the instance.
	 */
	public String getResultString(int errorCode) {
		// The int is boxed to an Integer, which matches how the keys were stored. Changing the
		// parameter to long would box it to a Long, and every lookup would then miss.
		return  DefaultSipErrorCodes.get(errorCode);
	}

	/**
	 * getInstance is the only caller of this constructor, and its lock and second null check make
	 * the constructor run at most once, so the table is filled once.
	 */
	private EnvManager() {
		initErrorCodes();
		}

	/**
	 * The first null check skips the lock on every call after creation. The second check, inside
	 * the lock, handles two threads that both saw null: the first thread builds the instance, and
	 * the second finds it already set and builds nothing.
	 */
	public static EnvManager getInstance() {
		if(envManager==null) {
			synchronized (EnvManager.class) {
				if(envManager==null) {
					// The volatile write happens only after the constructor has returned. Any
					// thread that later reads a non-null envManager therefore also sees the fully
					// filled code table.
					envManager = new EnvManager();
				}
			}
		}
		// After the first call, this returns the same instance every time.
		return envManager;
	}

	/**
	 * This never returns null. It returns the domain's Vcc URL, or "" when the domain is null or
	 * the URL is null, empty or exactly "0". For example, a URL of "0" gives "", while any other
	 * non-empty text is returned unchanged.
	 */
	public String getVccUrl(ConfigDomain domain) {
		String result = null;
		if(domain!=null) {
			// contentEquals("0") matches only the single character 0, so values such as " 0" or
			// "00" are returned as they are. The order of the tests matters: the null check comes
			// first so that isEmpty and contentEquals are never called on null.
			if(domain.getVccUrl() != null && !domain.getVccUrl().isEmpty() && !domain.getVccUrl().contentEquals("0")) {
				result = domain.getVccUrl();
			}
		}
		// Every case that did not set result falls back to "". This lets callers test isEmpty()
		// without also checking for null.
		if(result == null) {
			result = "";
		}
		return result;
	}
}

/*
 * Defines the scheme, authority, path and parameter names of the app's deep links, plus Uri values
 * built from them once when the class loads. It also holds static helpers that build or read such
 * links. The builders start from SCHEME, add an authority and path, and carry data in query
 * parameters; newCheckInAddUri switches to one JSON parameter when the definition has a template.
 * The parsing helpers split on '#' or '&' and return null for empty or malformed input.
 * isAppScheme and applySchemeIfRelative treat scheme-less links as belonging to this app.
 */
package com.tellalio.android.argus.deeplink;

import android.content.ContentResolver;
import android.net.Uri;
import android.text.TextUtils;

import com.tellalio.android.argus.api.model.ActivityDefinition;
import com.tellalio.android.argus.api.model.TemplateDefinition;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.ObjectMapperProvider;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * This is a class of util functions related to the deep links. 
 */
public final class DeepLinkUtils {

	private final static String LOG_TAG = "DeepLinkUtils";

	/**
	 * Both compatibility schemes are accepted by isAppScheme alongside SCHEME, but nothing in this
	 * class builds links with them.
	 */
	public static final String SCHEME_COMPATIBILITY = "com.tellalio.iphone.argus";
	public static final String SCHEME_ANDROID_COMPATIBILITY = "com.tellalio.android.argus";

    public static final String SCHEME_HTTP = "http";
	public static final String SCHEME_HTTPS = "https";

	/**
	 * newWebUri strips this prefix from the decoded url before storing it; for example
	 * "/web?url=page" becomes "page".
	 */
	private static final String PART_URL_IN_WEB = "/web?url=";

	public static final String FILE_SCHEME = ContentResolver.SCHEME_FILE;
    public static final String SCHEME_ANDROID_HEARTRATE_FREE = "si.modula.android.instantheartrate";
    public static final String SCHEME_ANDROID_HEARTRATE_PAID = "com.tellalio.instantheartrate.full";

    public static final String SCHEME_ANDROID_CALORIEMAMA = "com.tellalio.android.caloriesbuddy";

	/**
	 * Every builder and prebuilt Uri below uses this scheme, and isAppScheme compares incoming
	 * schemes to it ignoring case.
	 */
	public static final String SCHEME = SCHEME_ANDROID_HEARTRATE_PAID;

	public static final String OPEN_URL_SCHEME_HTTPS = "openurl";

	public static final String AUTHORITY_CHECK_INS = "checkins";

    public static final String AUTHORITY_CLOSE = "";
	public static final String AUTHORITY_CHALLENGE = "challenge";
    public static final String AUTHORITY_GROUP = "group";
    public static final String AUTHORITY_AGAMATRIX = "agamatrix";
    public static final String AUTHORITY_WELLNESS_CHAT = "wellnessChat";
    public static final String AUTHORITY_FRIENDS = "friends";
    public static final String AUTHORITY_WEB = "web";
    public static final String AUTHORITY_DISCOVER = "discover";
    public static final String AUTHORITY_SIGNOUT = "signout";
    public static final String AUTHORITY_ADD_FOOD = "add_food";
    public static final String AUTHORITY_ASSET = "asset";
    public static final String AUTHORITY_DEVICES = "devices";
    public static final String AUTHORITY_TOKEN = "token";
    public static final String AUTHORITY_NEWS_FEED = "newsfeed";
    public static final String AUTHORITY_GROUPS = "groups";
    public static final String AUTHORITY_SHOW_LAUNCHER_OR_SIGN_IN = "open-launcher-signin";
    /**
     * This value contains slashes, so URI_AZAMATRIX_SETUP parses it into authority "devices" and
     * path "/bluetooth-bgm-jazz2/pair".
     */
    public static final String AUTHORITY_AZAMATRIX = "devices/bluetooth-bgm-jazz2/pair";
    public static final String AUTHORITY_MEALPLANS = "mealPlans";
    public static final String AUTHORITY_LIFECOIN = "lifeCoin";
    public static final String AUTHORITY_STARTERKIT_PROMOTION = "starterKit";
    public static final String AUTHORITY_PREMIUM = "premium";
    public static final String AUTHORITY_SECUREWEB = "secureweb";
    public static final String AUTHORITY_WATER = "water";
    public static final String AUTHORITY_CALORIES = "calories";
	public static final String AUTHORITY_INSIGHTS = "insights";
	public static final String AUTHORITY_ASSET_PURCHASE = "purchase";
    public static final String AUTHORITY_MY_ACTIVITY = "myactivity";


    public static final String AUTHORITY_SHARE = "share";
    public static final String AUTHORITY_NOTIFICATIONS = "notifications";
    public static final String AUTHORITY_EMAIL_FRIEND_REQUEST = "emailfriendrequest";
    public static final String AUTHORITY_ACCEPT_FRIEND_REQUEST = "friendRequest";

    public static final String PATH_SETUP = "setup";
    public static final String PATH_DASHBOARD = "dashboard";

    public static final String AUTHORITY_CHECK_IN = "checkin";
    public static final String PATH_ADD = "add";
    public static final String PARAM_TYPE_KEY = "type";
    public static final String PARAM_SUBTYPE_KEY = "subtype";
    public static final String PARAM_JSON_KEY = "json";
    public static final String PARAM_USER_ID_KEY = "userid";
    public static final String PARAM_CODE_KEY = "code";
    public static final String PARAM_TAGS_KEY = "tags";
    public static final String PARAM_URL = "url";
    public static final String PARAM_ADD_WAY_KEY = "addway";
    public static final String PATH_RECORDER = "recorder";
    public static final String PATH_RECORDER_PAUSE = "recorder/pause";
    public static final String PATH_RECORDER_RESUME = "recorder/resume";
    public static final String PATH_RECORDER_STOP = "recorder/stop";
    public static final String PATH_FIND = "find";

    public static final String PARAM_ADD_WAY_VALUE_RECORD = "record";
    public static final String PARAM_ADD_WAY_VALUE_LOG = "log";
	public static final String PARAM_HOLIDAY_PROMO = "holidayPromo";

    /**
     * Each prebuilt link is SCHEME, "://", an authority and an optional path; for example
     * URI_RECORDER_PAUSE has authority "checkins" and path "/recorder/pause".
     */
    public static final Uri URI_MY_ACTIVITY = Uri.parse(
            SCHEME + "://"+ AUTHORITY_MY_ACTIVITY);

    public static final Uri URI_NOTIFICATIONS =
            Uri.parse(SCHEME + "://" + AUTHORITY_NOTIFICATIONS);

    public static final Uri URI_NEWS_FEED =
            Uri.parse(SCHEME + "://" + AUTHORITY_NEWS_FEED);

    public static final Uri URI_DISCOVER =
            Uri.parse(SCHEME + "://" + AUTHORITY_DISCOVER);

    public static final Uri URI_EMAIL_FRIEND_REQUEST =
            Uri.parse(SCHEME + "://" + AUTHORITY_EMAIL_FRIEND_REQUEST);

    public static final Uri URI_SIGN_OUT =
        Uri.parse(SCHEME + "://" + AUTHORITY_SIGNOUT);

    public static final Uri URI_DEVICES =
        Uri.parse(SCHEME + "://" + AUTHORITY_DEVICES);

    public static final Uri URI_CALORIES_SETUP =
        Uri.parse(SCHEME + "://" + AUTHORITY_CALORIES+"/"+ PATH_SETUP);

    public static final Uri URI_RECORDER =
            Uri.parse(SCHEME + "://" + AUTHORITY_CHECK_INS + "/" + PATH_RECORDER);

    public static final Uri URI_RECORDER_PAUSE =
            Uri.parse(SCHEME + "://" + AUTHORITY_CHECK_INS + "/" + PATH_RECORDER_PAUSE);

    public static final Uri URI_RECORDER_RESUME =
            Uri.parse(SCHEME + "://" + AUTHORITY_CHECK_INS + "/" + PATH_RECORDER_RESUME);

    public static final Uri URI_RECORDER_STOP =
            Uri.parse(SCHEME + "://" + AUTHORITY_CHECK_INS + "/" + PATH_RECORDER_STOP);

    public static final Uri URI_ASSETS =
            Uri.parse(SCHEME + "://" + AUTHORITY_ASSET);

	public static final Uri WATER_URI = Uri.parse(SCHEME + "://" + AUTHORITY_WATER);

    public static final Uri URI_CALORIES_DASHBOARD =
            Uri.parse(SCHEME + "://" + AUTHORITY_CALORIES+"/"+ PATH_DASHBOARD);
    public static final Uri URI_PROMOTION_SETUP =
            Uri.parse(SCHEME + "://" + AUTHORITY_STARTERKIT_PROMOTION+"/"+ PARAM_HOLIDAY_PROMO);
    /**
     * This is a format string, not a Uri; getAddFoodUri fills its %s with the meal id.
     */
    public static final String URI_ADD_FOOD =
            SCHEME + "://" + AUTHORITY_ADD_FOOD + "/" + "?meal=%s";
    /**
     * TRIAL, REFERRAL and SETTINGS are compile-time constant strings, so their values are inlined
     * here even though they are declared further down.
     */
    public static final Uri URI_PRIMIUM_TRIAL = Uri.parse(
            SCHEME + "://" + DeepLinkUtils.AUTHORITY_PREMIUM + "/" + DeepLinkUtils.TRIAL);
    public static final Uri URI_PROMO_CODE = Uri.parse(
            SCHEME + "://" + DeepLinkUtils.SETTINGS + "/" + DeepLinkUtils.REFERRAL);

    public static final Uri URI_AZAMATRIX_SETUP = Uri.parse(
            SCHEME + "://" + AUTHORITY_AZAMATRIX);
    public static final String TRIAL = "trial";
    public static final String REFERRAL = "referral";
    public static final String SETTINGS = "settings";
    public static final String BLUETOOTH_BGM_JAZZ = "bluetooth-bgm-jazz2";
    public static final String BLUETOOTH_PAIR = "pair";
    public static final String COACH_CHAT = "coachChat";


    /**
     * Builds a web deep link carrying the given url as a query parameter.
     */
	public static Uri newWebUri(String url) {
		Uri.Builder builder = new Uri.Builder();
		builder.scheme(SCHEME);
		builder.authority(AUTHORITY_WEB);
		// The url is decoded first so an encoded prefix is also recognised; appendQueryParameter
		// encodes it again, so the whole url travels as one parameter value.
		url = Uri.decode(url);
		if (url.startsWith(PART_URL_IN_WEB)){
			// replace removes every occurrence of the prefix, not only the leading one.
			url = url.replace(PART_URL_IN_WEB, "");
		}
		builder.appendQueryParameter(PARAM_URL, url);
		return builder.build();
	}

    /**
     * Generates the check in add uri, with a json parameter
     * when the activity definition has a template.
     */
    public static Uri newCheckInAddUri(ActivityDefinition activityDefinition) {
        // The result stays null if anything below throws, including a null activityDefinition or a
        // failed JSON write, so callers get null instead of an exception.
        Uri uri = null;
        try {
            Uri.Builder builder = new Uri.Builder();
            builder.scheme(SCHEME);
            builder.authority(AUTHORITY_CHECK_INS);
            builder.appendPath(PATH_ADD);
            TemplateDefinition definition = activityDefinition.getTemplate();
            if (definition == null) {
                String type = activityDefinition.getType();
                String subType = activityDefinition.getSubtype();
                builder.appendQueryParameter(PARAM_TYPE_KEY, type);
                if (subType != null) {
                    builder.appendQueryParameter(PARAM_SUBTYPE_KEY, subType);
                }
            } else {
                String type = activityDefinition.getType();
                String subType = activityDefinition.getSubtype();
                // With a template, type, subtype and the template's value go into one JSON object.
                // That object is written with the shared mapper and sent as the single json
                // parameter, so readers of this link must parse json rather than type and subtype.
                ObjectNode jsonContent = new ObjectNode(JsonNodeFactory.instance);
                jsonContent.put(PARAM_TYPE_KEY, type);
                if (subType != null) {
                    jsonContent.put(PARAM_SUBTYPE_KEY, subType);
                }

                jsonContent.put("value",definition.getValue());

                String jsonString = ObjectMapperProvider.getSharedJsonInstance().writeValueAsString(jsonContent);

                builder.appendQueryParameter(PARAM_JSON_KEY, jsonString);
            }
            uri = builder.build();
        } catch (Throwable th) {
            Log.e(LOG_TAG, "Could not create uri for deep link!", th);
        }
        return uri;
    }


	/**
	 * @return the part of "sub type" or "type" from "type#subtype". Or null if
	 *         there is any error regarding the format.
	 */
	public static String getTypeSubTypeString(String typeSubType) {
		if (TextUtils.isEmpty(typeSubType)) {
			return null;
		}
		// split drops trailing empty strings. So "run#" gives one part and returns null,
		// "run#outdoor" gives "outdoor", and "a#b#c" gives the last part, "c".
		String[] parts = typeSubType.split("#");
		if (parts.length < 2) {
			return null;
		}
		return parts[parts.length - 1];
	}

	/**
	 * @param value
	 *            the value before '='
	 * @return the part after '='. Or null if there is any error.
	 */
	public static String getPrefixFromPart(String value, String part) {
		if (TextUtils.isEmpty(part)) {
			return null;
		}
		// The result is the first '&'-separated piece that starts with value, with value removed;
		// for example value "code=" and part "type=a&code=42" gives "42". replace removes every
		// occurrence of value in that piece, and if no piece matches the result stays null.
		String[] parts = part.split("&");
		String result = null;
		for (String oneOfParts : parts) {
			if (oneOfParts.startsWith(value)) {
				result = oneOfParts.replace(value, "");
				break;
			}
		}
		return result;
	}

	/**
	 * This is for the add meal menu.
	 */
	public static Uri getAddFoodUri(String id) {
		return Uri.parse(String.format(URI_ADD_FOOD, id));
	}

    /**
     * Check if the uri is for this app.
     */
    public static boolean isAppScheme(Uri uri) {
        if (uri == null) {
            return false;
        }
        // A relative Uri has no scheme, so any scheme-less link counts as the app's own.
        if (uri.isRelative()) {
            return true;
        }
        String scheme = uri.getScheme();
        // Only SCHEME is compared ignoring case; the two compatibility schemes must match exactly.
        return SCHEME.equalsIgnoreCase(scheme)|| SCHEME_COMPATIBILITY.equals(scheme)
                || SCHEME_ANDROID_COMPATIBILITY.equals(scheme);
    }

    /**
     * Adds the app scheme if the uri is relative.
     */
    public static Uri applySchemeIfRelative(Uri actionUri) {
        Uri resultUri = actionUri;
        // Only scheme-less uris are rewritten; an absolute one is returned as the same object.
        if (actionUri.isRelative()) {
            String uriString = actionUri.toString();
            if (uriString.startsWith("//")) {
                resultUri =  Uri.parse(SCHEME+":"+uriString);
            } else  if (uriString.startsWith("/")) {
                resultUri =  Uri.parse(SCHEME+":/"+uriString);
            } else {
                resultUri = Uri.parse(SCHEME+"://"+uriString);
            }
        }
        return resultUri;
    }
}

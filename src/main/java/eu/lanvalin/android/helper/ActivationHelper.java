/*
 * Static accessors over one private SharedPreferences store named ACTIVATE_PREFS, fetched through
 * the parent's getSharedPreferencesByKey. Each getter reads one key with a fixed default, either
 * false, null or an empty string. Each setter writes one key and calls apply(), which updates the
 * in-memory values at once and writes to disk in the background. isActivated combines the code and
 * in-app purchase flags. deactivate wipes the store but keeps a purchase, while clear removes
 * everything.
 */
package eu.lanvalin.android.helper;

import android.content.Context;
import android.content.SharedPreferences;

public final class ActivationHelper extends SharedPreferenceHelper {
	public static final String ACTIVATE_PREFS = "activate_preferences";
	private static final String ACTIVATED_BY_CODE_KEY = "activated_by_code";
	private static final String ACTIVATED_BY_IN_APP_PURCHASE_KEY = "activated_by_in_app_purchase";
	public static final String IS_DEMO_KEY = "isDemo";
	public static final String LOGO_KEY = "logo";
	public static final String FIRSTNAME_KEY = "firstname";
	public static final String LASTNAME_KEY = "lastname";
	public static final String PERSON_JSON = "personJson";
	public static final String CODE_KEY = "code";
	public static final String CUSTOMERNAME_KEY = "customername";

    private static final String IS_FULLVERSION = "is_fullversion";

    /**
     * Returns false when the key was never written.
     */
    public static final boolean isActivatedByCode(Context context) {
		SharedPreferences prefs =  getSharedPreferences(context);
		boolean result = prefs.getBoolean(ACTIVATED_BY_CODE_KEY,false);
		return result;
	}
	
	public static final void setActivatedByCode(Context context,boolean result) {
		SharedPreferences prefs = getSharedPreferences(context);
		SharedPreferences.Editor e = prefs.edit();
		e.putBoolean(ACTIVATED_BY_CODE_KEY,result);
		e.apply();
	}
	
	public static final boolean isActivatedByInAppPurchase(Context context) {
		SharedPreferences prefs = getSharedPreferences(context);
		boolean result = prefs.getBoolean(ACTIVATED_BY_IN_APP_PURCHASE_KEY,false);
		return result;
	}
	
	public static final void setActivatedByInAppPurchase(Context context,boolean result) {
		SharedPreferences prefs = getSharedPreferences(context);
		prefs.edit().putBoolean(ACTIVATED_BY_IN_APP_PURCHASE_KEY, result).apply();
	}

    public static final void setFullversion(Context context,boolean result) {
        SharedPreferences prefs = getSharedPreferences(context);
        prefs.edit().putBoolean(IS_FULLVERSION, result).apply();
    }

    public static final boolean isFullversion(Context context) {
        SharedPreferences prefs = getSharedPreferences(context);
        boolean result = prefs.getBoolean(IS_FULLVERSION,false);
        return result;
    }
	
	/**
	 * True when either the code flag or the in-app purchase flag is set; the full-version and demo
	 * flags play no part here.
	 */
	public static final boolean isActivated(Context context) {
		boolean isActivatedByCode = isActivatedByCode(context);
		boolean isActivatedByInAppPurchase = isActivatedByInAppPurchase(context);
		boolean result = isActivatedByCode || isActivatedByInAppPurchase;
		return result;
	}
	
	public static final void deactivate(final Context context) {
		// Read before the clear, because the clear erases this flag too.
		boolean isActivatedByInAppPurchase = ActivationHelper.isActivatedByInAppPurchase(context);
		SharedPreferences prefs =  getSharedPreferences(context);
		prefs.edit().clear().apply();
		// Only a true flag is written back; false is already the default after clearing. Both
		// edits go through apply() on the same store, so the restore lands after the clear.
		if(isActivatedByInAppPurchase) {
			ActivationHelper.setActivatedByInAppPurchase(context, isActivatedByInAppPurchase);
		}
	}

	public static final boolean isDemo(Context context) {
		SharedPreferences prefs =  getSharedPreferences(context);
		boolean result = prefs.getBoolean(IS_DEMO_KEY,false);
		return result;
	}
	
	public static final void setIsDemo(Context context,boolean isDemo) {
		SharedPreferences prefs = getSharedPreferences(context);
		prefs.edit().putBoolean(IS_DEMO_KEY,isDemo).apply();
	}
	
	public static final String getLogo(Context context) {
		SharedPreferences prefs = getSharedPreferences(context);
		// Logo, person JSON and code default to null, while the name getters default to an empty
		// string, so callers must handle both kinds of absence.
		String logo = prefs.getString(LOGO_KEY, null);
		return logo;
	}
	
	public static final void setLogo(Context context,String logo) {
		SharedPreferences prefs = getSharedPreferences(context);
		prefs.edit().putString(LOGO_KEY, logo).apply();
	}

	public static final String getFirstName(Context context) {
		SharedPreferences prefs = getSharedPreferences(context);
		String firstname = prefs.getString(FIRSTNAME_KEY, "");

		return firstname;
	}
	
	public static final void setFirstName(Context context,String firstname) {
		SharedPreferences prefs = getSharedPreferences(context);
		prefs.edit().putString(FIRSTNAME_KEY, firstname).apply();
	}

	public static final String getLastName(Context context) {
		SharedPreferences prefs = getSharedPreferences(context);
		String lastname = prefs.getString(LASTNAME_KEY, "");
		return lastname;
	}
	
	public static final void setLastName(Context context,String lastname) {
		SharedPreferences prefs = getSharedPreferences(context);
		prefs.edit().putString(LASTNAME_KEY, lastname).apply();
	}

	public static final String getCustomerName(Context context) {
		SharedPreferences prefs = getSharedPreferences(context);
		String customerName = prefs.getString(CUSTOMERNAME_KEY, "");
		return customerName;
	}

	public static final void setCustomerName(Context context,String customerName) {
		SharedPreferences prefs = getSharedPreferences(context);
		prefs.edit().putString(CUSTOMERNAME_KEY, customerName).apply();
	}

	public static final String getPersonJson(Context context) {
		SharedPreferences prefs = getSharedPreferences(context);
		String personJson = prefs.getString(PERSON_JSON, null);
		return personJson;
	}
	
	public static final void setPersonJson(Context context,String personJson) {
		SharedPreferences prefs = getSharedPreferences(context);
		prefs.edit().putString(PERSON_JSON, personJson).apply();
	}

	public static final String getCode(Context context) {
		SharedPreferences prefs = getSharedPreferences(context);
		String personJson = prefs.getString(CODE_KEY, null);
		return personJson;
	}
	
	public static final void setCode(Context context,String code) {
		SharedPreferences prefs = getSharedPreferences(context);
		prefs.edit().putString(CODE_KEY, code).apply();
	}
	
	/**
	 * Every accessor in this class goes through this method, so all keys live in the
	 * ACTIVATE_PREFS store.
	 */
	private final static SharedPreferences getSharedPreferences(Context context) {
		return getSharedPreferencesByKey(context,ACTIVATE_PREFS);
	}

    /**
     * Delegates to RemoveAllPreferencesForPref with this store's name; unlike deactivate, it does
     * not restore the in-app purchase flag.
     */
    public static final void clear(Context context) {
        RemoveAllPreferencesForPref(context,ActivationHelper.ACTIVATE_PREFS);
    }
}

/*
 * String keys and integer codes shared across the app: partner and app key strings, key names for
 * passing models and values between screens, page identifiers, tab indices 0 to 6 and two mode
 * values. All fields are static, so they are read through the class and never through an instance.
 */
package com.mivimex.yoquan;

public class AppConstants {

    public static final String PARTNER_ID_A = "YOUR_PARTNER_ID_A";
    public static final String PARTNER_ID_B = "YOUR_PARTNER_ID_B";
    public static final String PARTNER_ID_C = "YOUR_PARTNER_ID_C";
    public static final String PARTNER_ID_D = "YOUR_PARTNER_ID_D";
    public static final String PARTNER_ID_E = "YOUR_PARTNER_ID_E";
    public static final String PARTNER_ID_F = "YOUR_PARTNER_ID_F";
    public static final String PARTNER_ID_G = "YOUR_PARTNER_ID_G";
    public static final String PARTNER_ID_H = "YOUR_PARTNER_ID_H";


    /**
     * Unlike the neighbouring constants, these three keys are not final, so any code can reassign
     * them at run time. A sender and a receiver will only match if both read the same current
     * value.
     */
    public static String SERIALIZABLE_MODEL_KEY = "INTENT_KEY_SERIALIZABLE_MODEL";
    public static String SERIALIZABLE_MODEL_PUSH_KEY = "INTENT_KEY_SERIALIZABLE_MODEL_PUSH";
    public static String SERIALIZABLE_MODEL_FROM_KEY = "INTENT_KEY_SERIALIZABLE_MODEL_FROM";



    public static final String PAGE_INDEX_KEY = "page_index";
    public static final String EXTRA_KEY      = "extra_key";
    public static final String EXTRA_KEY_CATEGORY      = "extra_key_category";

    /**
     * PAGE_KEY is the key; the two PAGE_VALUE_ strings below are the values stored under it.
     */
    public static final String PAGE_KEY      = "PAGE_KEY";
    public static final String PAGE_VALUE_COLLECTION      = "PAGE_VALUE_COLLECTION";
    public static final String PAGE_VALUE_HISTORY      = "PAGE_VALUE_HISTORY";

    public static final String PARAM_USER_ID = "param_user_id";
    public static final String PARAM_USER_NAME = "param_user_name";

    /**
     * Each tab index equals its numeric suffix, so TAB_INDEX_3 is 3.
     */
    public static final int TAB_INDEX_0 = 0;
    public static final int TAB_INDEX_1 = 1;
    public static final int TAB_INDEX_2 = 2;
    public static final int TAB_INDEX_3 = 3;
    public static final int TAB_INDEX_4 = 4;
    public static final int TAB_INDEX_5 = 5;
    public static final int TAB_INDEX_6 = 6;

    public static final int MODE_0 = 0;
    public static final int MODE_1 = 1;

    public static final String APP_KEY_U = "YOUR_APP_KEY_U";
    public static final String APP_KEY_V = "YOUR_APP_KEY_V";
    public static final String APP_KEY_W = "YOUR_APP_KEY_W";
    public static final String APP_KEY_X = "YOUR_APP_KEY_X";
    public static final String APP_KEY_Y = "YOUR_APP_KEY_Y";
    public static final String APP_KEY_Z = "YOUR_APP_KEY_Z";


}

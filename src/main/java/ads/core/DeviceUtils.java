package ads.core;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.webkit.WebSettings;

import java.util.Locale;

/**
 * DeviceUtils
 * - utility for obtaining information about the user's operating device environment
 *   and processing its information
 */
public class DeviceUtils {
    public static String userAgent;

    /**
     * getCountryCode
     * - function that retrieves the user's device country code (ISO code),
     *   falling back to the default locale's country
     * @param context : Context
     * @return : the user's device country code
     */
    public static String getCountryCode(Context context) {
        String code = "";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                code = telephonyManager.getSimCountryIso().toUpperCase();
            }
        } catch (Throwable ign) { }
        if (TextUtils.isEmpty(code)) {
            code = Locale.getDefault().getCountry().toUpperCase();
        }
        return code;
    }

    /**
     * getUserAgent
     * - function that retrieves userAgent information about the user's device
     * @param context : Context
     * @return : userAgent information string
     */
    public static String getUserAgent(Context context) {
        if (TextUtils.isEmpty(userAgent)) {
            try {
                userAgent = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ? WebSettings.getDefaultUserAgent(context) : System.getProperty("http.agent");
            } catch (Throwable ign) {
                userAgent = System.getProperty("http.agent");
            }
        }
        return userAgent;
    }

    /**
     * dpToPx
     * - function that converts dp to pixel units
     * @param context : Context
     * @param dpValue : dp value
     * @return : pixel value converted from dp value using current screen density
     */
    public static int dpToPx(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}

package common.core.base.app.utils;

import android.net.Uri;
import android.text.TextUtils;

/**
 * Stand-in for the common library's url helper (not served by any registry).
 */
public final class UrlParamUtils {
    private UrlParamUtils() {
    }

    /**
     * The query of the redirect url as extra "&amp;key=value" pairs to append to another url; ""
     * when the url is null or has no query.
     */
    public static String redirectParam(String redirectUrl) {
        if (TextUtils.isEmpty(redirectUrl)) {
            return "";
        }
        String query = Uri.parse(redirectUrl).getEncodedQuery();
        return TextUtils.isEmpty(query) ? "" : "&" + query;
    }
}

package com.qiyukf.basesdk.net.http.util;

import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.qiyukf.basesdk.BaseSdk;
import com.qiyukf.basesdk.net.http.upload.model.NosToken;

import java.net.URLDecoder;

public class NosUtil {
    public static final String EXTERNAL_NOS_DOMAIN = "nos.netease.com";
    public static final String NOS_CDN_DOMAIN = "nosdn.127.net";
    private static final String NOS_NIM_CDN_PATH = "https://nim.nosdn.127.net/";
    private static final String NOS_NIM_PATH = "(http://|https://)nos.netease.com/nim/";

    /**
     * Both bucket and object name are URL-decoded, so encoded tokens give a readable CDN address.
     */
    public static final String makeUrl(NosToken nosToken) {
        String objectName = URLDecoder.decode(nosToken.getObjectName());
        return "https://" + URLDecoder.decode(nosToken.getBucket()) + ".nosdn.127.net/" + objectName;
    }

    /**
     * Empty or null input is returned unchanged; otherwise any http or https
     * "nos.netease.com/nim/" prefix becomes the https CDN path.
     */
    public static final String transferToCdnUrl(String str) {
        return TextUtils.isEmpty(str) ? str : str.replaceAll(NOS_NIM_PATH, NOS_NIM_CDN_PATH);
    }

    public static final String handleNosHttps(String str) {
        Uri parse = Uri.parse(str);
        String host = parse.getHost();
        String scheme = parse.getScheme();
        if (scheme != null && TextUtils.equals(scheme.toLowerCase(), "https") && !host.equals(EXTERNAL_NOS_DOMAIN) && host.endsWith(EXTERNAL_NOS_DOMAIN)) {
            // the subdomain in front of the NOS domain becomes the leading path, dots turned into slashes
            String replace = host.substring(0, host.length() - 15).replace('.', '/');
            str = parse.getScheme() + "://nos.netease.com/" + replace + str.substring(str.indexOf(47, 8) + 1);
        }
        return str;
    }

    public static final String replaceHost(String str, String str2) {
        // Without a replacement host or a configured download domain, the URL is left as it is.
        if (TextUtils.isEmpty(str2) || BaseSdk.getAddresses() == null || TextUtils.isEmpty(BaseSdk.getAddresses().nosDownload)) {
            return str;
        }
        try {
            int indexOf = str.indexOf("://");
            // Takes scheme and host up to the first slash after "://"; a URL with no such slash
            // throws and falls back to the input.
            String substring = str.substring(0, str.indexOf("/", indexOf + 3));
            return substring.endsWith(BaseSdk.getAddresses().nosDownload) ? str.replace(substring, str2) : str;
        } catch (Exception e) {
            return str;
        }
    }

    /**
     * A side ratio above 4, e.g. 1000x200 giving 5, uses External; others, and non-positive sizes,
     * use Internal.
     */
    public static final String makeImageThumbUrl(String str, int i, int i2) {
        Thumb thumb;
        if (i2 > 0 && i > 0) {
            int i3 = i > i2 ? i / i2 : i2 / i;
            if (i3 > 4) {
                thumb = Thumb.External;
                int thumbnailSize = BaseSdk.getThumbnailSize();
                if (thumbnailSize <= 0) {
                    DisplayMetrics displayMetrics = BaseSdk.getContext().getResources().getDisplayMetrics();
                    // With no configured size, half the shorter screen side is used, e.g.
                    // 1080x1920 gives 540.
                    thumbnailSize = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels) / 2;
                }
                return toImageThumbParams(str, thumb, thumbnailSize, thumbnailSize);
            }
        }
        thumb = Thumb.Internal;
        int thumbnailSize2 = BaseSdk.getThumbnailSize();
        if (thumbnailSize2 <= 0) {
            DisplayMetrics displayMetrics2 = BaseSdk.getContext().getResources().getDisplayMetrics();
            thumbnailSize2 = Math.min(displayMetrics2.widthPixels, displayMetrics2.heightPixels) / 2;
        }
        return toImageThumbParams(str, thumb, thumbnailSize2, thumbnailSize2);
    }

    public static final String makeVideoThumbUrl(String str) {
        return containsParameters(str) ? str + "&" + toVideoThumbParams() : str + "?" + toVideoThumbParams();
    }

    public static final String toImageThumbParams(String str, Thumb thumb, int i, int i2) {
        if (!checkImageThumb(thumb, i, i2)) {
            throw new IllegalArgumentException("width=" + i + ", height=" + i2);
        }
        StringBuilder sb = new StringBuilder();
        sb.append("thumbnail=");
        sb.append(i);
        sb.append(toImageThumbMethod(thumb));
        sb.append(i2);
        sb.append("&imageView&type=jpg");
        // Parameters are appended with "&" if the URL already has a query, otherwise "?".
        return containsParameters(str) ? str + "&" + sb.toString() : str + "?" + sb.toString();
    }

    public static final String toVideoThumbParams() {
        return toVideoThumbParams(1);
    }

    public static final String toVideoThumbParams(int i) {
        return "vframe=" + i;
    }

    /**
     * Internal needs one positive side; Crop and External need both; negatives always fail.
     */
    private static final boolean checkImageThumb(Thumb thumb, int i, int i2) {
        if (i < 0 || i2 < 0) {
            return false;
        }
        switch (thumb) {
            case Internal:
                return i > 0 || i2 > 0;
            case Crop:
            case External:
                return i > 0 && i2 > 0;
            default:
                return false;
        }
    }

    private static final String toImageThumbMethod(Thumb thumb) {
        switch (thumb) {
            case Internal:
                return "x";
            case Crop:
                return "y";
            case External:
                return "z";
            default:
                throw new IllegalArgumentException("thumb: " + thumb);
        }
    }

    private static final boolean containsParameters(String str) {
        return str.contains("?");
    }
}

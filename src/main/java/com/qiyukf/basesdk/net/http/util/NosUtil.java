/*
 * Builds and rewrites NOS URLs: a CDN URL from a token, CDN rewrites of the nim path, moving an
 * https bucket subdomain into the path, host swapping, and thumbnail query parameters.
 * makeImageThumbUrl picks a Thumb mode and size. toImageThumbParams validates them through
 * checkImageThumb and renders them with toImageThumbMethod, and containsParameters decides whether
 * to join with ? or &.
 */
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

    public static final String makeUrl(NosToken nosToken) {
        String objectName = URLDecoder.decode(nosToken.getObjectName());
        return "https://" + URLDecoder.decode(nosToken.getBucket()) + ".nosdn.127.net/" + objectName;
    }

    public static final String transferToCdnUrl(String url) {
        return TextUtils.isEmpty(url) ? url : url.replaceAll(NOS_NIM_PATH, NOS_NIM_CDN_PATH);
    }

    public static final String handleNosHttps(String url) {
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        String scheme = uri.getScheme();
        if (scheme != null && TextUtils.equals(scheme.toLowerCase(), "https") && !host.equals(EXTERNAL_NOS_DOMAIN) && host.endsWith(EXTERNAL_NOS_DOMAIN)) {
            // the subdomain in front of the NOS domain becomes the leading path, dots turned into slashes
            String bucketPath = host.substring(0, host.length() - EXTERNAL_NOS_DOMAIN.length()).replace('.', '/');
            url = uri.getScheme() + "://nos.netease.com/" + bucketPath + url.substring(url.indexOf('/', 8) + 1);
        }
        return url;
    }

    public static final String replaceHost(String url, String host) {
        // The url is returned unchanged unless a host is given and a download address is
        // configured.
        if (TextUtils.isEmpty(host) || BaseSdk.getAddresses() == null || TextUtils.isEmpty(BaseSdk.getAddresses().nosDownload)) {
            return url;
        }
        try {
            int schemeEnd = url.indexOf("://");
            // For a URL with no slash after the host, indexOf gives -1 and substring throws, which
            // the catch turns into returning url unchanged.
            String schemeAndHost = url.substring(0, url.indexOf("/", schemeEnd + 3));
            // The scheme and host are replaced only when they end with the configured download
            // address.
            return schemeAndHost.endsWith(BaseSdk.getAddresses().nosDownload) ? url.replace(schemeAndHost, host) : url;
        } catch (Exception e) {
            return url;
        }
    }

    public static final String makeImageThumbUrl(String url, int width, int height) {
        Thumb thumb;
        if (height > 0 && width > 0) {
            // Integer division: 1000x200 gives ratio 5 and takes the External branch, while
            // 500x200 gives 2.
            int ratio = width > height ? width / height : height / width;
            if (ratio > 4) {
                thumb = Thumb.External;
                int thumbnailSize = BaseSdk.getThumbnailSize();
                // A non-positive configured size falls back to half the shorter screen side, so a
                // 1080x1920 screen gives 540.
                if (thumbnailSize <= 0) {
                    DisplayMetrics displayMetrics = BaseSdk.getContext().getResources().getDisplayMetrics();
                    thumbnailSize = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels) / 2;
                }
                return toImageThumbParams(url, thumb, thumbnailSize, thumbnailSize);
            }
        }
        // Reached when a dimension is non-positive or the ratio is at most 4; it uses the same
        // square size.
        thumb = Thumb.Internal;
        int thumbnailSize = BaseSdk.getThumbnailSize();
        if (thumbnailSize <= 0) {
            DisplayMetrics displayMetrics = BaseSdk.getContext().getResources().getDisplayMetrics();
            thumbnailSize = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels) / 2;
        }
        return toImageThumbParams(url, thumb, thumbnailSize, thumbnailSize);
    }

    public static final String makeVideoThumbUrl(String url) {
        return containsParameters(url) ? url + "&" + toVideoThumbParams() : url + "?" + toVideoThumbParams();
    }

    public static final String toImageThumbParams(String url, Thumb thumb, int width, int height) {
        if (!checkImageThumb(thumb, width, height)) {
            throw new IllegalArgumentException("width=" + width + ", height=" + height);
        }
        StringBuilder sb = new StringBuilder();
        sb.append("thumbnail=");
        sb.append(width);
        // The mode letter sits between the sizes, so Internal at 540 gives
        // thumbnail=540x540&imageView&type=jpg.
        sb.append(toImageThumbMethod(thumb));
        sb.append(height);
        sb.append("&imageView&type=jpg");
        return containsParameters(url) ? url + "&" + sb.toString() : url + "?" + sb.toString();
    }

    public static final String toVideoThumbParams() {
        return toVideoThumbParams(1);
    }

    public static final String toVideoThumbParams(int frame) {
        return "vframe=" + frame;
    }

    private static final boolean checkImageThumb(Thumb thumb, int width, int height) {
        if (width < 0 || height < 0) {
            return false;
        }
        switch (thumb) {
            case Internal:
                // Internal accepts a zero on one side, while Crop and External need both sides
                // positive.
                return width > 0 || height > 0;
            case Crop:
            case External:
                return width > 0 && height > 0;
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

    private static final boolean containsParameters(String url) {
        return url.contains("?");
    }
}

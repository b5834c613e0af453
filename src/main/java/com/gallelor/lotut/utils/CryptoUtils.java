package com.gallelor.lotut.utils;

import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Dood's link protocol: the embed page names a pass path, and the answer to that path becomes a
 * playable link once a random tail, the token and an expiry are added to it.
 */
public class CryptoUtils {

    private static final Pattern PASS_PATH = Pattern.compile("/pass_md5/[^'\"\\s]+");
    private static final String CHARACTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final Random RANDOM = new Random();

    private CryptoUtils() {}

    /**
     * The /pass_md5/… path that the embed page asks for, or "" when the page holds none.
     */
    public static String decrypt(String html) {
        Matcher matcher = PASS_PATH.matcher(html);
        return matcher.find() ? matcher.group() : "";
    }

    public static String extractPath(String html) {
        return decrypt(html);
    }

    /**
     * The answer to the pass path, ten random letters or digits, then the token (the last path
     * segment of the pass url) and the current time as expiry.
     */
    public static String decrypt(String answer, String url) {
        StringBuilder link = new StringBuilder(answer.trim());
        for (int i = 0; i < 10; i++) {
            link.append(CHARACTERS.charAt(RANDOM.nextInt(CHARACTERS.length())));
        }
        String token = url.substring(url.lastIndexOf('/') + 1);
        return link.append("?token=").append(token).append("&expiry=").append(System.currentTimeMillis()).toString();
    }

    public static String decodeWithKey(String answer, String url) {
        return decrypt(answer, url);
    }

    public static String decodeUrl(String answer, String url) {
        return decrypt(answer, url);
    }
}

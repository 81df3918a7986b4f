/*
 * Static helpers: unboxing a Long array, deriving a phone id, and SHA-1 hex encoding. getPhoneId
 * takes the first usable telephony identifier in priority order, appends a fixed suffix, and
 * hashes the result with sha1Hash, which formats the digest through byteArrayToHexString.
 */
package jalnemex.gentletap.util;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Util {

    public static long[] toPrimitive(Long[] pattern) {
        long[] patternPrimitive = new long[pattern.length];
        for (int i = 0; i < pattern.length; i++) {
            // Each element is auto-unboxed, so a null element throws NullPointerException.
            patternPrimitive[i] = pattern[i];
        }
        return patternPrimitive;
    }

    public static String getPhoneId(Context context) throws CouldNotGenerateException {
        TelephonyManager tMgr =(TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        // String concatenation turns a null result into "null", so a missing number becomes
        // "000000000null". That has no digit 1-9 and is skipped, and a null subscriberId becomes
        // "null", which is shorter than 5 characters.
        String line1Number =  "000000000" + tMgr.getLine1Number(); // add 9 zeros to the front
        String subscriberId = "" + tMgr.getSubscriberId();
        String simSerialNumber =  "" + tMgr.getSimSerialNumber();
        String deviceId =  "" + tMgr.getDeviceId();

        String[] toConvertByPrio = new String[]{line1Number, subscriberId, simSerialNumber, deviceId};

        String convertMe = "";
        // Take the first usable candidate in order of priority
        for (int i = 0; i < 4 && convertMe.length() <= 0; i++) {
            String potentialId = toConvertByPrio[i];
            // Skip candidates without any digit from 1 to 9 (e.g. entirely 0s)
            String numbersOnly = potentialId.replaceAll("[^1-9]+", "");
            // Require at least 5 characters
            if (potentialId.length() >= 5 && numbersOnly.length() > 0) {
                convertMe = potentialId + "PHONE_ID_SALT_PLACEHOLDER";
            }
        }
        // No candidate passed both checks.
        if (convertMe.length() <= 0) {
            throw new CouldNotGenerateException();
        }
        return sha1Hash(convertMe);
    }

    public static String sha1Hash(String convertMe) throws CouldNotGenerateException {
        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance("SHA-1");
        } catch (NoSuchAlgorithmException e) {
            throw new CouldNotGenerateException();
        }
        // getBytes uses the platform default charset.
        return byteArrayToHexString(md.digest(convertMe.getBytes()));
    }

    public static String byteArrayToHexString(byte[] bytes) {
        String result = "";
        for (int i = 0; i < bytes.length; i++) {
            // Adding 0x100 always gives three hex digits, and substring(1) keeps the low two, so
            // 0x0a becomes "10a" and then "0a". A 20-byte SHA-1 digest gives 40 characters.
            result += Integer.toString((bytes[i] & 0xff) + 0x100, 16).substring(1);
        }
        return result;
    }
}

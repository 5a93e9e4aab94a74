/* Stand-in for the host platform's Uuid8: short random ids of digits and letters. */
package kd.bos.dataentity.utils;

import java.util.concurrent.ThreadLocalRandom;

public class Uuid8 {

    private static final String CHARS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";

    public static String generateShortUuid() {
        return random(8);
    }

    static String random(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(CHARS.charAt(ThreadLocalRandom.current().nextInt(CHARS.length())));
        }
        return sb.toString();
    }
}

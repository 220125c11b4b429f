/*
 * Session id generator for the embedded server that turns bytes from one seeded SecureRandom into
 * uppercase hexadecimal text. Each id is 60 characters long, because TOKEN_LENGTH counts bytes and
 * every byte becomes two hex digits.
 */
package com.umeng;

import androidx.annotation.NonNull;

import com.yanzhenjie.andserver.http.session.IdGenerator;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

public class SecureRandomStringGenerator implements IdGenerator {

    private static final int TOKEN_LENGTH = 30;

    /**
     * Created once per generator and shared by every generateId call.
     */
    private SecureRandom random;

    public SecureRandomStringGenerator() {
        this.random = createRandom();
    }

    private SecureRandom createRandom() {
        SecureRandom secureRandom;
        try {
            secureRandom = SecureRandom.getInstance("SHA1PRNG");
        } catch (final NoSuchAlgorithmException e) {
            // No SHA1PRNG
            secureRandom = new SecureRandom();
        }
        // Trigger seeding immediately
        secureRandom.nextInt();
        return secureRandom;
    }

    @Override
    @NonNull
    public String generateId() {
        byte bits[] = new byte[16];
        // Initial capacity of 80 characters.
        StringBuilder buffer = new StringBuilder(5 * bits.length);
        int tokenLength = 0;
        // Two rounds fill an id: the first uses all 16 bytes and the second stops after 14, giving
        // 30 bytes.
        while (tokenLength < TOKEN_LENGTH) {
            random.nextBytes(bits);
            for (int i = 0; i < bits.length && tokenLength < TOKEN_LENGTH; i++, tokenLength++) {
                // Convert highest four bits into hex notation and store
                // into buffer.
                byte nextByte = (byte) ((bits[i] & 0xF0) >> 4);
                // Digits 0-9 map from code 48 ('0') and 10-15 from code 65 ('A'), so byte 0xA7
                // becomes "A7".
                if (nextByte < 10) {
                    buffer.append((char) (nextByte + 48));
                } else {
                    buffer.append((char) (nextByte - 10 + 65));
                }

                // Convert lowest four bits into hex notation and store
                // into buffer.
                nextByte = (byte) (bits[i] & 0x0F);
                if (nextByte < 10) {
                    buffer.append((char) (nextByte + 48));
                } else {
                    buffer.append((char) (nextByte - 10 + 65));
                }
            }
        }
        return buffer.toString();
    }
}

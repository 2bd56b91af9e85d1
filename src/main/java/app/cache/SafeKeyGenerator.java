/*
 * Turns f_2 keys into string keys by feeding each key into a pooled SHA-256 MessageDigest and
 * converting the digest bytes with l_2.w. Results are kept in valueCache so repeat keys skip the
 * hashing. getKey holds the valueCache lock only around the lookup and the store. computeKey
 * borrows a DigestHolder from digestPool and returns it in a finally block.
 */
package app.cache;

import A.e_2;
import I0.h_2;
import I0.k_2;
import I0.l_2;
import J0.a_2;
import J0.c_2;
import n0.f_2;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SafeKeyGenerator {
    private final h_2 valueCache = new h_2(1000L);
    private final e_2 digestPool = a_2.d(10,
            new a_2.d_2() {
                @Override
                public DigestHolder a() {
                    // Java SE requires every platform to support SHA-256, and any
                    // NoSuchAlgorithmException is rethrown as a RuntimeException.
                    try {
                        return new DigestHolder(MessageDigest.getInstance("SHA-256"));
                    } catch (NoSuchAlgorithmException e) {
                        throw new RuntimeException(e);
                    }
                }
            });

    public String getKey(f_2 key) {
        String safeKey;
        synchronized (valueCache) {
            safeKey = (String) valueCache.g(key);
        }
        // Hashing runs outside the lock, so other threads' lookups are not blocked. Two threads
        // missing on the same key may both compute it, and each then stores its own result.
        if (safeKey == null) {
            safeKey = computeKey(key);
        }
        synchronized (valueCache) {
            valueCache.k(key, safeKey);
        }
        return safeKey;
    }

    private String computeKey(f_2 key) {
        DigestHolder current = (DigestHolder) k_2.d(digestPool.b());
        try {
            key.a(current.digest);
            // MessageDigest.digest() also resets the digest, so a holder whose digest completes
            // goes back to the pool ready for the next key.
            return l_2.w(current.digest.digest());
        } finally {
            digestPool.a(current);
        }
    }

    private static final class DigestHolder implements a_2.f_2 {
        final MessageDigest digest;
        private final c_2 poolable = c_2.a();

        DigestHolder(MessageDigest digest) {
            this.digest = digest;
        }

        @Override
        public c_2 h() {
            return poolable;
        }
    }
}

/*
 * Package-private static helpers for a SHA-1 hash, DES and triple-DES block encryption with
 * optional CBC chaining, an iterated, salted password-to-bytes derivation built on the hash, and
 * SecureRandom byte generation. Class loading builds three int tables by unpacking bit-packed
 * strings through getBits: PC for the DES key schedule, and SP0 and SP1 for the round function.
 * method10 and method11 read those tables, and class initialization guarantees the tables are
 * built before either runs. method20 produces the password layout method21 takes as P, and
 * method10 produces the round-key array layout method11 consumes. The hash reads and writes
 * big-endian words through msbf, while the cipher uses little-endian words through lsbf.
 */
package com.ibm.etill.framework.admin;

import java.security.SecureRandom;

final class Util
{
    static String cryptoLevel = "";

    /**
     * Reads n bytes from data[i] as a big-endian number, for example {0x12, 0x34} with n=2 gives
     * 0x1234; the loop body runs before the test, so n must be at least 1.
     */
    private static long msbf(byte[] data, int i, int n)
    {
        long v = 0;
        for (;;) {
                v |= ((long) data[i++] & 0xff) << (--n * 8);
                if (n <= 0) break;
        }
        return v;
    }

    /**
     * Writes the low n bytes of v big-endian, so v=0x11223344 with n=4 stores 11 22 33 44 starting
     * at data[i].
     */
    private static void msbf(int v, byte[] data, int i, int n)
    {
        for (;;) {
            data[i++] = (byte) (v >>> ((--n) * 8));
            if (n <= 0) break;
        }
    }

     /**
      * Same as the int writer, but takes the bytes from a long value.
      */
     private static void msbf(long v, byte[] data, int i, int n)
     {
         for (;;) {
             data[i++] = (byte) (v >>> ((--n) * 8));
             if (n <= 0) break;
         }
     }

    /**
     * Little-endian read of n bytes, for example {0x34, 0x12} gives 0x1234; the cipher uses this
     * byte order.
     */
    private static int lsbf(byte[] data, int i, int n)
    {
        int v = 0;
        for (int j = 0;;) {
            v |= ((int) data[i + j] & 0xff) << (j * 8);
            if (++j >= n) break;
        }
        return v;
    }

    /**
     * Fixed four-byte little-endian read, used for the cipher's 32-bit block halves and key
     * halves.
     */
    private static int lsbf(byte[] data, int i)
    {
        return (int) (data[i] & 0xff) |
                ((int) (data[i + 1] & 0xff) << 8) |
                ((int) (data[i + 2] & 0xff) << 16) |
                ((int) (data[i + 3] & 0xff) << 24);
    }

    /**
     * Writes the low n bytes of v little-endian; the inverse of the four-byte reader when n is 4.
     */
    private static void lsbf(int v, byte[] data, int i, int n)
    {
        for (int j = 0;;) {
            data[i + j] = (byte) (v >>> (j * 8));
            if (++j >= n) break;
        }
    }

    /**
     * One shared generator serves every trng call.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * Fills to[off..off+n) with random bytes through a temporary buffer; a zero or negative n
     * returns without touching the array.
     */
    static void trng(byte[] to, int off, int n)
    {
        if (n <= 0) {
            return;
        }
        byte[] b = new byte[n];
        RANDOM.nextBytes(b);
        System.arraycopy(b, 0, to, off, n);
    }


    /**
     * At class load only the first 8 of these 16 bytes come from trng.
     */
    private static byte[] seed = new byte[16];
    static {
        trng(seed, 0, 8);
    }

    private static int ri;

    /**
     * Eight groups of 64 entries: method10 indexes groups 0x000 to 0x0c0 with 6-bit slices of the
     * C half and groups 0x100 to 0x1c0 with slices of the D half, and ORs the results into
     * round-key bits.
     */
    static int PC[] = new int[512];
    /**
     * Each S table holds four 64-entry sections, and method11 picks a section by forcing the top
     * two bits of the 6-bit index.
     */
    static int SP0[] = new int[256];
    static int SP1[] = new int[256];

    // PC is built from 6-bit bit positions packed into cd; SP0 and SP1 are
    // built from run-length coded value/mask pairs packed into sp and sp1.
    static
    {
        String cd = "";
        String sp = "";
        String sp1 = "";

        int n = 0;
        int o = 0;
        int c = 0;
        int l;
        // Each accepted 6-bit code l is an output bit; bit n of the group index selects which
        // entries get it, and six accepted codes fill one 64-entry group before o moves on.
        for (;;) {
            if ((l = getBits(cd, c * 6, 6)) != 32) { // 32 marks an unused position
                int i = 0;
                do {
                    if ((i & (1 << n)) != 0) {
                        PC[o + i] |= 1 << l;
                    }
                } while (++i < 64);
                if ((n = (n + 1) % 6) == 0) {
                    o += 64;
                }
            }
            if (++c >= 56) {
                break;
            }
        }

        // Two passes run, the first into SP0 from sp and the second into SP1 from sp1.
        int[] st = SP0;
        for (;;) {
            int a = 0;
            int j = 64 - 1;
            int r = 0;
            int c1 = 0;
            long v = 0;
            // n1 selects which byte of each int is being filled, from byte 3 down to byte 0, with
            // one full sweep of the 256 entries per byte.
            int n1 = 4 - 1;
            do {
                int i = 0;
                do {
                    if (v == 0) {
                        // A zero byte skips 64 entries; 255 makes the next three
                        // value/mask pairs cover the same 64 entries
                        if ((c1 = getBits(sp, a, 8) & 0xff) == 0) {
                            a += 8;
                            i += 64;
                            continue;
                        }
                        a += 8;
                        if (c1 == 255) {
                            r = 3 - 1;
                            continue;
                        }
                        // A non-zero, non-255 byte is the value c1; the next eight bytes form a
                        // 64-bit mask that says which of the next 64 entries receive it.
                        v = 0;
                        for (int t = 0;;) {
                            v <<= 8;
                            v |= getBits(sp, a, 8) & 0xff;
                            a += 8;
                            if (++t >= 8) {
                                break;
                            }
                        }
                    }
                    // Mask bits are used from the most significant bit down, one per entry.
                    if ((v & (1L << j)) != 0) {
                        st[i] |= c1 << (n1 * 8);
                    }
                    i++;
                    // Once 64 entries have been used, the mask is exhausted; inside a 255 group, i
                    // steps back 64 so the next pair lands on the same entries.
                    if (--j < 0) {
                        j = 64 - 1;
                        v = 0;
                        if (r > 0) {
                            r--;
                            i -= 64;
                        }
                    }
                } while (i < 256);
            } while (--n1 >= 0);
            if (st != SP0) {
                break;
            }
            st = SP1;
            sp = sp1;
        }
    }

    /**
     * Resets a six-word hash state: five SHA-1 chaining words and, in state[5], the running byte
     * count that method01 adds to the length padding. It reuses the given array or allocates one.
     */
    static int[] method00(int[] state)
    {
        if (state == null) {
            state = new int[6];
        }
        state[0] = 0x67452301;
        state[1] = 0xefcdab89;
        state[2] = 0x98badcfe;
        state[3] = 0x10325476;
        state[4] = 0xc3d2e1f0;
        state[5] = 0;
        return state;
    }

    /**
     * SHA-1 compression over data[off..off+len) as big-endian words. With to null, it compresses
     * only whole 16-word blocks, then stores the chaining words and adds len to state[5]; state
     * must then be non-null. With to non-null, it pads, finishes, and writes the 20-byte digest at
     * to[pos] without changing state. A null state starts from the standard initial words.
     */
    static void method01(int[] state, byte[] data, int off, int len, byte[] to, int pos)
    {
        int A, B, C, D, E;

        if (state != null) {
            A = state[0];
            B = state[1];
            C = state[2];
            D = state[3];
            E = state[4];
        }
        else {
            A = 0x67452301;
            B = 0xefcdab89;
            C = 0x98badcfe;
            D = 0x10325476;
            E = 0xc3d2e1f0;
        }
        int X;
        int W[] = new int[80];
        int n = len / 4;
        boolean done = false;
        boolean padded = false;
        do {
            int i = 0;
            for (;;) {
                // The word loop stops at a full block or when no whole words remain.
                if (i >= 16 || n <= 0) {
                    break;
                }
                W[i++] = (int) (data[off + 3] & 0xff) | ((int) (data[off + 2] & 0xff) << 8)
                        | ((int) (data[off + 1] & 0xff) << 16) | ((int) (data[off] & 0xff) << 24);
                --n;
                off += 4;
            }
            // A short block means the input is exhausted, so an update call stops here before
            // compressing the block.
            if (i < 16) {
                if (to == null) {
                    break;
                }
                if (!padded) {
                    // Appends the 1-3 leftover bytes followed by 0x80. For example, with leftover
                    // bytes AB CD, X=2 gives 0xABCD0000 | 0x00008000 = 0xABCD8000; with no
                    // leftover bytes the word is 0x80000000.
                    W[i++] = (X = (int) (len % 4)) != 0 ?
                            ((int) msbf(data, off, X) << ((4 - X) * 8)) | (1 << (31 - (X * 8))) : 0x80000000;
                    // If the pad word took slot 14, no room remains for the 64-bit length, so slot
                    // 15 is cleared and another block carries the length.
                    if (i == 15) {
                        W[15] = 0;
                    }
                    padded = true;
                }
                // With at least two free words, the block is zero-filled and ends with the bit
                // length, so this is the last block.
                if (i <= 14) {
                    while (i < 14) {
                        W[i++] = 0;
                    }
                    // Bytes absorbed by earlier update calls count toward the padded length.
                    if (state != null) {
                        len += state[5];
                    }
                    // The bit length is len*8 split across two words, so len=3 gives W[14]=0 and
                    // W[15]=24.
                    W[14] = (int) (len >>> 29);
                    W[15] = len << 3;
                    done = true;
                }
                i = 16;
            }
            // Message schedule: each word is the one-bit left rotation of the XOR of four earlier
            // words.
            do {
                W[i] = ((X = W[i - 3]^W[i-8]^W[i-14]^W[i-16]) << 1) | (X>>>31);
            } while (++i < 80);
            final int A0 = A;
            final int B0 = B;
            final int C0 = C;
            final int D0 = D;
            final int E0 = E;
            i = 0;
            // Four groups of 20 rounds, each with its own mixing function and constant; each round
            // rotates the working variables.
            do {
                X = ((A << 5) | (A >>> 27)) + ((B & C) | (~B & D)) + E + W[i] + 0x5a827999;
                E = D; D = C; C = (B << 30) | (B >>> 2); B = A; A = X;
            } while (++i < 20);
            do {
                X = ((A << 5) | (A >>> 27)) + (B ^ C ^ D) + E + W[i] + 0x6ed9eba1;
                E = D; D = C; C = (B << 30) | (B >>> 2); B = A; A = X;
            } while (++i < 40);
            do {
                X = ((A << 5) | (A >>> 27)) + ((B & C) | (B & D) | (C & D)) + E + W[i] + 0x8f1bbcdc;
                E = D; D = C; C = (B << 30) | (B >>> 2); B = A; A = X;
            } while (++i < 60);
            do {
                X = ((A << 5) | (A >>> 27)) + (B ^ C ^ D) + E + W[i] + 0xca62c1d6;
                E = D; D = C; C = (B << 30) | (B >>> 2); B = A; A = X;
            } while (++i < 80);
            // Feed-forward: the block's result is added to the chaining value from before the
            // block.
            A += A0; B += B0; C += C0; D += D0; E += E0;
        } while (!done);
        if (to == null) {
            state[0] = A;
            state[1] = B;
            state[2] = C;
            state[3] = D;
            state[4] = E;
            state[5] += len;
        }
        else {
            msbf(A, to, pos, 4);
            msbf(B, to, pos + 4, 4);
            msbf(C, to, pos + 8, 4);
            msbf(D, to, pos + 12, 4);
            msbf(E, to, pos + 16, 4);
        }
    }

    /**
     * DES key schedule for len bytes of key, where len must be a non-zero multiple of 8. Each
     * 8-byte key gives 32 ints, two per round. e alternates between keys, so three keys for
     * encryption run forward, reversed, forward, which is the encrypt-decrypt-encrypt order of
     * triple DES.
     */
    static int[] method10(boolean encrypt, byte[] rawKey, int off, int len)
    {
        int c = 0; int d = 0; int s = 0; int t = 0; // temporary variables
        int[] pc = PC;
        int[] key = new int[len * 4];
        boolean e = encrypt;
        int n = 0;

        do {
            // Reads the 8-byte key as two little-endian halves; the swap-and-mask steps that
            // follow permute the bits into the C and D halves.
            c = lsbf(rawKey, off + n);
            d = lsbf(rawKey, off + (n + 4));

            c ^= t = ((d >>> 4) ^ c) & 0x0f0f0f0f;
            d ^= t << 4;
            c ^= (t = ((c << 18) ^ c) & 0xcccc0000) ^ (t >>> 18);
            d ^= (t = ((d << 18) ^ d) & 0xcccc0000) ^ (t >>> 18);
            c ^= t = ((d >>> 1) ^ c) & 0x55555555;
            d ^= t << 1;
            d ^= t = ((c >>> 8) ^ d) & 0x00ff00ff;
            c ^= t << 8;
            c ^= t = ((d >>> 1) ^ c) & 0x55555555;
            d ^= t << 1;
            // Reverse the low three bytes of D and move the top 4 bits of C into it
            d = ((d << 16) & 0x00ff0000) | (d & 0x0000ff00) | ((d >> 16) & 0x000000ff) |
                    ((c >> 4) & 0x0f000000);

            c &= 0x0fffffff; // Clear the top 4 bits of C

            int i = 0;
            do {
                // Rotate by one or two bits depending on the round
                int a = ((0x7efc >> i) & 1) == 1 ? 2 : 1;
                // Each half is rotated inside 28 bits, then four 6-bit slices of it index PC
                // groups, whose outputs OR together into 24 round-key bits.
                s = pc[0x00 |
                                   ((c = ((c >>> a) | (c << (28 - a))) & 0x0fffffff) & 0x3f)
                           ]
                        |
                        pc[0x40 |
                                   (c>>6) & 0x03 | (c>>7) & 0x3c
                           ]
                        |
                        pc[0x80 |
                                   (c>>13)&0x0f | (c>>14)&0x30
                           ]
                        |
                        pc[0xc0 |
                                   (c>>20)&0x01 | (c>>21)&0x06 | (c>>22)& 0x38
                           ];
                t = pc[0x100 |
                                   ((d = ((d >>> a) | (d << (28 - a))) & 0x0fffffff) & 0x3f)
                           ]
                        |
                        pc[0x140 |
                                   (d>>7)&0x03 | (d>>8)&0x3c
                           ]
                        |
                        pc[0x180 |
                                   (d>>15)&0x3f
                           ]
                        |
                        pc[0x1c0 |
                                   (d>>21)&0x0f | (d>>22)&0x30
                           ];

                // Reverse key for decryption
                int j;
                // Worked example for decryption with len=24: the first key goes to base 16, int 64
                // onward, in reversed round order; the second goes to base 8 in forward order; the
                // third goes to base 0 in reversed order.
                key[j = (encrypt ? n : len - n - 8) * 4 + (e ? i : 15 - i) * 2] = (t << 16) | (s & 0x0000ffff);
                // The second word is rotated left 4 bits; method11 undoes this with its right
                // rotation by 4 before the S-table lookups.
                key[j + 1] = ((s = (s >>> 16) | (t & 0xffff0000)) << 4) | (s >>> 28);
            } while (++i < 16);
            e = !e;
            n += 8;
        } while (n < len);
        return key;
    }

    /**
     * Runs DES over len bytes, a multiple of 8, in 8-byte little-endian blocks. It makes one
     * 16-round pass per 32 key words, so a 96-word key gives three passes. A non-null iv selects
     * CBC mode, and the final chaining value is written back into iv so a later call continues the
     * chain. A null to computes without storing any output.
     */
    static void method11(boolean encrypt, int[] key, byte[] iv, byte[] data, int off, int len, byte[] to, int pos)
    {
        int ir = 0; int il = 0;
        int ar = 0; int al = 0;
        int[] sp0 = SP0;
        int[] sp1 = SP1;
        int[] k = key;
        int  K = k.length;
        if (iv != null) {
            il = lsbf(iv, 0); ir = lsbf(iv, 0 + 4);
        }
        for (len += off;off < len;) {
            int l = lsbf(data, off);
            int r = lsbf(data, off + 4);
            off += 2 * 4;
            // In CBC encryption the plaintext is XORed with the previous ciphertext; in decryption
            // the incoming ciphertext is saved, because it becomes the next chaining value.
            if (iv != null) {
                if (encrypt) {
                    l ^= il;
                    r ^= ir;
                }
                else {
                    al = l; ar = r;
                }
            }
            int t;
            int u;
            // One pass of 16 rounds per 32 key words
            int end = 32;
            do {
                // Initial permutation
                l ^= t = ((r >>> 4) ^ l) & 0x0f0f0f0f;
                r ^= t << 4;
                r ^= t = ((l >>> 16) ^ r) & 0x0000ffff;
                l ^= t << 16;
                l ^= t = ((r >>> 2) ^ l) & 0x33333333;
                r ^= t << 2;
                r ^= t = ((l >>> 8) ^ r) & 0x00ff00ff;
                l ^= t << 8;
                l ^= t = ((r >>> 1) ^ l) & 0x55555555;
                r ^= t << 1;
                u = (r << 1) | (r >>> 31);  // rotate and swap
                r = (l << 1) | (l >>> 31);
                l = u;

                // Each iteration of k1 runs two rounds with four key words, so eight iterations
                // cover the 16 rounds of one pass.
                int k1 = end - 32;
                do {
                    // The ORed constants force index bits that choose sections. For example,
                    // t&0x7f always has bit 6 set and lands in 64..127, while (u>>>8)&0xbf has bit
                    // 7 forced and lands in 128..191; this gives four sections in each table.
                    t = ((u = r ^ k[k1 + 1]) >>> 4) | (u << 28) | 0xc040c040;
                    u = (r ^ k[k1]) | 0x80008000;
                    l ^=   sp0[t&0x7f] |
                            sp0[(t >>> 8) & 0xff] |
                            sp1[(t >>> 16)&0x7f] |
                            sp1[t >>> 24] |
                            sp0[   u&0x3f] |
                            sp0[(u >>> 8)&0xbf] |
                            sp1[(u >>> 16)&0x3f] |
                            sp1[(u >>> 24)&0xbf];

                    t = ((u = l ^ k[k1 + 3]) >>> 4) | (u << 28) | 0xc040c040;
                    u = (l ^ k[k1 + 2]) | 0x80008000;
                    r ^=   sp0[t&0x7f] |
                            sp0[(t >>> 8)&0xff]|
                            sp1[(t >>> 16)&0x7f] |
                            sp1[t >>> 24] |
                            sp0[   u&0x3f] |
                            sp0[(u >>> 8) & 0xbf]|
                            sp1[(u >>> 16)&0x3f] |
                            sp1[(u >>> 24) & 0xbf];
                } while ((k1 += 4) < end);

                l = (l >>> 1) | (l << 31);  // un-rotate
                r = (r >>> 1) | (r << 31);
                // Final permutation
                l ^= t = ((r >>> 1) ^ l) & 0x55555555;
                r ^= t << 1;
                r ^= t = ((l >>> 8) ^ r) & 0x00ff00ff;
                l ^= t << 8;
                l ^= t = ((r >>> 2) ^ l) & 0x33333333;
                r ^= t << 2;
                r ^= t = ((l >>> 16) ^ r) & 0x0000ffff;
                l ^= t << 16;
                l ^= t = ((r >>> 4) ^ l) & 0x0f0f0f0f;
                r ^= t << 4;
            } while ((end += 32) <= K);

            // After decryption the result is XORed with the previous chaining value; the saved
            // ciphertext then becomes the new chain.
            if (iv != null) {
                if (encrypt) {
                    il = l; ir = r;
                }
                else {
                    l ^= il; r ^= ir;
                    il = al; ir = ar;
                }
            }
            if (to != null) {
                lsbf(l, to, pos, 4);
                lsbf(r, to, pos + 4, 4);
                pos += 2 * 4;
            }
        }
        if (iv != null) {
            lsbf(il, iv, 0, 4);
            lsbf(ir, iv, 4, 4);
        }
    }

    /**
     * Reads len bits, at most 8, starting at bit pos. Each character of s carries 7 bits, most
     * significant first. For example, pos=10 and len=6 take the low 4 bits of char 1 and the top 2
     * bits of char 2.
     */
    static byte getBits(String s, int pos, int len)
    {
        int i;
        int j;
        byte a = (byte) s.charAt(i = pos / 7);
        // Drops the bits of this character that come before pos.
        a &= 0x7f >>> (j = pos % 7);
        // A positive j means the field runs into the next character by j bits; a negative j means
        // it ends inside this character, so the extra low bits are shifted off.
        if ((j = len - (7 - j)) > 0) {
            a = (byte) ((a << j) | ((byte) s.charAt(i + 1) >>> (7 - j)));
        }
        else
        if (j < 0) {
            a >>>= -j;
        }
        return a;
    }


    /**
     * Encodes each char as two big-endian bytes, followed by two zero bytes that come from the
     * array's default value. For example, "ab" gives 00 61 00 62 00 00. A null password throws.
     */
    static byte[] method20(String password)
    {
        byte[] P = new byte[2 * password.length() + 2];
        int n = password.length();
        for (int i = 0, j = 0;i < n;) {
            char c = password.charAt(i++);
            P[j] = (byte) (c >> 8);
            P[j + 1] = (byte) c;
            j += 2;
        }
        return P;
    }

    /**
     * Derives n bytes from password P, salt S, the ID byte d and the iteration count c. It uses an
     * 8-byte block size v and the 20-byte SHA-1 output size u. Null or empty P or S contribute no
     * bytes, and their copy loops do not run, so no modulo by zero occurs.
     */
    static byte[] method21(int n, int c, int d, byte[] P, byte[] S)
    {
        final int v = 8;
        final int u = 20;
        final int pl = P == null ? 0 : P.length;
        final int sl = S == null ? 0 : S.length;
        // Lengths are rounded up to whole v-byte blocks, so a 5-byte salt fills 8 bytes as bytes
        // 0-4 followed by bytes 0-2 again.
        final int p = (pl + v - 1) / v * v;
        final int s = (sl + v - 1) / v * v;
        byte[] D_S_P = new byte[v + p + s];
        for (int i = 0;i < v;i++) {
            D_S_P[i] = (byte) d;
        }
        for (int i = v, j = 0, k = v + s;i < k;i++) {
            D_S_P[i] = S[j % sl];
            ++j;
        }
        for (int i = v + s, j = 0, k = v + s + p;i < k;i++) {
            D_S_P[i] = P[j % pl];
            ++j;
        }
        // Output is produced in whole 20-byte blocks; for example, n=24 needs two blocks (40
        // bytes) and the extra bytes are trimmed at the end.
        byte[] A = new byte[(n + u - 1) / u * u];
        for (int i = 0;i < n;i += u) {
            // calc hash of D_S_P, store result in A(block #i)
            Util.method01(null, D_S_P, 0, D_S_P.length, A, i);
            // the iteration count c is shared by all blocks
            while (--c > 0) {
                // H = H(A-of-this-block)
                Util.method01(null, A, i, u, A, i);
            }
            // Only when another block is needed is the salt and password material changed; the d
            // prefix below index v is never changed.
            if (i + u < n) {
                // Modify D_S_P:
                // D_S_P = D_S_P + A-of-this-block-of-length-u
                for (int r = D_S_P.length - v;r >= v;r -= v) {
                    int accu = 1;
                    int bi = v % u;
                    for (int k = v - 1;k >= 0;--k) {
                        int kr = k + r;
                        accu += (((int) (A[i + (k % u)]) & 0xff) + ((int) (D_S_P[kr]) & 0xff));
                        D_S_P[kr] = (byte) accu;
                        accu >>>= 8;
                    }
                }
            }
        }
        // When n is a multiple of 20, A is returned as is; otherwise a trimmed copy is returned.
        if (A.length == n) {
            return A;
        }
        else {
            byte[] AA = new byte[n];
            System.arraycopy(A, 0, AA, 0, n);
            return AA;
        }
    }

}

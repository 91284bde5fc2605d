/*
 * Encodes binary data to base64 ASCII bytes and decodes it back, using two lookup tables built
 * when the class loads. The encoder feeds input bytes into a bit accumulator and emits one
 * alphabet symbol per six bits, padding the final group with '='. The decoder maps each input byte
 * through the reverse table, skips anything marked unknown, whitespace or padding, and emits a
 * byte as soon as enough six-bit groups have arrived. Both methods are static and keep no state
 * between calls.
 */
package com.ibm.etill.framework.xdm;

import java.io.ByteArrayOutputStream;

public class Base64utils {
    private final static String COPYRIGHT = " Licensed Materials - Property of Example Corp (c) Copyright Example Corp 1997, 2001.  All Rights Reserved.   US Government Users Restricted Rights - Use, duplication or  disclosure restricted by GSA ADP Schedule Contract with Example Corp.";
    
    /*-----------------------------------------*/
    // Table from 6-bit number to ascii character
    static final byte[] alphabet = {
        (byte) 'A', (byte) 'B', (byte) 'C', (byte) 'D', (byte) 'E', (byte) 'F', (byte) 'G', (byte) 'H'
        , (byte) 'I', (byte) 'J', (byte) 'K', (byte) 'L', (byte) 'M', (byte) 'N', (byte) 'O', (byte) 'P'
        , (byte) 'Q', (byte) 'R', (byte) 'S', (byte) 'T', (byte) 'U', (byte) 'V', (byte) 'W', (byte) 'X'
        , (byte) 'Y', (byte) 'Z'
        , (byte) 'a', (byte) 'b', (byte) 'c', (byte) 'd', (byte) 'e', (byte) 'f', (byte) 'g', (byte) 'h'
        , (byte) 'i', (byte) 'j', (byte) 'k', (byte) 'l', (byte) 'm', (byte) 'n', (byte) 'o', (byte) 'p'
        , (byte) 'q', (byte) 'r', (byte) 's', (byte) 't', (byte) 'u', (byte) 'v', (byte) 'w', (byte) 'x'
        , (byte) 'y', (byte) 'z'
        , (byte) '0', (byte) '1', (byte) '2', (byte) '3', (byte) '4', (byte) '5', (byte) '6', (byte) '7'
        , (byte) '8', (byte) '9'
        , (byte) '+', (byte) '/' };
    
    
    // Table from ascii character to 6-bit number
    static final byte[] alphabet2value;
    static {
        // Covers 7-bit codes only; base64decode maps negative bytes to -1 before indexing, so no
        // index of 128 or more is used. Non-negative entries are 6-bit values, and the negative
        // markers are the ones the switch in base64decode handles as unknown, whitespace and
        // padding.
        byte[] t = new byte[128];
        t[0] = -1;
        t[1] = -1;
        t[2] = -1;
        t[3] = -1;
        t[4] = -1;
        t[5] = -1;
        t[6] = -1;
        t[7] = -1;
        t[8] = -1;
        t[9] = -1;
        t[10] = -2;
        t[11] = -1;
        t[12] = -1;
        t[13] = -2;
        t[14] = -1;
        t[15] = -1;
        t[16] = -1;
        t[17] = -1;
        t[18] = -1;
        t[19] = -1;
        t[20] = -1;
        t[21] = -1;
        t[22] = -1;
        t[23] = -1;
        t[24] = -1;
        t[25] = -1;
        t[26] = -1;
        t[27] = -1;
        t[28] = -1;
        t[29] = -1;
        t[30] = -1;
        t[31] = -1;
        t[32] = -1;
        t[33] = -1;
        t[34] = -1;
        t[35] = -1;
        t[36] = -1;
        t[37] = -1;
        t[38] = -1;
        t[39] = -1;
        t[40] = -1;
        t[41] = -1;
        t[42] = -1;
        t[43] = 62;
        t[44] = -1;
        t[45] = -1;
        t[46] = -1;
        t[47] = 63;
        t[48] = 52;
        t[49] = 53;
        t[50] = 54;
        t[51] = 55;
        t[52] = 56;
        t[53] = 57;
        t[54] = 58;
        t[55] = 59;
        t[56] = 60;
        t[57] = 61;
        t[58] = -1;
        t[59] = -1;
        t[60] = -1;
        t[61] = -3;
        t[62] = -1;
        t[63] = -1;
        t[64] = -1;
        t[65] = 0;
        t[66] = 1;
        t[67] = 2;
        t[68] = 3;
        t[69] = 4;
        t[70] = 5;
        t[71] = 6;
        t[72] = 7;
        t[73] = 8;
        t[74] = 9;
        t[75] = 10;
        t[76] = 11;
        t[77] = 12;
        t[78] = 13;
        t[79] = 14;
        t[80] = 15;
        t[81] = 16;
        t[82] = 17;
        t[83] = 18;
        t[84] = 19;
        t[85] = 20;
        t[86] = 21;
        t[87] = 22;
        t[88] = 23;
        t[89] = 24;
        t[90] = 25;
        t[91] = -1;
        t[92] = -1;
        t[93] = -1;
        t[94] = -1;
        t[95] = -1;
        t[96] = -1;
        t[97] = 26;
        t[98] = 27;
        t[99] = 28;
        t[100] = 29;
        t[101] = 30;
        t[102] = 31;
        t[103] = 32;
        t[104] = 33;
        t[105] = 34;
        t[106] = 35;
        t[107] = 36;
        t[108] = 37;
        t[109] = 38;
        t[110] = 39;
        t[111] = 40;
        t[112] = 41;
        t[113] = 42;
        t[114] = 43;
        t[115] = 44;
        t[116] = 45;
        t[117] = 46;
        t[118] = 47;
        t[119] = 48;
        t[120] = 49;
        t[121] = 50;
        t[122] = 51;
        t[123] = -1;
        t[124] = -1;
        t[125] = -1;
        t[126] = -1;
        t[127] = -1;
        
        alphabet2value = t;
    }
    
    /*-----------------------------------------*/
    /**
     * Base64encode
     * 
     * Converts the given plaintext into base64 ASCII encoded data.
     * 
     * @param plaintext the data to be encoded, in binary.
     * @return byte[] the same data, in base64 ASCII encoded form, in binary.
     */
    public static byte[] base64encode(byte[] plaintext) {
        // Sized to the exact output length, because every started 3-byte group yields 4 symbols: 5
        // input bytes give 4 * (7 / 3) = 8.
        ByteArrayOutputStream encodedText = new ByteArrayOutputStream(4 * ((plaintext.length + 2) / 3)) ;
        int accu = 0 ;
        int validBits = 0 ;
        for (int i = 0; i < plaintext.length; i++) {
            // accu is never cleared, so older bits overflow out of the int, but at most 12 bits
            // are pending after this step and only those low bits are ever read.
            accu = (accu << 8) + (0xFF & ((int)plaintext[i])) ;
            validBits += 8 ;
            // Emits a symbol for each complete 6-bit group, taking the highest pending bits first.
            while (validBits >= 6) {
                validBits -= 6 ;
                encodedText.write(alphabet[(accu >>> validBits) & 0x3F]) ;
            }
        }
        // Left-over bits can only be 2 or 4, since the total is a multiple of 8. One input byte
        // gives 8 bits, one symbol uses 6, and the last 2 are shifted left by 4 into a final
        // symbol followed by two '=' signs; two bytes leave 4 bits, shifted left by 2, and one
        // '='. Empty input writes nothing.
        if (validBits > 0) {
            switch (validBits) {
                case 2:
                    encodedText.write(alphabet[(accu & 0x3) << 4]) ;
                    encodedText.write((byte) '=') ;
                    encodedText.write((byte) '=') ;
                    break ;
                case 4:
                    encodedText.write(alphabet[(accu & 0xF) << 2]) ;
                    encodedText.write((byte) '=') ;
                    break ;
            }
        }
        return encodedText.toByteArray() ;
    }
    
    /*-----------------------------------------*/
    /**
     * Base64decode
     * 
     * Converts the given base64 encoded data into plaintext.
     * 
     * @param codedValue the data to be decoded, in base64 ASCII coded form, in binary.
     * @return byte[] the same data, but in binary form.
     */
    public static byte[] base64decode(byte[] codedValue) {
        // 3 * ceil(n / 4) is only the initial capacity; skipped bytes make the real output
        // shorter.
        ByteArrayOutputStream decodedValue = new ByteArrayOutputStream(3 * ((codedValue.length + 3)/4)) ;
        int accu = 0 ;
        int gCnt = 0 ;
        for (int i=0; i < codedValue.length; i++) {
            int v = codedValue[i] ;
            // Bytes of 128 and above are negative in Java and count as unknown rather than
            // indexing past the table.
            v = v < 0 ? -1 : (int) alphabet2value[v] ;
            switch (v) {
                // All three markers skip the byte without touching accu or gCnt, so whitespace or
                // padding inside the data is ignored rather than ending the decode.
                case -1 :
                    break ; // unknown symbol
                case -2 :
                    break ; // whitespace
                case -3 :
                    break ; // padding char
                default :
                    accu = (accu << 6) + v ;
                    // gCnt counts 6-bit groups in the current 4-symbol block. After 2 groups the
                    // top 8 of 12 bits form a byte, after 3 groups bits 9 to 2 of 18, after 4
                    // groups the low 8 of 24, and the block restarts. Symbol values 19, 22, 5, 46
                    // give 0x4D, 0x61, 0x6E.
                    switch (++gCnt) {
                        case 2:
                            decodedValue.write((accu & 0x0FF0) >>> 4) ;
                            break ;
                        case 3:
                            decodedValue.write((accu & 0x03FC) >>> 2) ;
                            break ;
                        case 4:
                            decodedValue.write(accu & 0x00FF) ;
                            gCnt = 0 ;
                            break ;
                    }
            }
        }
        // A trailing lone symbol yields no byte, since output starts only at the second group of a
        // block.
        return decodedValue.toByteArray() ;
    }

}

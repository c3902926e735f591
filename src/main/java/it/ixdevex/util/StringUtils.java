/*
 * String helpers for debug output, list persistence and hex encoding. split reverses join for
 * items without the separator, except that null items come back as empty strings and a list
 * holding only one empty item comes back empty. join, split and toKeyValueString catch their
 * failures and return an empty result instead of throwing.
 */
package it.ixdevex.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StringUtils {
    // Formats alternating key/value arguments as "[k1: v1, k2: v2, ...]".
    public static String toKeyValueString(String... params) {
        String s="";
        try {
            StringBuilder builder=new StringBuilder();
            builder.append("[");
            for(int i=0; i<params.length; i+=2) {
                builder.append(params[i]+": "+params[i+1]);
                // No separator follows the last pair. An odd argument count makes params[i+1]
                // fail, and the catch then returns the empty string.
                if(i+2!=params.length) {
                    builder.append(", ");
                }
            }
            builder.append("]");
            s=builder.toString();
        } catch(Exception e) {
        }
        return s;
    }

    // Items are separated by the record separator symbol.
    public static String join(List<String> list) {
        String s="";
        try {
            StringBuilder builder=new StringBuilder();
            boolean first=true;
            for(String item : list) {
                if(first) {
                    first=false;
                } else {
                    builder.append("\u241e");
                }
                if(item!=null) {
                    builder.append(item);
                }
            }
            s=builder.toString();
        } catch(Exception e) {
        }
        return s;
    }

    public static List<String> split(String value) {
        List<String> list;
        try {
            if(value!=null && !value.isEmpty()) {
                // The limit -1 keeps trailing empty items, so a list ending in an empty or null
                // item keeps its length.
                list=Arrays.asList(value.split("\u241e", -1));
            } else {
                list=new ArrayList<String>(0);
            }
        } catch(Exception e) {
            list=new ArrayList<String>(0);
        }
        return list;
    }

    public static String toHex(byte[] bytes) {
        StringBuilder builder=new StringBuilder();
        for(byte b : bytes) {
            // Masking with 0xff maps negative bytes to 0-255, so each byte gives exactly two
            // digits; for example, -1 gives ff.
            builder.append(String.format("%02x", b&0xff));
        }
        return builder.toString();
    }
}

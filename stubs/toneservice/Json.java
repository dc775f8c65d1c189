// Tone service stand-in: writes the JSON of its answers by hand.
package toneservice;

import java.util.List;

final class Json {

    /** Already written JSON, put in as it is. */
    static final class Raw {
        final String text;

        Raw(String text) {
            this.text = text;
        }
    }

    /** An object from name, value pairs; a value is a String, Number, Boolean, Raw or null. */
    static String obj(Object... pairs) {
        StringBuilder b = new StringBuilder("{");
        for (int i = 0; i < pairs.length; i += 2) {
            if (i > 0) b.append(',');
            str(b, (String) pairs[i]);
            b.append(':');
            Object v = pairs[i + 1];
            if (v == null) b.append("null");
            else if (v instanceof Raw) b.append(((Raw) v).text);
            else if (v instanceof Number || v instanceof Boolean) b.append(v);
            else str(b, v.toString());
        }
        return b.append('}').toString();
    }

    static Raw arr(List<String> items) {
        return new Raw("[" + String.join(",", items) + "]");
    }

    static String code(String returnCode) {
        return obj("returnCode", returnCode);
    }

    private static void str(StringBuilder b, String s) {
        b.append('"');
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') b.append('\\').append(c);
            else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
            else b.append(c);
        }
        b.append('"');
    }
}

// Stand-in for Bukkit's ChatColor: the chat formatting codes, written after the section sign.
package org.bukkit;

public enum ChatColor {

    BLACK('0'), DARK_BLUE('1'), DARK_GREEN('2'), DARK_AQUA('3'), DARK_RED('4'), DARK_PURPLE('5'),
    GOLD('6'), GRAY('7'), DARK_GRAY('8'), BLUE('9'), GREEN('a'), AQUA('b'), RED('c'),
    LIGHT_PURPLE('d'), YELLOW('e'), WHITE('f'), MAGIC('k'), BOLD('l'), STRIKETHROUGH('m'),
    UNDERLINE('n'), ITALIC('o'), RESET('r');

    public static final char COLOR_CHAR = '\u00A7';

    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return new String(new char[] {COLOR_CHAR, code});
    }

    /** The colour whose code is the first character of the text, or null. */
    public static ChatColor getByChar(String code) {
        // Null or empty gives null here; Bukkit throws on both.
        if (code == null || code.isEmpty()) {
            return null;
        }
        for (ChatColor color : values()) {
            if (color.code == Character.toLowerCase(code.charAt(0))) {
                return color;
            }
        }
        return null;
    }

    /** Turns altColorChar followed by a known code into a real colour code. */
    public static String translateAlternateColorCodes(char altColorChar, String text) {
        char[] chars = text.toCharArray();
        for (int i = 0; i + 1 < chars.length; i++) {
            if (chars[i] == altColorChar && getByChar(String.valueOf(chars[i + 1])) != null) {
                chars[i] = COLOR_CHAR;
                chars[i + 1] = Character.toLowerCase(chars[i + 1]);
            }
        }
        return new String(chars);
    }

    public static String stripColor(String text) {
        return text == null ? null : text.replaceAll(COLOR_CHAR + "[0-9a-fk-orA-FK-OR]", "");
    }
}

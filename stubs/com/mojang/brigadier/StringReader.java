// Stand-in for Brigadier (not served here): a cursor over a typed command line.
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class StringReader {
    private final String string;
    private int cursor;

    public StringReader(String string) {
        this.string = string;
    }

    public String getString() {
        return string;
    }

    public int getCursor() {
        return cursor;
    }

    public void setCursor(int cursor) {
        this.cursor = cursor;
    }

    public boolean canRead() {
        return cursor < string.length();
    }

    public char peek() {
        return string.charAt(cursor);
    }

    public void skip() {
        cursor++;
    }

    public static boolean isAllowedInUnquotedString(char c) {
        return c >= '0' && c <= '9' || c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z' || c == '_' || c == '-' || c == '.' || c == '+';
    }

    public String readUnquotedString() {
        int start = cursor;
        while (canRead() && isAllowedInUnquotedString(peek())) skip();
        return string.substring(start, cursor);
    }

    /** One unquoted word, or the text between a pair of double quotes. */
    public String readString() throws CommandSyntaxException {
        // Only double quotes, with no backslash escapes. Brigadier also accepts single quotes and
        // lets a backslash escape the quote or itself.
        if (!canRead() || peek() != '"') return readUnquotedString();
        int end = string.indexOf('"', cursor + 1);
        if (end < 0) throw error("Unclosed quoted string");
        String quoted = string.substring(cursor + 1, end);
        cursor = end + 1;
        return quoted;
    }

    public double readDouble() throws CommandSyntaxException {
        int start = cursor;
        while (canRead() && (peek() >= '0' && peek() <= '9' || peek() == '.' || peek() == '-')) skip();
        try {
            return Double.parseDouble(string.substring(start, cursor));
        } catch (NumberFormatException e) {
            cursor = start;
            throw error("Expected double");
        }
    }

    /** An error that shows the line up to the cursor. */
    public CommandSyntaxException error(String message) {
        return new CommandSyntaxException(message + " at position " + cursor + ": " + string.substring(0, cursor) + "<--[HERE]");
    }
}

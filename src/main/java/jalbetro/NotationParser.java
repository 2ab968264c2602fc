/*
 * Static helpers that read board squares and numbers out of text at a given offset.
 */
package jalbetro;

public class NotationParser {

    public static int parseSquare(String input, int offset) {
        // Letters a to g give columns 1 to 7 and any other character gives column 8, so "e2" gives
        // 25 and "h3" gives 38.
        int column = 8;
        switch (input.charAt(offset)) {
            case 'a':
                column = 1;
                break;
            case 'b':
                column = 2;
                break;
            case 'c':
                column = 3;
                break;
            case 'd':
                column = 4;
                break;
            case 'e':
                column = 5;
                break;
            case 'f':
                column = 6;
                break;
            case 'g':
                column = 7;
        }

        // A non-digit rank makes digitValue return -1, giving a negative square such as -5 for
        // "e?".
        return digitValue(input.charAt(offset + 1)) * 10 + column;
    }

    public static int digitValue(char character) {
        switch (character) {
            case '0':
                return 0;
            case '1':
                return 1;
            case '2':
                return 2;
            case '3':
                return 3;
            case '4':
                return 4;
            case '5':
                return 5;
            case '6':
                return 6;
            case '7':
                return 7;
            case '8':
                return 8;
            case '9':
                return 9;
            default:
                return -1;
        }
    }

    public static int parseNumber(String input, int offset) {
        int sign = 1;
        // A non-digit first character is skipped, and only '-' makes the result negative.
        if (digitValue(input.charAt(offset)) == -1) {
            if (input.charAt(offset) == '-') {
                sign = -1;
            }
            offset++;
        }

        int place = 1;
        int value = 0;

        int lastDigit;
        for (lastDigit = offset + 1; lastDigit < input.length() && digitValue(input.charAt(lastDigit)) >= 0; ++lastDigit) {
        }

        // Digits are summed from the right with growing place values, so "-12x" reads as 2*1 +
        // 1*10 = 12, negated to -12.
        for (int index = lastDigit - 1; index >= offset; --index) {
            value += digitValue(input.charAt(index)) * place;
            place *= 10;
        }

        return sign * value;
    }
}

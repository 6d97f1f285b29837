package t4;

class f_2  extends e_2 {
    public static int a(int  value, int minimum) {
        return value < minimum ? minimum : value;
    }
    public static int b(int value, int maximum) {
        return value > maximum ? maximum : value;
    }
    /**
     * Throws when minimum exceeds maximum; c(5, 0, 3) returns 3.
     */
    public static int c(int value, int minimum, int maximum) {
        if (minimum > maximum) {
            throw new IllegalArgumentException("Cannot coerce value to an empty range: maximum " + maximum + " is less than minimum " + minimum + '.');
        } else {
            return value < minimum ? minimum : (value > maximum ? maximum : value);
        }
    }
    public static a_2 d(int from, int to) {
        return a_2.e.a(from, to, -1);
    }

    /**
     * Half-open range from..to-1; to at Integer.MIN_VALUE cannot be decremented, so c_2.g.a() is
     * returned instead.
     */
    public static c_2 e(int from, int to) {
        return to <= Integer.MIN_VALUE ? c_2.g.a() : new c_2(from, to - 1);
    }

}

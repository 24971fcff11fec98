package us.evveno.algebra.poly;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import us.evveno.complex.Fraction;
import us.evveno.complex.IntegerValue;
import us.evveno.complex.Numeric;
import us.evveno.complex.Value;
import us.evveno.function.Expression;
import us.evveno.function.Multiply;
import us.evveno.function.Negate;
import us.evveno.function.Power;

/**
 * Integer factorisation for exact radicals. A factorisation is an int array of pairs {prime,
 * exponent, prime, exponent, ...}; the primes of a fraction's denominator have
 * negative exponents.
 */
public class Factorization {
    /** Trial division goes no further; a number with a larger cofactor has no factorisation. */
    private static final int LIMIT = 1 << 16;

    /** The factorisation of |value| for an integer or a fraction; null for zero, other values or too large factors. */
    public static int[] factorize(Value value) {
        if (value instanceof IntegerValue) {
            return factorize(((IntegerValue) value).bigIntegerValue().abs(), BigInteger.ONE);
        } else if (value instanceof Fraction) {
            return factorize(((Fraction) value).getNumerator().abs(), ((Fraction) value).getDenominator().abs());
        }
        return null;
    }

    public static int[] primeFactors(Value value) {
        return factorize(value);
    }

    public static int[] factorPairs(Value value) {
        return factorize(value);
    }

    private static int[] factorize(BigInteger n, BigInteger d) {
        if (n.signum() == 0 || d.signum() == 0) {
            return null;
        }
        List<Integer> pairs = new ArrayList<>();
        int p = 2;
        for (; p <= LIMIT && BigInteger.valueOf((long) p * p).compareTo(n.max(d)) <= 0; p++) {
            BigInteger prime = BigInteger.valueOf(p);
            int e = 0;
            for (; n.mod(prime).signum() == 0; e++) {
                n = n.divide(prime);
            }
            for (; d.mod(prime).signum() == 0; e--) {
                d = d.divide(prime);
            }
            if (e != 0) {
                pairs.add(p);
                pairs.add(e);
            }
        }
        // What is left of the numerator and of the denominator is 1 or a prime.
        if (p > LIMIT || n.bitLength() > 31 || d.bitLength() > 31) {
            return null;
        }
        for (BigInteger rest : new BigInteger[] { n, d }) {
            if (rest.compareTo(BigInteger.ONE) > 0) {
                pairs.add(rest.intValue());
                pairs.add(rest == n ? 1 : -1);
            }
        }
        int[] result = new int[pairs.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = pairs.get(i);
        }
        return result;
    }

    public static int gcd(int a, int b) {
        return b == 0 ? Math.abs(a) : gcd(b, a % b);
    }

    /** The largest g whose power g^degree divides the numerator. */
    public static int powerGcd(int[] factors, int degree) {
        int g = 1;
        for (int i = 0; i < factors.length; i += 2) {
            for (int k = 0; k < factors[i + 1] / degree; k++) {
                g *= factors[i];
            }
        }
        return g;
    }

    /** The smallest r whose power r^degree times the fraction leaves no denominator. */
    public static int remainderGcd(int[] factors, int degree) {
        int r = 1;
        for (int i = 0; i < factors.length; i += 2) {
            for (int k = 0; k < (degree - 1 - factors[i + 1]) / degree; k++) {
                r *= factors[i];
            }
        }
        return r;
    }

    /** Whether every exponent is a multiple of factor. */
    public static boolean hasFactor(int[] factors, int factor) {
        for (int i = 1; i < factors.length; i += 2) {
            if (factors[i] % factor != 0) {
                return false;
            }
        }
        return true;
    }

    /** The number the factorisation stands for, times the sign. */
    public static Numeric toNumeric(int[] factors, int sign) {
        BigInteger n = BigInteger.valueOf(sign);
        BigInteger d = BigInteger.ONE;
        for (int i = 0; i < factors.length; i += 2) {
            BigInteger power = BigInteger.valueOf(factors[i]).pow(Math.abs(factors[i + 1]));
            if (factors[i + 1] > 0) {
                n = n.multiply(power);
            } else {
                d = d.multiply(power);
            }
        }
        return d.equals(BigInteger.ONE) ? new IntegerValue(n) : new Fraction(n, d);
    }

    public static Numeric productOfFactors(int[] factors, int sign) {
        return toNumeric(factors, sign);
    }

    /** The factorisation written out, e.g. 2^3*3^2; a prime stays a plain integer. */
    public static Expression rootOfFactors(int[] factors, int sign) {
        Expression result = null;
        for (int i = 0; i < factors.length; i += 2) {
            Expression factor = new IntegerValue(factors[i]);
            if (factors[i + 1] != 1) {
                factor = new Power(factor, new IntegerValue(factors[i + 1]));
            }
            result = result == null ? factor : new Multiply(result, factor);
        }
        if (result == null) {
            return new IntegerValue(sign);
        }
        return sign < 0 ? new Negate(result) : result;
    }
}

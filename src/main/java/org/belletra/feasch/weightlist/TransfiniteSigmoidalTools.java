/*
 * Stores a signed value as one double: an integer major part picks a band, and a sigmoid squeezes
 * the rest into that band. MajSig holds the major and a raw value n. create builds a MajSig from a
 * plain number, decode unpacks an encoded double, and encode packs one back. add always decodes
 * the base, applies a rule chosen by comparing the two majors, then re-encodes. A shared singleton
 * is handed to the weight sorter, and main and timing self-test the arithmetic.
 */
package org.belletra.feasch.weightlist;

import org.belletra.java.util.General;

/** supports addition on numbers made of a major (integer) component and a sigmoidally compressed minor segment;
 * each major component M other than 0 is encoded within (M, M+1) for positive M or (M-1, M) for negative M,
 * and the zero major component within the plain sigmoidal range
 */
public class TransfiniteSigmoidalTools implements SchemaWeightMultiSorter.IWeightUpdater {

    
    /** represents a number expressed as a Major component (an integer) and a segment expression (fraction 1) */
    static class MajSig {
        /**
         * Major part, truncated toward zero, so 4.7 gives 4 and -4.7 gives -4.
         */
        int M;
        /**
         * Raw value that still includes the major, not just the fraction; encode subtracts M back
         * out before compressing.
         */
        double n;
        
        public MajSig() {}
        public double get() { return encode(this); }
        /**
         * Takes a plain number as is, with no compression until encode: create(3.6) gives M=3,
         * n=3.6.
         */
        public static MajSig create(double base) { 
            MajSig b = new MajSig();
            b.M = (int)base;
            b.n = base;
            return b;
        }
        
        /**
         * Inverse of encode. For M>0 the band centre M+.5 is removed and s2i stretches the
         * remainder back, so n = M + s2i(d-.5-M). M<0 mirrors this around M-.5, and M=0 just
         * inverts the plain sigmoid.
         */
        static MajSig decode(double d) {
            MajSig ms = new MajSig();
            ms.M = (int)d;
            if (ms.M>0)
                ms.n = ms.M + s2i(d-.5-ms.M);
            else if (ms.M<0)
                ms.n = ms.M + s2i(d+.5-ms.M);
            else ms.n = si(d);
            return ms;        
        }

        /**
         * Compresses n-M with half the sigmoid around centre M+.5, or M-.5 when M is negative; for
         * M=0 the full sigmoid is used with no offset.
         */
        static double encode(MajSig ms) {
            return ms.M>0 ? .5+ms.M+s2(ms.n-ms.M) : ms.M<0 ? -.5+ms.M+s2(ms.n-ms.M) : s(ms.n);
        }        
    }

    static double s(double d) { return SigmoidalTools.sigmoidal(d); }
    /**
     * Half-scale sigmoid so the compressed part fits a band of width one; s2i doubles its input
     * before inverting to undo the halving.
     */
    static double s2(double d) { return SigmoidalTools.sigmoidal(d)/2; }
    static double si(double d) { return SigmoidalTools.sigmoidalInverse(d); }
    static double s2i(double d) { return SigmoidalTools.sigmoidalInverse(d*2); }

    
    /**
     * Encodes a plain number: create(4.0) gives M=4, n=4 and so .5+4+s2(0), which main checks
     * against 4.5.
     */
    public double create(double base) { 
        return MajSig.create(base).get();
    }
    
    
    /**
     * The base is read as an encoded value and the delta as a plain number. If the delta's major
     * is zero, smaller in magnitude or equal to the base's, it is summed into the base's n and
     * stays in the base's band.
     */
    public double add(double base, double delta) {
        MajSig b = MajSig.decode(base);
        MajSig d = MajSig.create(delta);
        if (d.M==0) return addright(b, d);
        if (Math.abs(d.M)<Math.abs(b.M)) return addright(b, d);
        if (d.M==b.M) return addright(b, d);
        // Example with base band 3 and delta -3.4: after summing, dir = b.n/3 keeps band 3 if the
        // sum is still at least 3, moves to band -3 if it is at most -3, and otherwise falls to
        // band 0.
        if (d.M==-b.M) {
            // sliding into differing major components on the opposite side
            b.n+=d.n;
            double dir = b.n/b.M;
            if (dir>=1) return b.get();
            if (dir<=-1) { b.M=d.M; return b.get(); }
            b.M=0;
            return b.get();
        }
        // big d is adopted over small b
        d.n+=b.n;
        return d.get();
    }
    
    /**
     * Mutates b, which add has just decoded into a fresh object, so no caller's value changes.
     */
    private double addright(MajSig b, MajSig d) {
        b.n+=d.n;
        return b.get();
    }
    /**
     * Adds on the encoded value directly: the offset from the band centre is doubled into sigmoid
     * scale, combined by sigmoidalAdd, then halved back; floor and ceil truncate toward zero as
     * create does.
     */
    double addDelta(double base, double delta) {
        double major = base<0 ? Math.ceil(base) : Math.floor(base);
        
        if (major==0) return SigmoidalTools.sigmoidalAdd(base, delta);
        else if (major>0) return major+.5+ SigmoidalTools.sigmoidalAdd(2*(base-.5-major), delta)/2;
        else return major-.5+ SigmoidalTools.sigmoidalAdd(2*(base+.5-major), delta)/2;
    }

    /**
     * Each iteration draws three multiples of 0.1 in [-5, 4.9]. When doit is set, it counts draws
     * where a+b+c and c+b+a differ by more than 1e-6; otherwise it times only the loop and the
     * random draws.
     */
    public static void timing(int COUNT, boolean doit) {
        TransfiniteSigmoidalTools s = new TransfiniteSigmoidalTools();
        int x=0;
        
        long t0 = System.nanoTime();
        for (int i=COUNT; i>0; i--) {
            double a = ((int)(Math.random()*100))/10.0 - 5;
            double b = ((int)(Math.random()*100))/10.0 - 5;
            double c = ((int)(Math.random()*100))/10.0 - 5;
            // Starts at 1e-8 so a run without doit stays below the 1e-6 threshold and counts
            // nothing.
            double r1 = 1e-8;
            if (doit) {
                r1 += s.add(s.add(s.create(a), b), c);
                r1 -= s.add(s.add(s.create(c), b), a);
            }
            if (Math.abs(r1)>1e-6) x++;
        }
        long t1 = System.nanoTime();
        System.out.println(COUNT+" "+(doit ? "computations (initial plus 2) [of which "+x+" had mismatched negatives] " : "baseline")+" in "+General.makeTimeStringNano(t1 - t0));
    }

    /**
     * Running failure count across all check calls; it is never reset.
     */
    static int errors = 0;
    /**
     * Prints each result and reports a failure to stderr when it is NaN or differs from the
     * expectation by more than 1e-10.
     */
    public static void check(String msg, double d1, double d2) {
        System.out.println(msg+" "+d1);
        if (Math.abs(d1-d2)>1e-10 || Double.isNaN(d1)) { System.err.println(msg+" "+d1+" (expected "+d2+")"); errors++; }
    }
    
    public static void main(String[] args) {
        TransfiniteSigmoidalTools s = new TransfiniteSigmoidalTools();
        check("s.create(4.0)", s.create(4.0), 4.5);
        check("s.create(-4.25)", s.create(-4.25), -4.6);
        check("s.add(4.5, 0)", s.add(4.5, 0), 4.5);
        check("s.add(s.create(4.0), 1)", s.add(s.create(4.0), 1), 4.75);
        check("s.add(s.create(4.0), -1)", s.add(s.create(4.0), -1), 4.25);
        check("s.add(s.create(-4.0), 1)", s.add(s.create(-4.0), 1), -4.25);
        check("s.add(s.create(1.0), 4)", s.add(s.create(1.0), 4), 4.75);
        check("s.add(s.create(3.6), -3.4) = s.add(s.create(-3.4), 3.6)", 
                s.add(s.create(3.6), -3.4), s.add(s.create(-3.4), 3.6));
        check("s.add(s.create(3.6), -3.4) = -s.add(s.create(3.4), -3.6)", 
                s.add(s.create(3.6), -3.4), -s.add(s.create(3.4), -3.6));
        check("s.add(s.create(1.8), -1.25) = -s.add(s.create(1.25), -1.8)", 
                s.add(s.create(1.8), -1.25), -s.add(s.create(1.25), -1.8));
        check("s.add(s.create(-1.5), -0.4) = s.add(s.create(-0.4), -1.5)", 
                s.add(s.create(-1.5), -0.4), s.add(s.create(-0.4), -1.5));

        for (int i=0; i<100; i++) {
            double a = ((int)(Math.random()*100))/10.0 - 5;
            double b = ((int)(Math.random()*100))/10.0 - 5;
            double c = ((int)(Math.random()*100))/10.0 - 5;
            System.out.println("a = "+a+", b = "+b+", c = "+c+" ("+(int)a+")");
            check("s.add(s.create(a), b) = s.add(s.create(b), a)",
                    s.add(s.create(a), b), s.add(s.create(b), a));
            // Skips the associativity check when any pair among a, b, c has nonzero opposite
            // majors, the case add settles by switching bands.
            if (MajSig.create(a).M+MajSig.create(b).M==0 && MajSig.create(a).M!=0 ||
                    MajSig.create(a).M+MajSig.create(c).M==0 && MajSig.create(a).M!=0 ||
                        MajSig.create(c).M+MajSig.create(b).M==0 && MajSig.create(c).M!=0) {
                System.out.println("skipping because results not defined");
            } else {
                check("a +s b +s c = c +s b +s a",
                        s.add(s.add(s.create(a), b), c), s.add(s.add(s.create(c), b), a));
            }
        }


        if (errors>0)
            System.err.println("\nTHERE WERE "+errors+" ERRORS!");
        else
            System.out.println("(no errors)\n");
            
        
        timing(100000, true);
        timing(100000, false);
        timing(100000, false);
        timing(100000, true);
    }
    
    /**
     * The class has no instance fields, so one instance can be shared; getSingleton hands it to
     * the sorter in WeightListExecutor.
     */
    static TransfiniteSigmoidalTools singleton = new TransfiniteSigmoidalTools();
    public static SchemaWeightMultiSorter.IWeightUpdater getSingleton() { return singleton; } 

}

/*
 * Plain data holder for an ECG analysis result: spans, waves, peaks, intervals, counts and a clock
 * time are grouped in nested classes, with no logic beyond ClockTime's conversions.
 */
package com.privizo.ai.ecg;

public class EcgReport
{
    public static class Span
    {
        public int start;
        public int end;
    }

    public static class Wave
    {
        public int duration;
        public double amplitude;
        public Point point;
    }

    public static class ShortSet
    {
        public short first;
        public short second;
        public short third;
        public short fourth;
    }

    /**
     * Point, Peaks, Leads, Morphology, Triplet and Pulses are inner, not static, classes, so Java
     * code can create them only through an EcgReport instance, as in report.new Point().
     */
    public class Point
    {
        public int index;
        public int onset;
        public int offset;
        public int peak;
    }

    public class Peaks
    {
        public int qPeak;
        public int rPeak;
        public int tPeak;
        public int pPeak;
        public Point point;
    }

    public class Leads
    {
        public Point leadA;
        public Point leadB;
        public Point leadC;
    }

    public class Morphology
    {
        public short type;
        public int polarity;
        public short width;
        public int height;
        public Point first;
        public Point second;
        public Point third;
    }

    public static class ClockTime
    {
        public byte hour;
        public byte minute;
        public byte second;

        /**
         * The bytes widen to int before multiplying, so 1:02:03 gives 3600 + 120 + 3 = 3723
         * seconds.
         */
        public long toSeconds()
        {
            return hour * 3600 + minute * 60 + second;
        }

        @Override
        public String toString() {
            // There is no zero padding, so 9:05:07 prints as 9:5:7.
            return String.format("%d:%d:%d", hour, minute, second);
        }
    }

    public class Triplet
    {
        public Point valueA;
        public Point valueB;
        public Point valueC;
    }

    public static  class WaveFeatures
    {
        public int startIndex;
        public int endIndex;

        public Span spanU;
        public Span spanP;
        public Span spanQ;
        public Span spanR;
        public Span spanS;
        public Span spanX;
        public Span spanV;
        public Span spanW;
        public Span spanT;
        public Span spanY;
    }

    /**
     * Groups five WaveFeatures records, each with its own index range, under one outer range.
     */
    public static class Segments
    {
        public int startIndex;
        public int endIndex;

        public WaveFeatures featuresA;
        public WaveFeatures featuresB;
        public WaveFeatures featuresC;
        public WaveFeatures featuresD;
        public WaveFeatures featuresE;
    }

    public static class Counts
    {
        public int countA;
        public int countB;
        public int countC;
        public int countD;
        public int countE;
    }

    public class Pulses
    {
        public Point pulseA;
        public Point pulseB;
        public Point pulseC;
    }

    public static class Intervals
    {
        public int rr;
        public int pr;
        public int pp;
        public int qt;
        public int qtc;
        public int qrs;
        public int st;
        public int pt;
        public int tp;
    }

    public double amplitude;
    public short gain;
    public Counts counts;
    public Peaks peaks;
    public Triplet [] triplets;
    public Intervals intervals;

    public ShortSet shortSet;

    public Leads leads;
    public Pulses pulses;
    public Wave[] waves;
    public Wave[] altWaves;
    public Morphology morphology;
    public Point point;

    public ClockTime clock;

    public Segments segments;
    public WaveFeatures waveFeatures;
}

/*
 * Holds attribute id tables as int arrays, plus plain int positions into those arrays, all as
 * public static finals with no methods. The int positions have literal values, so they are
 * compile-time constants that javac copies into every class that reads them. The arrays start null
 * and are filled once, by the static initializer, when the class is initialized. Each non-empty
 * array lists its ids in ascending order with no id repeated inside it. One id can sit in several
 * arrays at different positions, so a position only means something together with the array it
 * indexes.
 */
package app.ui.attrs;

// Styleable attribute id arrays and the indices of attributes within them.
public final class ResourceIds {

  /**
   * a receives 29 ids in the static block, at positions 0 to 28. The final modifier fixes only the
   * reference, not the elements, so a value written into this array through any holder of it is
   * what every later reader sees.
   */
  public static final int[] a;

  /**
   * A holds 22 ids, at positions 0 to 21. Its last two ids, 2130903984 and 2130903992, also appear
   * in a0, o2, q1, B4 and l5, each time at other positions (20 and 21 here, 8 and 9 in B4). Being
   * a blank final, it must be assigned exactly once in the static block or the class does not
   * compile.
   */
  public static final int[] A;

  /**
   * A0 is the 26th slot of an array, so it only works with arrays of 26 or more ids, such as a
   * (29), U4 (26, where 25 is the last slot) or D6 (30). Used with A, which has 22 ids, it would
   * throw ArrayIndexOutOfBoundsException.
   */
  public static final int A0 = 25;

  /**
   * A position of 29 is one past the end of a, whose 29 ids fill positions 0 to 28. It needs an
   * array of at least 30 ids, such as D6.
   */
  public static final int A1 = 29;

  /**
   * Worked example: indexing a with 11 reads its twelfth id, 2130903377. The same number used with
   * another array reads whatever sits in that array's twelfth slot.
   */
  public static final int A2 = 11;

  /**
   * Position 1 is valid in every array except the empty d and q and the arrays that hold a single
   * id, such as b, c, W, l1, G1, P4, Q4, S4, c4, e4, j4, k4, j5 and K6.
   */
  public static final int A3 = 1;

  /**
   * A4 holds three ids, so its valid positions are 0 to 2.
   */
  public static final int[] A4;
  /**
   * Position 14 is the fifteenth slot. In a it reads 2130903548.
   */
  public static final int A5 = 14;

  /**
   * Position 0 reads the first id and fails only on the two empty arrays, d and q.
   */
  public static final int A6 = 0;

  /**
   * B has the same value as A6, C4 and other zero constants. Because javac inlines only the
   * number, code that reads any of them sees no difference at runtime.
   */
  public static final int B = 0;

  /**
   * Counting by one, the run z0 = 24, A0 = 25, B0 = 26 continues up to M0 = 37. N0 then jumps to
   * 39, so no constant in that run holds 38.
   */
  public static final int B0 = 26;

  /**
   * Position 30 needs at least 31 ids. The arrays here that are that long are v, d1, e1, g1, a0,
   * a2, q1, Y3 and l5. D6, with 30 ids, stops one short.
   */
  public static final int B1 = 30;

  public static final int B2 = 12;

  /**
   * B3 holds six ids, at positions 0 to 5.
   */
  public static final int[] B3;

  /**
   * B4 holds 10 ids. Its id 2130903408 sits at position 6, while the same id is at position 12 in
   * a and 3 in k.
   */
  public static final int[] B4;

  /**
   * The capital letters followed by 5 rise by one from A5 = 14 to Z5 = 39.
   */
  public static final int B5 = 15;

  public static final int B6 = 1;

  /**
   * The single capital letters B through V take the values 0 to 20 in steps of one.
   */
  public static final int C = 1;

  public static final int C0 = 27;

  public static final int C1 = 31;

  public static final int C2 = 13;

  /**
   * C3 and G3 differ only in their first id (16843958 against 16842804). Both hold 16844159 at
   * position 1 and 2130903704 at position 2.
   */
  public static final int[] C3;

  /**
   * C4 is zero, and so reads the first id of any non-empty array.
   */
  public static final int C4 = 0;

  public static final int C5 = 16;

  public static final int C6 = 2;

  public static final int D = 2;

  public static final int D0 = 28;

  public static final int D1 = 32;

  public static final int D2 = 14;

  /**
   * D3 is another zero-valued position, equal to C4 and H3.
   */
  public static final int D3 = 0;

  public static final int D4 = 1;

  public static final int D5 = 17;

  /**
   * D6 holds 30 ids, so its valid positions are 0 to 29.
   */
  public static final int[] D6;

  public static final int E = 3;

  public static final int E0 = 29;

  /**
   * E1 follows D1 = 32 but skips 33 and 34, so nothing in the digit-1 run of capitals holds those
   * two values.
   */
  public static final int E1 = 35;

  public static final int E2 = 15;

  public static final int E3 = 1;

  public static final int E4 = 2;

  public static final int E5 = 18;

  /**
   * E6 holds eight ids, at positions 0 to 7.
   */
  public static final int[] E6;

  public static final int F = 4;

  public static final int F0 = 30;

  public static final int F1 = 36;

  public static final int F2 = 16;

  public static final int F3 = 2;

  public static final int F4 = 3;

  public static final int F5 = 19;

  /**
   * F6 holds 12 ids, and each of them also appears in V1, one slot further along. For example
   * 16843552 is at position 0 here and at position 1 in V1, because V1 starts with 16843551.
   */
  public static final int[] F6;

  public static final int G = 5;

  public static final int G0 = 31;

  /**
   * G1 holds the single id 2130903125, which is also the first id of n1.
   */
  public static final int[] G1;

  public static final int G2 = 19;

  public static final int[] G3;

  public static final int G4 = 4;

  public static final int G5 = 20;

  /**
   * G6 holds 11 ids, at positions 0 to 10.
   */
  public static final int[] G6;

  public static final int H = 6;

  public static final int H0 = 32;

  /**
   * H1 is zero, and so is valid for every array except d and q.
   */
  public static final int H1 = 0;

  public static final int H2 = 20;

  public static final int H3 = 0;

  public static final int H4 = 5;

  public static final int H5 = 21;

  /**
   * H6 holds five ids. Its first id, 2130903313, is also the second id of N4.
   */
  public static final int[] H6;

  public static final int I = 7;

  public static final int I0 = 33;

  /**
   * I1 holds two ids, so only positions 0 and 1 are in range.
   */
  public static final int[] I1;

  public static final int I2 = 21;

  public static final int I3 = 1;

  public static final int I4 = 6;

  public static final int I5 = 22;

  /**
   * I6 holds five ids, at positions 0 to 4.
   */
  public static final int[] I6;

  public static final int J = 8;

  public static final int J0 = 34;

  /**
   * J1 holds seven ids, at positions 0 to 6.
   */
  public static final int[] J1;

  /**
   * J2 holds three ids. Two of them, 2130903981 and 2130904011, also appear in Q0, at positions 4
   * and 6.
   */
  public static final int[] J2;

  public static final int J3 = 2;

  public static final int J4 = 7;

  public static final int J5 = 23;

  /**
   * J6 holds three ids, and each of them also sits in o2, at positions 0, 6 and 7 there instead of
   * 0, 1 and 2 here.
   */
  public static final int[] J6;

  public static final int K = 9;

  public static final int K0 = 35;

  /**
   * K1 holds 10 ids, at positions 0 to 9.
   */
  public static final int[] K1;

  public static final int K2 = 0;

  public static final int[] K3;

  public static final int K4 = 8;

  public static final int K5 = 24;

  /**
   * K6 holds only 16842948. That id also opens d1, e1, g1, a2 and i4, and sits at position 1 in
   * b2.
   */
  public static final int[] K6;

  public static final int L = 10;

  public static final int L0 = 36;

  /**
   * L1 holds three ids, so position 2 is its last.
   */
  public static final int[] L1;

  public static final int L2 = 1;

  public static final int[] L3;

  public static final int L4 = 9;

  public static final int L5 = 25;

  /**
   * L6 holds three ids, at positions 0 to 2.
   */
  public static final int[] L6;
  /**
   * M continues the single-capital run, one above L = 10.
   */
  public static final int M = 11;

  public static final int M0 = 37;

  public static final int M1 = 0;

  public static final int M2 = 2;

  public static final int[] M3;

  /**
   * M4 holds five ids. Its last, 2130903934, also appears in a at position 22.
   */
  public static final int[] M4;
  public static final int M5 = 26;

  public static final int N = 12;

  public static final int N0 = 39;

  public static final int N1 = 1;

  /**
   * N2 holds 10 ids, at positions 0 to 9.
   */
  public static final int[] N2;

  public static final int[] N3;

  /**
   * N4 holds two ids, so only positions 0 and 1 are valid.
   */
  public static final int[] N4;
  public static final int N5 = 27;

  public static final int O = 13;

  public static final int O0 = 40;

  public static final int O1 = 2;

  public static final int O2 = 1;

  public static final int[] O3;

  /**
   * O4 holds the same six ids in the same order as h, so any position from 0 to 5 reads the same
   * id from either array.
   */
  public static final int[] O4;
  public static final int O5 = 28;

  public static final int P = 14;

  public static final int P0 = 41;

  /**
   * Q1 is P1 without its middle id, 16842960. As a result 16842961 is at position 2 in P1 but at
   * position 1 in Q1.
   */
  public static final int[] P1;

  public static final int P2 = 2;

  public static final int[] P3;

  public static final int[] P4;
  public static final int P5 = 29;

  public static final int Q = 15;

  /**
   * Q0 holds seven ids, at positions 0 to 6.
   */
  public static final int[] Q0;

  public static final int[] Q1;

  public static final int Q2 = 3;

  public static final int[] Q3;

  public static final int[] Q4;
  public static final int Q5 = 30;

  public static final int R = 16;

  /**
   * R0 holds three ids, at positions 0 to 2.
   */
  public static final int[] R0;

  public static final int[] R1;

  public static final int R2 = 4;

  public static final int[] R3;

  public static final int[] R4;
  public static final int R5 = 31;

  public static final int S = 17;

  public static final int[] S0;

  public static final int[] S1;

  public static final int S2 = 6;

  public static final int[] S3;

  public static final int[] S4;
  public static final int S5 = 32;

  public static final int T = 18;

  /**
   * T0 and W0 are both zero, and U0 and X0 are both one. Equal values read the same slot of
   * whatever array they are used with.
   */
  public static final int T0 = 0;

  public static final int[] T1;

  public static final int T2 = 7;

  public static final int[] T3;

  public static final int[] T4;

  public static final int T5 = 33;

  public static final int U = 19;

  public static final int U0 = 1;

  public static final int[] U1;

  public static final int U2 = 8;

  public static final int[] U3;

  public static final int[] U4;

  public static final int U5 = 34;

  public static final int V = 20;

  /**
   * V0 holds three ids. Its middle id, 2130903758, is the only entry of e4.
   */
  public static final int[] V0;

  public static final int[] V1;

  public static final int V2 = 9;

  public static final int[] V3;

  public static final int[] V4;

  public static final int V5 = 35;

  /**
   * W holds a single id, so only position 0 is valid.
   */
  public static final int[] W;

  public static final int W0 = 0;

  public static final int[] W1;

  public static final int[] W2;

  public static final int[] W3;

  public static final int W4 = 0;
  public static final int W5 = 36;

  public static final int[] X;

  public static final int X0 = 1;

  public static final int[] X1;

  public static final int X2 = 0;

  public static final int[] X3;

  public static final int X4 = 1;
  public static final int X5 = 37;

  /**
   * Y holds 13 ids. Its first id, 16843071, is also the only id of c.
   */
  public static final int[] Y;

  public static final int Y0 = 2;

  public static final int[] Y1;

  public static final int Y2 = 1;

  public static final int[] Y3;

  public static final int Y4 = 2;
  public static final int Y5 = 38;

  public static final int[] Z;

  public static final int[] Z0;

  public static final int[] Z1;

  public static final int Z2 = 2;

  public static final int[] Z3;

  public static final int Z4 = 3;
  public static final int Z5 = 39;

  /**
   * Lower-case letters followed by 3 rise by one from a3 = 3 to s3 = 10.
   */
  public static final int a3 = 3;

  public static final int[] a4;

  public static final int a5 = 4;

  /**
   * The digit-6 run rises by one from a6 = 40 to q6 = 56. It then resumes at r6 = 59, so 57 and 58
   * are not taken.
   */
  public static final int a6 = 40;

  /**
   * a0 holds 42 ids, at positions 0 to 41, so P0 = 41 would be its last slot.
   */
  public static final int[] a0;

  public static final int[] a1;

  /**
   * a2 holds 76 ids, at positions 0 to 75.
   */
  public static final int[] a2;

  /**
   * b holds one id, 16842931, which is also the first id of i1, c2 and Y3.
   */
  public static final int[] b;

  public static final int b0 = 0;

  public static final int[] b1;

  public static final int[] b2;

  public static final int b3 = 4;

  public static final int[] b4;

  public static final int b5 = 5;
  public static final int b6 = 41;

  public static final int[] c;

  public static final int c0 = 1;

  public static final int[] c1;

  public static final int[] c2;

  public static final int c3 = 5;

  public static final int[] c4;

  public static final int c5 = 6;
  public static final int c6 = 42;

  /**
   * d is filled with a zero-length array. It has no valid position, and its length reads 0.
   */
  public static final int[] d;

  public static final int d0 = 2;

  public static final int[] d1;

  public static final int[] d2;

  public static final int d3 = 6;

  public static final int[] d4;

  public static final int d5 = 7;
  public static final int d6 = 43;

  /**
   * e holds six ids, at positions 0 to 5.
   */
  public static final int[] e;

  public static final int e0 = 3;

  public static final int[] e1;

  public static final int[] e2;
  public static final int e3 = 7;

  public static final int[] e4;

  public static final int e5 = 8;

  public static final int e6 = 44;

  public static final int[] f;

  public static final int f0 = 4;

  public static final int[] f1;

  public static final int[] f2;
  public static final int f3 = 8;

  public static final int f4 = 0;

  public static final int f5 = 9;

  public static final int f6 = 45;

  /**
   * g holds eight ids, at positions 0 to 7.
   */
  public static final int[] g;

  public static final int g0 = 5;

  public static final int[] g1;

  public static final int[] g2;

  public static final int g3 = 9;

  public static final int[] g4;

  public static final int g5 = 10;
  public static final int g6 = 46;

  public static final int[] h;

  public static final int h0 = 6;

  public static final int[] h1;

  public static final int[] h2;

  public static final int[] h3;

  public static final int[] h4;

  /**
   * In the lower-case digit-5 run, g5 = 10 is followed by h5 = 12 and then i5 = 14, so 11 and 13
   * are skipped there.
   */
  public static final int h5 = 12;
  public static final int h6 = 47;

  public static final int[] i;

  public static final int i0 = 7;

  public static final int[] i1;

  public static final int i2 = 0;

  public static final int[] i3;

  public static final int[] i4;

  public static final int i5 = 14;
  public static final int i6 = 48;

  /**
   * j holds four ids. Its first, 16843161, is also the first id of i's second slot and the only id
   * of P4.
   */
  public static final int[] j;

  public static final int j0 = 8;

  public static final int[] j1;

  public static final int j2 = 1;

  public static final int j3 = 0;

  public static final int[] j4;

  public static final int[] j5;

  public static final int j6 = 49;

  public static final int[] k;

  public static final int k0 = 9;

  public static final int[] k1;

  public static final int k2 = 2;

  public static final int k3 = 1;

  public static final int[] k4;

  /**
   * k5 and m5 are both zero. From n5 = 1 the run rises by one to z5 = 13.
   */
  public static final int k5 = 0;

  public static final int k6 = 50;

  public static final int[] l;

  public static final int l0 = 10;

  public static final int[] l1;

  public static final int l2 = 3;

  public static final int l3 = 2;

  public static final int l4 = 0;

  /**
   * l5 holds 67 ids, so its valid positions are 0 to 66.
   */
  public static final int[] l5;

  public static final int l6 = 51;

  public static final int[] m;

  public static final int m0 = 11;

  public static final int[] m1;

  public static final int m2 = 4;

  public static final int m3 = 3;

  public static final int[] m4;

  public static final int m5 = 0;

  public static final int m6 = 52;

  /**
   * n, o and p are plain positions 0, 1 and 2, while the neighbouring single lower-case letters
   * are arrays.
   */
  public static final int n = 0;

  public static final int n0 = 12;

  public static final int[] n1;

  public static final int n2 = 5;

  public static final int n3 = 4;

  public static final int[] n4;

  public static final int n5 = 1;

  public static final int n6 = 53;

  public static final int o = 1;

  public static final int o0 = 13;

  public static final int o1 = 0;

  /**
   * o2 holds 22 ids, at positions 0 to 21.
   */
  public static final int[] o2;

  public static final int o3 = 6;

  public static final int o4 = 0;

  public static final int o5 = 2;

  public static final int o6 = 54;

  public static final int p = 2;

  public static final int p0 = 14;

  public static final int p1 = 1;

  public static final int p2 = 0;

  public static final int p3 = 7;

  public static final int p4 = 1;

  public static final int p5 = 3;

  public static final int p6 = 55;

  /**
   * q is the second empty array. It is a separate object from d, so the two are not == to each
   * other.
   */
  public static final int[] q;

  public static final int q0 = 15;

  public static final int[] q1;

  public static final int q2 = 1;

  public static final int q3 = 8;

  public static final int q4 = 2;

  public static final int q5 = 4;

  public static final int q6 = 56;

  public static final int[] r;

  public static final int r0 = 16;

  public static final int r1 = 0;

  public static final int r2 = 2;

  public static final int r3 = 9;

  public static final int r4 = 3;

  public static final int r5 = 5;

  /**
   * r6 = 59 needs at least 60 ids. Of the arrays here, only v, d1, e1, g1, a2 and l5 are that
   * long.
   */
  public static final int r6 = 59;

  public static final int[] s;

  public static final int s0 = 17;

  public static final int s1 = 1;

  public static final int s2 = 3;

  public static final int s3 = 10;

  public static final int s4 = 4;

  public static final int s5 = 6;

  public static final int s6 = 60;

  public static final int[] t;

  public static final int t0 = 18;

  public static final int t1 = 2;

  public static final int t2 = 4;

  public static final int[] t3;

  public static final int t4 = 5;

  public static final int t5 = 7;

  public static final int t6 = 61;

  public static final int[] u;

  public static final int u0 = 19;

  public static final int u1 = 3;

  public static final int u2 = 5;

  public static final int[] u3;

  public static final int u4 = 6;

  public static final int u5 = 8;

  public static final int u6 = 62;

  /**
   * v is the longest array here, with 127 ids. Every position constant in this class lies between
   * 0 and 66, so each is in range for v.
   */
  public static final int[] v;

  public static final int v0 = 20;

  public static final int v1 = 4;

  public static final int v2 = 6;

  public static final int[] v3;

  public static final int v4 = 7;

  public static final int v5 = 9;

  public static final int v6 = 63;

  public static final int[] w;

  public static final int w0 = 21;

  public static final int w1 = 5;

  public static final int w2 = 7;

  public static final int w3 = 0;

  public static final int w4 = 8;

  public static final int w5 = 10;

  public static final int w6 = 64;

  /**
   * x holds nine ids, at positions 0 to 8.
   */
  public static final int[] x;

  public static final int x0 = 22;

  public static final int x1 = 6;

  public static final int x2 = 8;

  public static final int x3 = 1;

  public static final int x4 = 9;

  public static final int x5 = 11;

  public static final int x6 = 65;

  public static final int[] y;

  public static final int y0 = 23;

  public static final int y1 = 7;

  public static final int y2 = 9;

  public static final int[] y3;

  public static final int[] y4;

  public static final int y5 = 12;
  /**
   * y6 = 66 is the largest position constant in the class. It is exactly the last slot of l5,
   * which has 67 ids.
   */
  public static final int y6 = 66;

  public static final int[] z;

  public static final int z0 = 24;

  public static final int z1 = 28;

  public static final int z2 = 10;

  public static final int z3 = 0;
  public static final int[] z4;

  public static final int z5 = 13;

  /**
   * z6 holds three ids, at positions 0 to 2.
   */
  public static final int[] z6;

  static {
    // These assignments run top to bottom, once, when the class is initialized. Reading only an
    // int constant such as A0 does not trigger that, because its value is inlined, but the first
    // read of any array field does.
    a = new int[] {
      2130903104,
      2130903111,
      2130903112,
      2130903316,
      2130903317,
      2130903318,
      2130903319,
      2130903320,
      2130903321,
      2130903359,
      2130903376,
      2130903377,
      2130903408,
      2130903541,
      2130903548,
      2130903554,
      2130903555,
      2130903559,
      2130903578,
      2130903600,
      2130903722,
      2130903886,
      2130903934,
      2130903941,
      2130903942,
      2130904055,
      2130904059,
      2130904188,
      2130904202
    };

    b = new int[] {
      16842931
    };

    c = new int[] {
      16843071
    };

    // Any index into a zero-length array throws ArrayIndexOutOfBoundsException, so callers must
    // check the length before reading.
    d = new int[0];

    e = new int[] {
      2130903104,
      2130903111,
      2130903252,
      2130903541,
      2130904059,
      2130904202
    };

    f = new int[] {
      2130903432,
      2130903584
    };

    g = new int[] {
      16842994,
      2130903167,
      2130903170,
      2130903711,
      2130903712,
      2130903882,
      2130904003,
      2130904009
    };

    // h has the same contents as O4 but is a distinct array. Arrays.equals on the two returns true
    // while == returns false, and writing into one leaves the other unchanged.
    h = new int[] {
      16843036,
      16843156,
      16843157,
      16843158,
      16843532,
      16843533
    };

    i = new int[] {
      16842960,
      16843161
    };

    j = new int[] {
      16843161,
      16843849,
      16843850,
      16843851
    };

    k = new int[] {
      16842964,
      16843919,
      16844096,
      2130903408,
      2130903433,
      2130903701,
      2130903702,
      2130904045
    };

    l = new int[] {
      2130904036,
      2130904037,
      2130904041,
      2130904042
    };

    m = new int[] {
      2130903697,
      2130903698,
      2130903699
    };

    q = new int[0];

    r = new int[] {
      16843033,
      2130904027,
      2130904186,
      2130904187
    };

    s = new int[] {
      16843074,
      2130904182,
      2130904183,
      2130904184
    };

    t = new int[] {
      16842804,
      16843117,
      16843118,
      16843119,
      16843120,
      16843666,
      16843667
    };

    u = new int[] {
      16842804,
      2130903098,
      2130903099,
      2130903100,
      2130903101,
      2130903102,
      2130903389,
      2130903390,
      2130903391,
      2130903392,
      2130903394,
      2130903395,
      2130903396,
      2130903397,
      2130903412,
      2130903484,
      2130903520,
      2130903529,
      2130903626,
      2130903704,
      2130904101,
      2130904156
    };

    // Ids that appear early here, such as 16842839, also appear in other arrays, at positions that
    // follow from each array's own sorted order rather than from their place in v.
    v = new int[] {
      16842839,
      16842926,
      2130903042,
      2130903043,
      2130903044,
      2130903045,
      2130903046,
      2130903047,
      2130903048,
      2130903049,
      2130903050,
      2130903051,
      2130903052,
      2130903053,
      2130903054,
      2130903056,
      2130903057,
      2130903058,
      2130903059,
      2130903060,
      2130903061,
      2130903062,
      2130903063,
      2130903064,
      2130903065,
      2130903066,
      2130903067,
      2130903068,
      2130903069,
      2130903070,
      2130903071,
      2130903072,
      2130903073,
      2130903074,
      2130903078,
      2130903079,
      2130903080,
      2130903081,
      2130903082,
      2130903097,
      2130903140,
      2130903159,
      2130903160,
      2130903161,
      2130903162,
      2130903163,
      2130903172,
      2130903173,
      2130903199,
      2130903210,
      2130903265,
      2130903266,
      2130903267,
      2130903269,
      2130903270,
      2130903271,
      2130903272,
      2130903290,
      2130903292,
      2130903303,
      2130903331,
      2130903373,
      2130903374,
      2130903375,
      2130903379,
      2130903384,
      2130903401,
      2130903402,
      2130903405,
      2130903406,
      2130903407,
      2130903554,
      2130903572,
      2130903707,
      2130903708,
      2130903709,
      2130903710,
      2130903713,
      2130903714,
      2130903715,
      2130903716,
      2130903717,
      2130903718,
      2130903719,
      2130903720,
      2130903721,
      2130903911,
      2130903912,
      2130903913,
      2130903933,
      2130903935,
      2130903949,
      2130903951,
      2130903952,
      2130903953,
      2130903977,
      2130903978,
      2130903979,
      2130903980,
      2130904019,
      2130904020,
      2130904067,
      2130904124,
      2130904126,
      2130904127,
      2130904128,
      2130904130,
      2130904131,
      2130904132,
      2130904133,
      2130904144,
      2130904145,
      2130904205,
      2130904206,
      2130904208,
      2130904209,
      2130904244,
      2130904258,
      2130904259,
      2130904260,
      2130904261,
      2130904262,
      2130904263,
      2130904264,
      2130904265,
      2130904266,
      2130904267
    };

    w = new int[] {
      2130903105,
      2130903115,
      2130903116,
      2130903118,
      2130903119,
      2130903120,
      2130903556,
      2130903557,
      2130903775,
      2130903892,
      2130904242,
      2130904243
    };

    x = new int[] {
      16843065,
      2130903546,
      2130903579,
      2130903826,
      2130903996,
      2130903998,
      2130904217,
      2130904220,
      2130904225
    };

    y = new int[] {
      2130903113,
      2130903408,
      2130903450,
      2130903451,
      2130903452,
      2130903453,
      2130903454,
      2130903455,
      2130903456,
      2130903549,
      2130903783,
      2130903885,
      2130903904,
      2130903906,
      2130903907,
      2130903963
    };

    z = new int[] {
      16843072,
      2130903594
    };

    A = new int[] {
      16843039,
      16843040,
      16843840,
      2130903113,
      2130903127,
      2130903128,
      2130903129,
      2130903130,
      2130903131,
      2130903133,
      2130903134,
      2130903135,
      2130903535,
      2130903727,
      2130903728,
      2130903729,
      2130903904,
      2130903906,
      2130903907,
      2130903910,
      2130903984,
      2130903992
    };

    W = new int[] {
      2130903083
    };

    X = new int[] {
      2130903948,
      2130903995
    };

    Y = new int[] {
      16843071,
      16843072,
      2130903176,
      2130903177,
      2130903178,
      2130903180,
      2130903181,
      2130903182,
      2130903322,
      2130903323,
      2130903325,
      2130903326,
      2130903328
    };

    Z = new int[] {
      16843016,
      2130903196,
      2130903197,
      2130903198
    };

    a0 = new int[] {
      16842804,
      16842901,
      16842904,
      16842923,
      16843039,
      16843087,
      16843237,
      2130903202,
      2130903203,
      2130903207,
      2130903208,
      2130903211,
      2130903212,
      2130903213,
      2130903215,
      2130903216,
      2130903217,
      2130903218,
      2130903219,
      2130903220,
      2130903221,
      2130903226,
      2130903227,
      2130903228,
      2130903230,
      2130903245,
      2130903246,
      2130903247,
      2130903248,
      2130903249,
      2130903250,
      2130903251,
      2130903422,
      2130903547,
      2130903560,
      2130903564,
      2130903965,
      2130903984,
      2130903992,
      2130904000,
      2130904146,
      2130904161
    };

    Q0 = new int[] {
      2130903201,
      2130903222,
      2130903223,
      2130903224,
      2130903981,
      2130904010,
      2130904011
    };

    R0 = new int[] {
      2130903580,
      2130903582,
      2130903583
    };

    S0 = new int[] {
      2130903241,
      2130903244
    };

    V0 = new int[] {
      2130903242,
      2130903758,
      2130903982
    };

    Z0 = new int[] {
      2130903256,
      2130903257,
      2130903258,
      2130903329,
      2130903435,
      2130903436,
      2130903437,
      2130903438,
      2130903439,
      2130903440,
      2130903441,
      2130903442,
      2130903449,
      2130903531,
      2130903778,
      2130903972,
      2130903974,
      2130904046,
      2130904188,
      2130904190,
      2130904191,
      2130904198,
      2130904201,
      2130904204
    };

    a1 = new int[] {
      2130903635,
      2130903636
    };

    b1 = new int[] {
      16843173,
      16843551,
      16844359,
      2130903084,
      2130903622
    };

    c1 = new int[] {
      16843015,
      2130903164,
      2130903174,
      2130903175
    };

    // d1 and g1 share their first 13 ids. g1 then inserts 16843189 and 16843190, so later shared
    // ids move two slots on: for example, 16843551 is at position 13 in d1 but at position 15 in
    // g1.
    d1 = new int[] {
      16842948,
      16842960,
      16842972,
      16842996,
      16842997,
      16842999,
      16843000,
      16843001,
      16843002,
      16843039,
      16843040,
      16843071,
      16843072,
      16843551,
      16843552,
      16843553,
      16843554,
      16843555,
      16843556,
      16843557,
      16843558,
      16843559,
      16843560,
      16843701,
      16843702,
      16843770,
      16843840,
      2130903087,
      2130903088,
      2130903122,
      2130903123,
      2130903124,
      2130903195,
      2130903311,
      2130903312,
      2130903388,
      2130903500,
      2130903501,
      2130903502,
      2130903503,
      2130903504,
      2130903505,
      2130903506,
      2130903507,
      2130903508,
      2130903509,
      2130903510,
      2130903511,
      2130903512,
      2130903514,
      2130903515,
      2130903516,
      2130903517,
      2130903518,
      2130903537,
      2130903637,
      2130903638,
      2130903639,
      2130903640,
      2130903641,
      2130903642,
      2130903643,
      2130903644,
      2130903645,
      2130903646,
      2130903647,
      2130903648,
      2130903649,
      2130903650,
      2130903651,
      2130903652,
      2130903653,
      2130903654,
      2130903655,
      2130903656,
      2130903657,
      2130903658,
      2130903659,
      2130903660,
      2130903661,
      2130903662,
      2130903663,
      2130903664,
      2130903665,
      2130903666,
      2130903667,
      2130903668,
      2130903669,
      2130903670,
      2130903671,
      2130903672,
      2130903673,
      2130903674,
      2130903675,
      2130903676,
      2130903677,
      2130903678,
      2130903679,
      2130903680,
      2130903681,
      2130903682,
      2130903684,
      2130903685,
      2130903686,
      2130903687,
      2130903688,
      2130903689,
      2130903690,
      2130903691,
      2130903692,
      2130903695,
      2130903700,
      2130903876,
      2130903877,
      2130903919,
      2130903926,
      2130903931,
      2130903943,
      2130903944,
      2130903945,
      2130904228,
      2130904230,
      2130904232,
      2130904249
    };

    // e1 holds 115 ids. Like d1 it starts with 16842948, but it inserts 16842965 to 16842969 right
    // after, so its second id differs from d1's.
    e1 = new int[] {
      16842948,
      16842965,
      16842966,
      16842967,
      16842968,
      16842969,
      16842972,
      16842996,
      16842997,
      16842998,
      16842999,
      16843000,
      16843001,
      16843002,
      16843039,
      16843040,
      16843071,
      16843072,
      16843699,
      16843700,
      16843701,
      16843702,
      16843840,
      16844091,
      16844092,
      2130903122,
      2130903123,
      2130903124,
      2130903195,
      2130903234,
      2130903235,
      2130903236,
      2130903237,
      2130903238,
      2130903308,
      2130903311,
      2130903312,
      2130903500,
      2130903501,
      2130903502,
      2130903503,
      2130903504,
      2130903505,
      2130903506,
      2130903507,
      2130903508,
      2130903509,
      2130903510,
      2130903511,
      2130903512,
      2130903514,
      2130903515,
      2130903516,
      2130903517,
      2130903518,
      2130903537,
      2130903629,
      2130903637,
      2130903638,
      2130903639,
      2130903640,
      2130903641,
      2130903642,
      2130903643,
      2130903644,
      2130903645,
      2130903646,
      2130903647,
      2130903648,
      2130903649,
      2130903650,
      2130903651,
      2130903652,
      2130903653,
      2130903654,
      2130903655,
      2130903656,
      2130903657,
      2130903658,
      2130903659,
      2130903660,
      2130903661,
      2130903662,
      2130903663,
      2130903664,
      2130903665,
      2130903666,
      2130903667,
      2130903668,
      2130903669,
      2130903670,
      2130903671,
      2130903672,
      2130903673,
      2130903674,
      2130903675,
      2130903676,
      2130903677,
      2130903678,
      2130903679,
      2130903680,
      2130903681,
      2130903682,
      2130903684,
      2130903685,
      2130903686,
      2130903687,
      2130903688,
      2130903689,
      2130903690,
      2130903691,
      2130903692,
      2130903695,
      2130903696,
      2130903700
    };

    f1 = new int[] {
      2130903314,
      2130903930
    };

    g1 = new int[] {
      16842948,
      16842960,
      16842972,
      16842996,
      16842997,
      16842999,
      16843000,
      16843001,
      16843002,
      16843039,
      16843040,
      16843071,
      16843072,
      16843189,
      16843190,
      16843551,
      16843552,
      16843553,
      16843554,
      16843555,
      16843556,
      16843557,
      16843558,
      16843559,
      16843560,
      16843701,
      16843702,
      16843770,
      16843840,
      2130903087,
      2130903088,
      2130903122,
      2130903123,
      2130903124,
      2130903195,
      2130903307,
      2130903311,
      2130903312,
      2130903372,
      2130903388,
      2130903500,
      2130903501,
      2130903502,
      2130903503,
      2130903504,
      2130903505,
      2130903506,
      2130903507,
      2130903508,
      2130903509,
      2130903510,
      2130903511,
      2130903512,
      2130903514,
      2130903515,
      2130903516,
      2130903517,
      2130903518,
      2130903537,
      2130903637,
      2130903638,
      2130903639,
      2130903640,
      2130903641,
      2130903642,
      2130903643,
      2130903644,
      2130903645,
      2130903646,
      2130903647,
      2130903648,
      2130903649,
      2130903650,
      2130903651,
      2130903652,
      2130903653,
      2130903654,
      2130903656,
      2130903657,
      2130903658,
      2130903659,
      2130903660,
      2130903661,
      2130903662,
      2130903663,
      2130903664,
      2130903665,
      2130903666,
      2130903667,
      2130903668,
      2130903669,
      2130903670,
      2130903671,
      2130903672,
      2130903673,
      2130903674,
      2130903675,
      2130903676,
      2130903677,
      2130903679,
      2130903680,
      2130903681,
      2130903682,
      2130903684,
      2130903685,
      2130903686,
      2130903687,
      2130903688,
      2130903689,
      2130903690,
      2130903691,
      2130903692,
      2130903695,
      2130903700,
      2130903876,
      2130903877,
      2130903919,
      2130903926,
      2130903931,
      2130903945,
      2130904230,
      2130904232
    };

    h1 = new int[] {
      2130903621,
      2130904044
    };

    i1 = new int[] {
      16842931,
      2130903632,
      2130903633,
      2130903634,
      2130903683,
      2130903693,
      2130903694
    };

    j1 = new int[] {
      2130903095,
      2130903353,
      2130903354,
      2130903355,
      2130903356,
      2130903357,
      2130903358,
      2130903360,
      2130903361,
      2130903362,
      2130903824
    };

    k1 = new int[] {
      2130903093,
      2130903094,
      2130903121,
      2130903264,
      2130903393,
      2130903534,
      2130904018,
      2130904167
    };

    l1 = new int[] {
      2130903408
    };

    m1 = new int[] {
      2130903255,
      2130903408,
      2130903443,
      2130903547,
      2130904000,
      2130904004
    };

    n1 = new int[] {
      2130903125,
      2130903126
    };

    q1 = new int[] {
      16842766,
      2130903113,
      2130903114,
      2130903139,
      2130903408,
      2130903422,
      2130903457,
      2130903458,
      2130903459,
      2130903460,
      2130903461,
      2130903462,
      2130903463,
      2130903464,
      2130903465,
      2130903466,
      2130903467,
      2130903468,
      2130903469,
      2130903470,
      2130903471,
      2130903472,
      2130903473,
      2130903474,
      2130903475,
      2130903476,
      2130903477,
      2130903478,
      2130903547,
      2130903558,
      2130903777,
      2130903940,
      2130903965,
      2130903984,
      2130903992,
      2130904000,
      2130904239
    };

    G1 = new int[] {
      2130903125
    };

    I1 = new int[] {
      2130903611,
      2130903705
    };

    J1 = new int[] {
      2130903521,
      2130903522,
      2130903523,
      2130903524,
      2130903525,
      2130903526,
      2130903527
    };

    K1 = new int[] {
      16844082,
      16844083,
      16844095,
      16844143,
      16844144,
      2130903519,
      2130903528,
      2130903529,
      2130903530,
      2130904237
    };

    L1 = new int[] {
      16843017,
      16843264,
      2130903532
    };

    P1 = new int[] {
      16842755,
      16842960,
      16842961
    };

    Q1 = new int[] {
      16842755,
      16842961
    };

    R1 = new int[] {
      16843165,
      16843166,
      16843169,
      16843170,
      16843171,
      16843172,
      16843265,
      16843275,
      16844048,
      16844049,
      16844050,
      16844051
    };

    S1 = new int[] {
      16843173,
      16844052
    };

    T1 = new int[] {
      2130903086,
      2130903136,
      2130903158,
      2130903330,
      2130903350,
      2130903573,
      2130903574,
      2130903575,
      2130903576,
      2130903902,
      2130903967,
      2130903968,
      2130903969,
      2130904251
    };

    U1 = new int[] {
      2130903727,
      2130903728,
      2130903729,
      2130903904,
      2130903906,
      2130903907,
      2130903910
    };

    V1 = new int[] {
      16843551,
      16843552,
      16843553,
      16843554,
      16843555,
      16843556,
      16843557,
      16843558,
      16843559,
      16843560,
      16843770,
      16843840,
      2130903352,
      2130903533,
      2130903876,
      2130903878,
      2130904228,
      2130904230,
      2130904232
    };

    // W1 and Y1 share their first 16 ids. W1 then ends with 2130904253 to 2130904257 and Y1 with
    // 2130904252 to 2130904256, so 2130904253 is at position 16 in W1 but at position 17 in Y1.
    W1 = new int[] {
      16843551,
      16843554,
      16843555,
      16843556,
      16843557,
      16843558,
      16843559,
      16843560,
      16843770,
      16843840,
      2130903352,
      2130903533,
      2130903876,
      2130903878,
      2130904230,
      2130904232,
      2130904253,
      2130904254,
      2130904255,
      2130904256,
      2130904257
    };

    X1 = new int[] {
      2130903352,
      2130903388,
      2130903533,
      2130903619,
      2130903878,
      2130903919,
      2130903921,
      2130903922,
      2130903923,
      2130903924,
      2130904012,
      2130904230
    };

    Y1 = new int[] {
      16843551,
      16843554,
      16843555,
      16843556,
      16843557,
      16843558,
      16843559,
      16843560,
      16843770,
      16843840,
      2130903352,
      2130903533,
      2130903876,
      2130903878,
      2130904230,
      2130904232,
      2130904252,
      2130904253,
      2130904254,
      2130904255,
      2130904256
    };

    Z1 = new int[] {
      2130903533,
      2130903878,
      2130903879,
      2130903880,
      2130903894,
      2130903896,
      2130903897,
      2130904234,
      2130904235,
      2130904236,
      2130904246,
      2130904247,
      2130904248
    };

    a2 = new int[] {
      16842948,
      16842996,
      16842997,
      16842999,
      16843000,
      16843001,
      16843002,
      16843701,
      16843702,
      2130903122,
      2130903123,
      2130903124,
      2130903195,
      2130903311,
      2130903312,
      2130903537,
      2130903637,
      2130903638,
      2130903639,
      2130903640,
      2130903641,
      2130903642,
      2130903643,
      2130903644,
      2130903645,
      2130903646,
      2130903647,
      2130903648,
      2130903649,
      2130903650,
      2130903651,
      2130903652,
      2130903653,
      2130903654,
      2130903655,
      2130903656,
      2130903657,
      2130903658,
      2130903659,
      2130903660,
      2130903661,
      2130903662,
      2130903663,
      2130903664,
      2130903665,
      2130903666,
      2130903667,
      2130903668,
      2130903669,
      2130903670,
      2130903672,
      2130903673,
      2130903674,
      2130903675,
      2130903676,
      2130903677,
      2130903678,
      2130903679,
      2130903680,
      2130903681,
      2130903682,
      2130903684,
      2130903685,
      2130903686,
      2130903687,
      2130903688,
      2130903689,
      2130903690,
      2130903691,
      2130903692,
      2130903695,
      2130903700,
      2130903776,
      2130903780,
      2130903825,
      2130903829
    };

    b2 = new int[] {
      16842927,
      16842948,
      16843046,
      16843047,
      16843048,
      2130903377,
      2130903382,
      2130903781,
      2130903999
    };

    c2 = new int[] {
      16842931,
      16842996,
      16842997,
      16843137
    };

    d2 = new int[] {
      2130903577,
      2130903581
    };

    e2 = new int[] {
      16843436,
      16843437
    };

    f2 = new int[] {
      2130903106,
      2130903107,
      2130903108,
      2130903109
    };

    g2 = new int[] {
      2130903730,
      2130903731,
      2130903732,
      2130903733,
      2130903734,
      2130903735
    };

    h2 = new int[] {
      16843296,
      16843916,
      2130904005,
      2130904006,
      2130904007,
      2130904008
    };

    // The 22 ids of o2 include 2130903408 at position 9, the same id that sits at position 12 in
    // a.
    o2 = new int[] {
      16842964,
      16843191,
      16843192,
      16843193,
      16843194,
      16843237,
      2130903113,
      2130903114,
      2130903338,
      2130903408,
      2130903559,
      2130903561,
      2130903562,
      2130903563,
      2130903565,
      2130903566,
      2130903965,
      2130903984,
      2130903992,
      2130904047,
      2130904048,
      2130904203
    };

    J2 = new int[] {
      2130903200,
      2130903981,
      2130904011
    };

    N2 = new int[] {
      16843277,
      2130903363,
      2130903364,
      2130903365,
      2130903366,
      2130903891,
      2130903950,
      2130904268,
      2130904269,
      2130904270
    };

    W2 = new int[] {
      16843191,
      16843192,
      16843193,
      16843194,
      2130903592,
      2130903604,
      2130903605,
      2130903612,
      2130903613,
      2130903617
    };

    h3 = new int[] {
      16843237,
      2130903179,
      2130903202,
      2130903204,
      2130903205,
      2130903206,
      2130903207,
      2130903965,
      2130903984,
      2130903992,
      2130904038,
      2130904047,
      2130904048
    };

    i3 = new int[] {
      16843015,
      2130903164,
      2130903166,
      2130903168,
      2130903169,
      2130903174,
      2130903194,
      2130903209,
      2130903423,
      2130903429,
      2130904240
    };

    t3 = new int[] {
      2130904039,
      2130904040
    };

    u3 = new int[] {
      2130903378,
      2130903380,
      2130903381,
      2130903383,
      2130903627
    };

    v3 = new int[] {
      2130903174,
      2130904240
    };

    y3 = new int[] {
      2130903984,
      2130903992
    };

    B3 = new int[] {
      2130904170,
      2130904171,
      2130904172,
      2130904221,
      2130904222,
      2130904223
    };

    C3 = new int[] {
      16843958,
      16844159,
      2130903704
    };

    G3 = new int[] {
      16842804,
      16844159,
      2130903704
    };

    K3 = new int[] {
      2130903243,
      2130903620
    };

    L3 = new int[] {
      2130903723,
      2130903725,
      2130903885,
      2130904056,
      2130904189
    };

    M3 = new int[] {
      16842766,
      16842960,
      16843156,
      16843230,
      16843231,
      16843232
    };

    N3 = new int[] {
      16842754,
      16842766,
      16842960,
      16843014,
      16843156,
      16843230,
      16843231,
      16843233,
      16843234,
      16843235,
      16843236,
      16843237,
      16843375,
      2130903055,
      2130903075,
      2130903077,
      2130903085,
      2130903315,
      2130903565,
      2130903566,
      2130903893,
      2130903997,
      2130904211
    };

    O3 = new int[] {
      16842926,
      16843052,
      16843053,
      16843054,
      16843055,
      16843056,
      16843057,
      2130903939,
      2130904049
    };

    P3 = new int[] {
      2130903830,
      2130903831,
      2130903832,
      2130903833,
      2130903834,
      2130903835
    };

    Q3 = new int[] {
      2130903087,
      2130903088,
      2130903388,
      2130903875,
      2130903877,
      2130903919,
      2130903943,
      2130903944,
      2130903945,
      2130904230
    };

    R3 = new int[] {
      2130903895,
      2130903898
    };

    S3 = new int[] {
      2130903091,
      2130903351,
      2130903629,
      2130903836,
      2130903876,
      2130904001
    };

    T3 = new int[] {
      2130903367,
      2130903630
    };

    U3 = new int[] {
      2130904098,
      2130904099,
      2130904100
    };

    V3 = new int[] {
      16843093,
      16843097,
      16843173,
      2130903726,
      2130903984
    };

    W3 = new int[] {
      2130903113,
      2130903408,
      2130903590,
      2130903591,
      2130903596,
      2130903597,
      2130903601,
      2130903602,
      2130903603,
      2130903615,
      2130903616,
      2130903617,
      2130903625,
      2130903782
    };

    X3 = new int[] {
      2130903540,
      2130903599,
      2130903784,
      2130903904,
      2130903910
    };

    Y3 = new int[] {
      16842931,
      16842964,
      16842973,
      16843039,
      2130903142,
      2130903380,
      2130903381,
      2130903399,
      2130903408,
      2130903540,
      2130903591,
      2130903593,
      2130903595,
      2130903596,
      2130903597,
      2130903598,
      2130903603,
      2130903604,
      2130903605,
      2130903606,
      2130903607,
      2130903608,
      2130903609,
      2130903610,
      2130903614,
      2130903617,
      2130903618,
      2130903782,
      2130903984,
      2130903992,
      2130904050,
      2130904051,
      2130904052,
      2130904053,
      2130904212
    };

    Z3 = new int[] {
      2130903240,
      2130904097
    };

    a4 = new int[] {
      2130903096,
      2130903385,
      2130903386,
      2130903387,
      2130903703,
      2130903772,
      2130903779,
      2130903881,
      2130903889,
      2130903900,
      2130903966,
      2130904022,
      2130904023,
      2130904024,
      2130904025,
      2130904026,
      2130904213,
      2130904214,
      2130904215
    };

    b4 = new int[] {
      16843126,
      16843465,
      2130903901
    };

    c4 = new int[] {
      2130904035
    };

    d4 = new int[] {
      16842972,
      16843551,
      2130903671,
      2130903876,
      2130904249
    };

    e4 = new int[] {
      2130903758
    };

    g4 = new int[] {
      2130903827,
      2130904241
    };

    h4 = new int[] {
      2130903903,
      2130903909
    };

    i4 = new int[] {
      16842948,
      16842987,
      16842993,
      2130903479,
      2130903480,
      2130903481,
      2130903482,
      2130903483,
      2130903631,
      2130903964,
      2130904017,
      2130904028
    };

    j4 = new int[] {
      2130903585
    };

    k4 = new int[] {
      2130903132
    };

    m4 = new int[] {
      16842970,
      16843039,
      16843296,
      16843364,
      2130903245,
      2130903306,
      2130903368,
      2130903536,
      2130903567,
      2130903628,
      2130903946,
      2130903947,
      2130903975,
      2130903976,
      2130904054,
      2130904063,
      2130904250
    };

    n4 = new int[] {
      2130903333,
      2130903334,
      2130903335,
      2130903336,
      2130903337,
      2130903339,
      2130903340,
      2130903341,
      2130903342,
      2130903343
    };

    y4 = new int[] {
      2130903322,
      2130903323,
      2130903324,
      2130903325,
      2130903326,
      2130903327,
      2130903328,
      2130903984,
      2130903992,
      2130904047,
      2130904048
    };

    z4 = new int[] {
      16842766,
      16842788,
      16843078,
      16843486,
      16843487,
      2130903538,
      2130903539,
      2130903623,
      2130903624,
      2130904168,
      2130904169,
      2130904173,
      2130904174,
      2130904175,
      2130904179,
      2130904180,
      2130904181,
      2130904185,
      2130904217,
      2130904218,
      2130904219,
      2130904224
    };

    A4 = new int[] {
      2130904014,
      2130904015,
      2130904016
    };

    B4 = new int[] {
      16843039,
      2130903076,
      2130903089,
      2130903110,
      2130903113,
      2130903114,
      2130903408,
      2130903773,
      2130903984,
      2130903992
    };

    M4 = new int[] {
      16842930,
      16843126,
      16843131,
      16843362,
      2130903934
    };

    N4 = new int[] {
      16842960,
      2130903313
    };

    O4 = new int[] {
      16843036,
      16843156,
      16843157,
      16843158,
      16843532,
      16843533
    };

    P4 = new int[] {
      16843161
    };

    Q4 = new int[] {
      2130903369
    };

    R4 = new int[] {
      16843044,
      16843045,
      16843074,
      2130904002,
      2130904021,
      2130904065,
      2130904066,
      2130904068,
      2130904176,
      2130904177,
      2130904178,
      2130904216,
      2130904226,
      2130904227
    };

    S4 = new int[] {
      2130904240
    };

    T4 = new int[] {
      16842754,
      16842994,
      16843087
    };

    // U4 holds 26 ids, so positions 0 to 25 are valid. A value such as A1 = 29 would fall past its
    // end.
    U4 = new int[] {
      2130904069,
      2130904070,
      2130904071,
      2130904072,
      2130904073,
      2130904074,
      2130904075,
      2130904076,
      2130904077,
      2130904078,
      2130904079,
      2130904080,
      2130904081,
      2130904082,
      2130904083,
      2130904084,
      2130904085,
      2130904086,
      2130904087,
      2130904088,
      2130904089,
      2130904090,
      2130904092,
      2130904094,
      2130904095,
      2130904096
    };

    V4 = new int[] {
      16842901,
      16842902,
      16842903,
      16842904,
      16842906,
      16842907,
      16843105,
      16843106,
      16843107,
      16843108,
      16843692,
      16844165,
      2130903520,
      2130903529,
      2130904101,
      2130904156
    };

    j5 = new int[] {
      2130904151
    };

    // Inserting an id into any of these sorted arrays shifts every later id up one slot. A
    // position constant used with that array would then read a different id unless it is changed
    // as well.
    l5 = new int[] {
      16842766,
      16842906,
      16843039,
      16843071,
      16843088,
      16843095,
      16843098,
      2130903147,
      2130903148,
      2130903149,
      2130903150,
      2130903151,
      2130903152,
      2130903153,
      2130903154,
      2130903155,
      2130903156,
      2130903157,
      2130903344,
      2130903345,
      2130903346,
      2130903347,
      2130903348,
      2130903349,
      2130903414,
      2130903415,
      2130903416,
      2130903417,
      2130903418,
      2130903419,
      2130903424,
      2130903425,
      2130903426,
      2130903427,
      2130903428,
      2130903430,
      2130903431,
      2130903434,
      2130903542,
      2130903543,
      2130903544,
      2130903545,
      2130903550,
      2130903551,
      2130903552,
      2130903553,
      2130903914,
      2130903915,
      2130903916,
      2130903917,
      2130903918,
      2130903927,
      2130903928,
      2130903929,
      2130903936,
      2130903937,
      2130903938,
      2130903984,
      2130903992,
      2130904030,
      2130904031,
      2130904032,
      2130904033,
      2130904034,
      2130904060,
      2130904061,
      2130904062
    };

    z6 = new int[] {
      16842804,
      2130903420,
      2130903421
    };

    D6 = new int[] {
      16842927,
      16843072,
      2130903165,
      2130903253,
      2130903254,
      2130903316,
      2130903317,
      2130903318,
      2130903319,
      2130903320,
      2130903321,
      2130903722,
      2130903724,
      2130903774,
      2130903782,
      2130903883,
      2130903884,
      2130903934,
      2130904055,
      2130904057,
      2130904058,
      2130904188,
      2130904192,
      2130904193,
      2130904194,
      2130904195,
      2130904196,
      2130904197,
      2130904199,
      2130904200
    };

    E6 = new int[] {
      16842804,
      16842904,
      16842965,
      16842998,
      16843071,
      16843072,
      16843087,
      2130903113
    };

    F6 = new int[] {
      16843552,
      16843553,
      16843554,
      16843555,
      16843556,
      16843557,
      16843558,
      16843559,
      16843560,
      16843770,
      16843840,
      2130904228
    };

    G6 = new int[] {
      16842960,
      2130903103,
      2130903309,
      2130903310,
      2130903403,
      2130903630,
      2130903873,
      2130903919,
      2130904029,
      2130904229,
      2130904231
    };

    H6 = new int[] {
      2130903313,
      2130903959,
      2130903960,
      2130903961,
      2130903962
    };

    I6 = new int[] {
      16842752,
      16842970,
      2130903905,
      2130903908,
      2130904166
    };

    J6 = new int[] {
      16842964,
      2130903113,
      2130903114
    };

    K6 = new int[] {
      16842948
    };

    // L6 is the last array assigned. Once the block ends, every array field holds its contents,
    // and the class is initialized only once per class loader.
    L6 = new int[] {
      16842960,
      16842994,
      16842995
    };
  }
}

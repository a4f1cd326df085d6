/*
 * Prices a European call, whose payoff is max(s − K, 0), four ways and prints them side by side: a
 * recombining binomial tree, plus explicit, implicit and Crank-Nicolson finite-difference schemes
 * on a uniform stock-price grid. Each grid scheme works the same way. It sets the payoff on the
 * grid, marches M time steps back from expiry, then linearly interpolates the price, delta, gamma
 * or theta at S, chosen by param. The implicit and Crank-Nicolson steps build a tridiagonal system
 * in dense Colt matrices and hand it to solveTridiagonal. The class has no fields, so the methods
 * can be called in any order.
 */
package org.velmerex.numerics;

import cern.colt.matrix.DoubleMatrix2D;
import cern.colt.matrix.impl.DenseDoubleMatrix2D;
import cern.colt.matrix.linalg.Algebra;

import java.text.DecimalFormat;

public class FiniteDifferenceSolver {
    
    
    public FiniteDifferenceSolver() {
    }
    
    /**
     * Solves a·x = b for a tridiagonal a by forward elimination and back substitution. It reads
     * only the diagonal and the two neighbouring diagonals of the dense matrix. Example: a =
     * [[2,1],[1,2]], b = [3,3]. The multiplier is 0.5, the pivot becomes 1.5 and b becomes
     * [3,1.5], giving x1 = 1 and x0 = (3 − 1)/2 = 1.
     */
    public DoubleMatrix2D solveTridiagonal(DoubleMatrix2D a, DoubleMatrix2D b) {
        // The elimination overwrites entries in place, so it works on copies and leaves the
        // caller's matrices unchanged.
        a = a.copy();
        b = b.copy();
        DoubleMatrix2D x = new DenseDoubleMatrix2D(b.rows(), 1);
        int i, n;
        n = b.rows();
        // Forward substitution
        for (i = 0; i < n-1; i++) {
            // Stores the elimination multiplier in the subdiagonal slot for the pass over b below.
            // Every pivot a(i,i) must be nonzero, or the result becomes Infinity or NaN.
            a.set(i + 1, i, a.get(i + 1, i) / a.get(i, i));
            a.set(i + 1, i + 1, a.get(i + 1, i + 1) - (a.get(i + 1, i) * a.get(i, i + 1)));
        }
        // Must run after the loop above, because it reads the multipliers stored there. Each
        // b(i+1) uses the already-updated b(i).
        for (i = 0; i < n-1; i++) {
            b.set(i + 1, 0, b.get(i + 1, 0) - a.get(i + 1, i)*b.get(i, 0));
        }
        // Backward substitution
        x.set(n-1, 0, b.get(n-1, 0) / a.get(n - 1, n - 1));
        // Walks upward, because each x(i) needs x(i+1) and the unchanged superdiagonal a(i,i+1).
        for (i = n - 2; i >= 0; i--) {
            x.set(i, 0, (b.get(i, 0) - a.get(i, i + 1) * x.get(i + 1, 0)) / a.get(i, i));
        }
        return x;
    }

    
    /**
     * Runs the same contract at S = 9, 12 and 15 with K = 11, T = 0.5, vol = 0.2 and r = 0.05.
     * Grid sizes and tree steps differ per row, and explicit and Crank-Nicolson always use 60 and
     * 80 nodes.
     */
    public static void main(String[] args) throws Exception {
        FiniteDifferenceSolver fd = new FiniteDifferenceSolver();
        BS bs = new BS();
        double S = 9;
        double K = 11;
        double T = 0.5;
        double vol = 0.2;
        double r = 0.05;
        // Only the first element of the returned array is printed, under the label BS.
        double[] o = bs.compute(S, K, r, vol, T);
        double pBinom = fd.binomialOption(S, K, T, vol, r, 120);
        double pEx = fd.explicitOptionValue(S, K, T, vol, r, 0, 60);
        double pIm = fd.implicitOptionValue(S, K, T, vol, r, 0, 20);
        double pCN = fd.crankNicolson(S, K, T, vol, r, 0, 80);
        
        DecimalFormat format = new DecimalFormat("#.000000");
        StringBuffer out = new StringBuffer();
        out.append("S = ").append(format.format(S));
        out.append(", BS = ").append(format.format(o[0]));
        out.append(", Exp = ").append(format.format(pEx));
        out.append(", Imp = ").append(format.format(pIm));
        out.append(", CN = ").append(format.format(pCN));
        out.append(", Bin = ").append(format.format(pBinom));
        System.out.println(out.toString());
        
        S = 12;
        o = bs.compute(S, K, r, vol, T);
        pBinom = fd.binomialOption(S, K, T, vol, r, 60);
        pEx = fd.explicitOptionValue(S, K, T, vol, r, 0, 60);
        pIm = fd.implicitOptionValue(S, K, T, vol, r, 0, 10);
        pCN = fd.crankNicolson(S, K, T, vol, r, 0, 80);
        
        out = new StringBuffer();
        out.append("S = ").append(format.format(S));
        out.append(", BS = ").append(format.format(o[0]));
        out.append(", Exp = ").append(format.format(pEx));
        out.append(", Imp = ").append(format.format(pIm));
        out.append(", CN = ").append(format.format(pCN));
        out.append(", Bin = ").append(format.format(pBinom));
        System.out.println(out.toString());

        S = 15;
        o = bs.compute(S, K, r, vol, T);
        pBinom = fd.binomialOption(S, K, T, vol, r, 60);
        pEx = fd.explicitOptionValue(S, K, T, vol, r, 0, 60);
        pIm = fd.implicitOptionValue(S, K, T, vol, r, 0, 60);
        pCN = fd.crankNicolson(S, K, T, vol, r, 0, 80);
        
        out = new StringBuffer();
        out.append("S = ").append(format.format(S));
        out.append(", BS = ").append(format.format(o[0]));
        out.append(", Exp = ").append(format.format(pEx));
        out.append(", Imp = ").append(format.format(pIm));
        out.append(", CN = ").append(format.format(pCN));
        out.append(", Bin = ").append(format.format(pBinom));
        System.out.println(out.toString());
    }



    /**
     * Values a European call with a steps-level tree, with no early-exercise check. Example: steps
     * = 1, T = 1, vol = 0.2, r = 0.05 gives up = 1.2, down = 0.8 and p = (1.05 − 0.8)/0.4 = 0.625.
     * With S = K = 10 the payoffs are 2 and 0, so the value is 1.25/1.05 ≈ 1.1905.
     */
    public double binomialOption(double S, double K, double T, double vol, double r, int steps) {
        double[] optionvalue = new double[steps + 1];
        optionvalue[0] = S;
        double deltaT = T/steps;
        // The up and down factors are 1 ± vol·√Δt, so down stays positive only while vol·√Δt < 1.
        double updown = vol*Math.sqrt(deltaT);
        double up = 1 + updown;
        double down = 1 - updown;
        // p is the up-move weight that makes the expected one-step growth equal 1 + r·Δt.
        double p = (1 + r*deltaT - down)/(up - down);

        // Builds the expiry prices in place. After the loop, index i holds S·up^(steps−i)·down^i.
        for (int t = 1; t <= steps; t++) {
            
            // Runs from high to low so that each slot reads its left neighbour before that
            // neighbour is overwritten.
            for (int i = t; i > 0; i--) {
                optionvalue[i] = optionvalue[i - 1]*down;
            }
            optionvalue[0] = optionvalue[0]*up;
        } 
        
        for (int i = 0; i <= steps; i++) { 
            // Turns the expiry stock prices into call payoffs.
            optionvalue[i] = Math.max(0, optionvalue[i] - K);
        }
        
        // Backward induction: level j shrinks to j values, discounted by 1 + r·Δt per step.
        for (int j = steps; j > 0; j--) {
            for (int i = 0; i < j; i++) {
                // Ascending i is safe, because slot i+1 is still from the previous level when slot
                // i is written.
                optionvalue[i] = ( p*optionvalue[i] + (1 - p)*optionvalue[i + 1]) / (1 + r*deltaT);
            }
        }
        return optionvalue[0];
    }

    /**
     * Explicit scheme on nodes s = j·h for j = 0..N, spanning 0 to 2K. It requires N ≥ 2 for the
     * boundary extrapolation. S must sit below the top node so that i+1 ≤ N; otherwise the final
     * interpolation indexes past the arrays.
     */
    public double explicitOptionValue(double S, double K, double T, double vol, double r, 
                                      int param, int N) throws Exception {
        double[] f = new double[N+1];   // option price
        double[] fnew = new double[N+1];   // option price
        double[] d = new double[N+1];   // option delta
        double[] g = new double[N+1];   // option gamma
        double[] q = new double[N+1];   // option theta
        double[] s = new double[N+1];   // stock price
        double[] s2 = new double[N+1];   // square of stock price

        double c = 0.5 * vol * vol;
        
        double h = (2*K)/N;             // space step
        // i is the node just below S and eps is S's fraction of the way to the next node. Example:
        // S = 9, K = 11, N = 60 gives h ≈ 0.3667, S/h ≈ 24.55, i = 24 and eps ≈ 0.55.
        int i = (int) Math.floor(S/h);
        double eps = (S - i*h)/h;       // weighted average param
        
        // The time step is sized from the stability bound 1/(vol*vol*N*N), with at least 10
        // intervals. The loop below runs M updates, each of length k=T/M.
        double Tmax = 1/(vol*vol*N*N);
        int M = (int) (T/Tmax) + 1;
        M = Math.max(M, 10);
        double k = T/M;             // time step
        
        DecimalFormat format = new DecimalFormat("0.0000");
        StringBuffer buf = new StringBuffer("Initial: ");
        for (int j = 0; j <= N; j++) {
            s[j] = j*h;
            s2[j] = s[j]*s[j];
            f[j] = Math.max(s[j] - K, 0);   // payoff value
            buf.append(format.format(f[j])).append(",");
        }
        
        // Each pass advances time-to-expiry by k: it computes the derivatives of f, forms fnew,
        // then copies fnew into f.
        for (int j = 1; j <= M; j++) {
            
            // derivatives
            d[0] = (f[1] - f[0]) / h;
            d[N] = (f[N] - f[N-1]) / h;
            g[0] = 0;
            g[N] = 0;
            // Central differences for the interior nodes. The end nodes use the one-sided or zero
            // values set just above.
            for (int m = 1; m < N; m++) {
                d[m] = (f[m+1] - f[m-1]) / (2*h);
                g[m] = (f[m+1] - 2*f[m] + f[m-1]) / (h*h);
            }
            
            // new option value
            fnew[0] = 0;
            for (int m = 1; m < N; m++) {
                // Forward Euler step of the pricing PDE: 0.5·vol²·s²·gamma + r·s·delta − r·f,
                // scaled by k.
                fnew[m] =  f[m] + k*(c * s2[m]*g[m] + r*s[m]*d[m] - r*f[m]);
            }
            // linear extrapolation at the upper boundary
            fnew[N] = 2*fnew[N-1] - fnew[N-2];
            

            buf = new StringBuffer("Price: ");
            StringBuffer dbuf = new StringBuffer("Delta: ");
            StringBuffer gbuf = new StringBuffer("Gamma: ");
            for (int m = 0; m <= N; m++) {

                // Theta is taken as the drop in value per unit time over this step. It is filled
                // before the NaN check, so its last values come from the final step.
                q[m] = (f[m] - fnew[m])/k;
                
                // Stops the run as soon as a node overflows or turns NaN.
                if (Double.isNaN(fnew[m]) || Double.isInfinite(fnew[m])) {
                    throw new Exception("NaNaroo");
                }
                
                f[m] = fnew[m];
                buf.append(format.format(f[m])).append(',');
                dbuf.append(format.format(d[m])).append(',');
                gbuf.append(format.format(g[m])).append(',');
            }
        }

        // Find final delta, gamma
        for (int m = 1; m < N; m++) {
            // Recomputes interior delta and gamma from the final prices. Entries 0 and N keep the
            // values set inside the loop.
            d[m] = (f[m+1] - f[m-1]) / (2*h);
            g[m] = (f[m+1] - 2*f[m] + f[m-1]) / (h*h);
        }
        
        if (M == 1) {
            buf = new StringBuffer("Price: ");
            StringBuffer dbuf = new StringBuffer("Delta: ");
            StringBuffer gbuf = new StringBuffer("Gamma: ");
            for (int m = 0; m <= N; m++) {
                buf.append(format.format(f[m])).append(',');
                dbuf.append(format.format(d[m])).append(',');
                gbuf.append(format.format(g[m])).append(',');
            }
        }

        double r2 = 0;
        // Any param other than 0 to 3 returns 0.
        if (param == 0) {           // Linear interpolation of prices.
            r2 = (1-eps)*f[i] + eps*f[i+1];
        } else if (param == 1) {    // Linear interpolation of deltas.
            r2 = (1-eps)*d[i] + eps*d[i+1];
        } else if (param == 2) {    // Linear interpolation of gammas.
            r2 = (1-eps)*g[i] + eps*g[i+1];
        } else if (param == 3) {    // Linear interpolation of thetas.
            r2 = (1-eps)*q[i] + eps*q[i+1];
        }
        
        return r2;        
    }


    /**
     * Implicit scheme on the same 0 to 2K grid as the explicit one. Each step solves one N by N
     * tridiagonal system for nodes 1..N, with node 0 held at 0.
     */
    public double implicitOptionValue(double S, double K, double T, double vol, double r, 
                                      int param, int N) throws Exception {
        double[] f = new double[N+1];   // option price
        double[] fnew = new double[N+1];   // option price
        double[] d = new double[N+1];   // option delta
        double[] g = new double[N+1];   // option gamma
        double[] q = new double[N+1];   // option theta
        double[] s = new double[N+1];   // stock price
        double[] s2 = new double[N+1];   // square of stock price

        double c = 0.5 * vol * vol;
        
        double h = (2*K)/N;             // space step
        int i = (int) Math.floor(S/h);
        double eps = (S - i*h)/h;       // weighted average param
        
        // Example: K = 11, N = 20, vol = 0.2 gives h = 1.1 and Tmax = 1.21/16 ≈ 0.0756. With T =
        // 0.5, M = 6 + 1 = 7, which the floor raises to 10, so k = 0.05.
        double Tmax = (h*h)/(vol*vol*N*N);
        int M = (int) (T/Tmax) + 1;
        M = Math.max(M, 10);
        double k = T/M;             // time step
        
        DecimalFormat format = new DecimalFormat("0.0000");
        StringBuffer buf = new StringBuffer("Initial: ");
        for (int j = 0; j <= N; j++) {
            s[j] = j*h;
            s2[j] = s[j]*s[j];
            f[j] = Math.max(s[j] - K, 0);   // payoff value
            buf.append(format.format(f[j])).append(",");
        }
        
        double a1 = 0;
        double a2 = 0;
        double a3 = 0;

        double vols = vol*vol;
        
        for (int j = 1; j <= M; j++) {

            // derivatives
            d[0] = 0;
            d[N] = 1;
            g[0] = 0;
            g[N] = 0;
            
            // Approximate solution of PDE: LHS*f(i) = f(i+1)
            DoubleMatrix2D b = new DenseDoubleMatrix2D(N, 1);
            DoubleMatrix2D a = new DenseDoubleMatrix2D(N, N);
            // Row m−1 holds the equation for grid node m. Because s = m·h, the h terms cancel, and
            // coefficients depend only on the index m.
            for (int m = 1; m < N+1; m++) {
                // Example for m = 1, r = 0.05, k = 0.05, vol = 0.2: a1 = 0.00025, a2 = 1.0045, a3
                // = −0.00225.
                a1 = (0.5*r*m*k) - (c*m*m*k);
                a2 = 1 + (vols*m*m*k) + (r*k);
                a3 = -0.5*r*m*k - (c*m*m*k);
                
                // The first row has no left neighbour; the last row folds its right neighbour in by
                // linear extrapolation, which keeps every index inside the N by N matrix.
                if (m-2 >= 0) {
                    a.set(m-1, m-2, a1);
                }
                a.set(m-1, m-1, a2);
                if (m < N)  {
                    a.set(m-1, m, a3);
                } else {
                    // Beyond the grid f(N+1) = 2 f(N) - f(N-1), as in the explicit scheme.
                    a.set(m-1, m-1, a2 + 2*a3);
                    a.set(m-1, m-2, a1 - a3);
                }
            }
            // The right-hand side is the previous step's prices at nodes 1..N. Node 0 is left out
            // because its value is fixed at 0, so its a1 term for m = 1 drops away.
            for (int m = 1; m <= N; m++) {
                b.set(m-1, 0, f[m]);
            }
            
            // a and b are rebuilt on every step, since b changes with f.
            DoubleMatrix2D x = solveTridiagonal(a, b);
            
            // The solver result covers nodes 1..N, so it is shifted up by one index into fnew.
            fnew[0] = 0;
            for (int m = 0; m < N; m++) {
                fnew[m+1] = x.get(m, 0);
            }
            
            // Find Greeks
            d[0] = 0;
            d[N] = 1;
            for (int m = 1; m < N; m++) {
                // Greeks come from the new prices before they replace f.
                d[m] = (fnew[m+1] - fnew[m-1]) / (2*h);
                g[m] = (fnew[m+1] - 2*fnew[m] + fnew[m-1]) / (h*h);
            }
            

            // Store the new values and build the price, delta and gamma strings.
            buf = new StringBuffer("Price: ");
            StringBuffer dbuf = new StringBuffer("Delta: ");
            StringBuffer gbuf = new StringBuffer("Gamma: ");
            for (int m = 0; m <= N; m++) {
                // Computed from old f against fnew, so it must precede the overwrite of f[m] just
                // below.
                q[m] = (f[m] - fnew[m])/k;
                
                if (Double.isNaN(fnew[m]) || Double.isInfinite(fnew[m])) {
                    throw new Exception("NaNaroo");
                }
                
                f[m] = fnew[m];
                buf.append(format.format(f[m])).append(',');
                dbuf.append(format.format(d[m])).append(',');
                gbuf.append(format.format(g[m])).append(',');
            }
        }
        
        // Find final delta, gamma
        for (int m = 1; m < N; m++) {
            // Interior delta and gamma from the final prices. The ends keep d = 0 and 1 and g = 0.
            d[m] = (f[m+1] - f[m-1]) / (2*h);
            g[m] = (f[m+1] - 2*f[m] + f[m-1]) / (h*h);
        }
        
        if (M == 1) {
            buf = new StringBuffer("Price: ");
            StringBuffer dbuf = new StringBuffer("Delta: ");
            StringBuffer gbuf = new StringBuffer("Gamma: ");
            for (int m = 0; m <= N; m++) {
                buf.append(format.format(f[m])).append(',');
                dbuf.append(format.format(d[m])).append(',');
                gbuf.append(format.format(g[m])).append(',');
            }
        }
        
        
        double r2 = 0;
        // Any param other than 0 to 3 returns 0.
        if (param == 0) {           // Linear interpolation of prices.
            r2 = (1-eps)*f[i] + eps*f[i+1];
        } else if (param == 1) {    // Linear interpolation of deltas.
            r2 = (1-eps)*d[i] + eps*d[i+1];
        } else if (param == 2) {    // Linear interpolation of gammas.
            r2 = (1-eps)*g[i] + eps*g[i+1];
        } else if (param == 3) {    // Linear interpolation of thetas.
            r2 = (1-eps)*q[i] + eps*q[i+1];
        }
        
        return r2;
    }

    
    /**
     * Crank-Nicolson on nodes 0..3K. Each step solves (2I + kL)·fnew = (2I − kL)·f, where kL is
     * the implicit scheme's step operator. This averages the explicit and implicit updates.
     */
    public double crankNicolson(double S, double K, double T, double vol, double r, 
                                      int param, int N) throws Exception {
        double[] f = new double[N+1];   // option price
        double[] fnew = new double[N+1];   // option price
        double[] d = new double[N+1];   // option delta
        double[] g = new double[N+1];   // option gamma
        double[] q = new double[N+1];   // option theta
        double[] s = new double[N+1];   // stock price
        double[] s2 = new double[N+1];   // square of stock price

        // Grid spans three times the strike here.
        double h = (3*K)/N;             // space step
        // Example: S = 15, K = 11, N = 80 gives h = 0.4125, S/h ≈ 36.36, i = 36 and eps ≈ 0.36.
        int i = (int) Math.floor(S/h);
        double eps = (S - i*h)/h;       // weighted average param
        
        double Tmax = (h*h)/(vol*vol*N*N);
        int M = (int) (T/Tmax) + 1;
        M = Math.max(M, 10);
        double k = T/M;             // time step
        
        DecimalFormat format = new DecimalFormat("0.0000");
        StringBuffer buf = new StringBuffer("Initial: ");
        for (int j = 0; j <= N; j++) {
            s[j] = j*h;
            s2[j] = s[j]*s[j];
            f[j] = Math.max(s[j] - K, 0);   // payoff value
            buf.append(format.format(f[j])).append(",");
        }
        
        double a1 = 0;
        double a2 = 0;
        double a3 = 0;
        
        
        for (int j = 1; j <= M; j++) {

            // derivatives
            d[0] = 0;
            d[N] = 1;
            g[0] = 0;
            g[N] = 0;


            DoubleMatrix2D b = new DenseDoubleMatrix2D(N, 1);
            DoubleMatrix2D a = new DenseDoubleMatrix2D(N, N);
            // The off-diagonals equal the implicit scheme's a1 and a3. The diagonal a2 is one
            // larger, which makes the matrix 2I + kL.
            for (int m = 1; m < N+1; m++) {
                
                a1 = 0.5*k*(r*m - vol*vol*m*m);
                a2 = 1 + (1 + k*(r + vol*vol*m*m));
                a3 = (-0.5)*k*(r*m + vol*vol*m*m);
                if (m-2 >= 0) {
                    a.set(m-1, m-2, a1);
                }
                a.set(m-1, m-1, a2);
                if (m < N)  {
                    a.set(m-1, m, a3);
                } else {
                    // Beyond the grid f(N+1) = 2 f(N) - f(N-1), as in the explicit scheme.
                    a.set(m-1, m-1, a2 + 2*a3);
                    a.set(m-1, m-2, a1 - a3);
                }
                
                b.set(m-1, 0, f[m]);
            }
            
            // c = 4I − a entry by entry, giving 2I − kL. It is built after a's last row was
            // folded, so the right-hand side carries the same boundary extrapolation.
            DoubleMatrix2D c = new DenseDoubleMatrix2D(N, N);

            for (int m = 1; m < N+1; m++) {
                if (m-2 >= 0) {
                    c.set(m-1, m-2, -a.get(m-1, m-2));
                }
                c.set(m-1, m-1, 4 - a.get(m-1, m-1) );
                if (m < N)  {
                    c.set(m-1, m, -a.get(m-1, m));
                }                
            }            
            
            // Right-hand side of the system.
            DoubleMatrix2D cb = new Algebra().mult(c, b);
            
            // cb is a dense N by N times N by 1 product, so each step costs order N² before the
            // linear solve.
            DoubleMatrix2D x = solveTridiagonal(a, cb);
            
            // Node 0 stays at 0, and the solution fills nodes 1..N.
            fnew[0] = 0;
            for (int m = 0; m < N; m++) {
                fnew[m+1] = x.get(m, 0);
            }

            
            // Deltas and gammas.
            d[0] = 0;
            d[N] = 1;
            // Greeks come from the new prices, while f still holds the previous step.
            for (int m = 1; m < N; m++) {
                d[m] = (fnew[m+1] - fnew[m-1]) / (2*h);
                g[m] = (fnew[m+1] - 2*fnew[m] + fnew[m-1]) / (h*h);
            }
            
            buf = new StringBuffer("Price: ");
            StringBuffer dbuf = new StringBuffer("Delta: ");
            StringBuffer gbuf = new StringBuffer("Gamma: ");
            for (int m = 0; m <= N; m++) {

                // Theta per unit time over this step, read before f is overwritten.
                q[m] = (f[m] - fnew[m])/k;
                
                if (Double.isNaN(fnew[m]) || Double.isInfinite(fnew[m])) {
                    throw new Exception("NaNaroo");
                }
                
                f[m] = fnew[m];
                buf.append(format.format(f[m])).append(',');
                dbuf.append(format.format(d[m])).append(',');
                gbuf.append(format.format(g[m])).append(',');
            }

        }
        
        // Find final delta, gamma
        for (int m = 1; m < N; m++) {
            // Final interior delta and gamma. The end entries keep the loop's boundary values.
            d[m] = (f[m+1] - f[m-1]) / (2*h);
            g[m] = (f[m+1] - 2*f[m] + f[m-1]) / (h*h);
        }
        
        if (M == 1) {
            buf = new StringBuffer("Price: ");
            StringBuffer dbuf = new StringBuffer("Delta: ");
            StringBuffer gbuf = new StringBuffer("Gamma: ");
            for (int m = 0; m <= N; m++) {
                buf.append(format.format(f[m])).append(',');
                dbuf.append(format.format(d[m])).append(',');
                gbuf.append(format.format(g[m])).append(',');
            }
        }
        
        
        
        double r2 = 0;
        // Any param other than 0 to 3 returns 0.
        if (param == 0) {           // Linear interpolation of prices.
            r2 = (1-eps)*f[i] + eps*f[i+1];
        } else if (param == 1) {    // Linear interpolation of deltas.
            r2 = (1-eps)*d[i] + eps*d[i+1];
        } else if (param == 2) {    // Linear interpolation of gammas.
            r2 = (1-eps)*g[i] + eps*g[i+1];
        } else if (param == 3) {    // Linear interpolation of thetas.
            r2 = (1-eps)*q[i] + eps*q[i+1];
        }
        
        return r2;
    }


}

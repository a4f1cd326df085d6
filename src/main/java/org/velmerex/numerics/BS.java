/*
 * Prices a European call with the Black-Scholes formula and its Greeks. n and N give the standard
 * normal density and cumulative distribution, and compute builds d1 and d2 from them and returns
 * premium, delta, gamma, theta and vega in that order. main prints one worked example, and CND is
 * a separate cumulative approximation built on gaussian_.
 */
package org.velmerex.numerics;

public class BS {
	// Standard normal density
	double n(double x) {
		return (1 / StrictMath.sqrt(2 * Math.PI)) * StrictMath.exp(-0.5 * x * x); 
	}

	// Cumulative normal distribution (polynomial approximation)
	double N(double x) {
		double a1 = 0.31938153,
				a2 = -0.356563782,
				a3 = 1.781477937,
				a4 = -1.821255978,
				a5 = 1.330274429,
				p = 0.2316419,
				c = 0.3989423,
				a, b;

		// Beyond six deviations the result is taken as exactly 0 or 1.
		if (x > 6.0) return 1.0;
		if (x < -6.0) return 0.0;
		b = c * StrictMath.exp(-x * (x/2.0));
		double t = 1.0/(1.0 + StrictMath.abs(x)*p);
		// The polynomial in t = 1/(1 + p|x|) gives the upper tail for |x|; at x = 0, t is 1, the
		// coefficients sum to about 1.2533 and b is about 0.3989, so N(0) comes out at 0.5.
		a =(((((a5*t + a4)*t) + a3)*t + a2)*t + a1)*t;
		a = 1.0 - b * a;
		// Negative x uses the symmetry N(x) = 1 - N(-x).
		if(x < 0.0) a = 1.0-a ;
		return a;
	}

	double gaussian_(double x){
		// A normal density centred at 0.5 rather than at zero.
		double mean = 0.5;
		double standardDeviation = 0.2915476;

		double multiplier = 1.0 / (standardDeviation *  StrictMath.sqrt (2 * Math.PI));
		double exponent = -(x - mean) * (x - mean) / (2 * standardDeviation * standardDeviation);
		double result = multiplier * StrictMath.exp(exponent);
		return result;
	}

	double CND(double X)
	{
		double L, K, w ;

		final double a1 = 0.31938153, a2 = -0.356563782, a3 = 1.781477937;
		final double a4 = -1.821255978, a5 = 1.330274429;

		K = 1.0 / (1.0 + 0.2316419 * X);
		w = gaussian_(X) * K *	(a1 + K * (a2 + K * (a3 + K * (a4 + K * a5))));
		// Values below 1e-6 become 1.0; otherwise w becomes 1 - w, and if that is below 1e-6 it
		// becomes 0.0.
		if (w < 1.0e-6) {
			w = 1.0;
		} else if ((w=1.0 - w) < 1.0e-6) {
			w = 0.0;
		}

		return w;
	}

	// call premium and greeks: premium, delta, gamma, theta, vega
	double[] compute(double s,        /* stock price */
			double x,        /* strike price */
			double r,        /* interest rate */
			double v,        /* volatility */
			double t)        /* expiry */
	{
		// Since r2 equals r, every exp((r2 - r) * t) factor below is 1.
		double r2 = r;
		double[] ret = new double[5];

		double st = StrictMath.sqrt(t);

		// call premium
		double d1 = ((StrictMath.log(s/x) + r2 * t) / (v * st)) + 0.5 * v * st;
		// With main's inputs, d1 = (ln(100/95) + 0.025) / 0.25 + 0.125, about 0.430, and d2 is
		// about 0.180.
		double d2 = d1 - (v * st);
		ret[0] = s * N(d1) * StrictMath.exp((r2 - r) * t) - x * StrictMath.exp(-1 * r * t) * N(d2);

		// delta
		ret[1] =  N(d1) * StrictMath.exp((r2 - r) * t);

		// gamma
		ret[2] = (n(d1) * StrictMath.exp((r2 - r) * t)) / (s * v * st);

		// theta
		ret[3] = (-1 * ((s * v * n(d1) * StrictMath.exp((r2 - r) * t)) / (2 * st)) - s * (r2 - r) *
				StrictMath.exp((r2 - r) * t) * N(d1) - r * x * StrictMath.exp(-1 * r * t) *
				N(d2));

		// vega
		ret[4] = s * st * n(d1) * StrictMath.exp((r2 - r) * t);

		return ret;
	}

	public static void main(String[] args) throws Exception {
		double spot = 100.0;
		double strike = 95.0;
		double riskFree = 0.1;
		double volatility = 0.5;
		double time = 0.25;
		BS bs = new BS();
		double[] out = null;
		System.out.println("Spot price is " + spot);
		System.out.println("Strike price is " + strike);
		System.out.println("Risk free rate is " + riskFree);
		System.out.println("Implied volatility is " + volatility);
		System.out.println("Time to expiry is " + time + " years");
		out = bs.compute(spot,strike,riskFree,volatility,time);
		System.out.println("cc premium is " + out[0]);
		System.out.println("cc delta is " + out[1]);
		System.out.println("cc gammais " + out[2]);
		System.out.println("cc theta is " + out[3]);
		System.out.println("cc vega is " + out[4]);	}

}

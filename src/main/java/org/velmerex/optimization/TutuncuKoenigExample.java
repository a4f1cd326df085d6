/*
 * Compares a classical mean-variance solution with a robust one on a fixed five-asset data set.
 * main feeds the nominal means and covariance to InteriorPointsUtility. It then repeats with the
 * lower mean estimates and the upper covariance estimates. Each solved point's weights print as
 * one comma-separated line of percentages. Every getter builds a fresh matrix per call, so callers
 * may modify the result.
 */
package org.velmerex.optimization;

import cern.colt.matrix.DoubleMatrix1D;
import cern.colt.matrix.DoubleMatrix2D;
import cern.colt.matrix.impl.DenseDoubleMatrix1D;
import cern.colt.matrix.impl.DenseDoubleMatrix2D;
import cern.jet.math.Mult;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class TutuncuKoenigExample extends RobustOptimization {

	/** Return the universe of stocks */
	public String[] getAssets() {
		// Five labels in the same order as the rows and columns of the data below.
		return new String[] {"One","Two","Three","Four","Five"};
	}

	/** Return the expected mean of each asset. */
	public DoubleMatrix1D getMean() {
		DoubleMatrix1D mu = new DenseDoubleMatrix1D(5);
		mu.set(0, 0.9644);
		mu.set(1, 1.1135);
		mu.set(2, 0.7221);
		mu.set(3, 1.1726);
		mu.set(4, 0.7449);
		// Entries are given in percent and divided by 100; e.g. 0.9644 becomes 0.009644.
		mu.assign(Mult.div(100.D));
		return mu;
	}
	
	/** lower estimate of mean */
	public DoubleMatrix1D getMeanL() {
		DoubleMatrix1D muL = new DenseDoubleMatrix1D(5);
		muL.set(0, 0.3398);
		muL.set(1, 0.6330);
		muL.set(2, -0.1358);
		muL.set(3, 0.5866);
		muL.set(4, 0.5868);
		// Scaled like getMean; every entry lies below the matching nominal mean.
		muL.assign(Mult.div(100.D));
		return muL;
	}
	
	/** Return the variance co-variance matrix */
	public DoubleMatrix2D getVar() {
		DoubleMatrix2D sigma = new DenseDoubleMatrix2D(5,5);
		sigma.set(0,0, 2.8891); sigma.set(1,0, 1.8417); sigma.set(0,1, 1.8417); sigma.set(2,0, 3.287); sigma.set(0,2, 3.287); sigma.set(3,0, 1.9204); sigma.set(0,3, 1.9204); sigma.set(4,0, 0.1346); sigma.set(0,4, 0.1346);
		sigma.set(1,1, 1.7427); sigma.set(2,1, 2.1361); sigma.set(1,2, 2.1361); sigma.set(3,1, 1.6879); sigma.set(1,3, 1.6879); sigma.set(4,1, 0.1441); sigma.set(1,4, 0.1441); 
		sigma.set(2,2, 5.1551); sigma.set(3,2, 3.0847); sigma.set(2,3, 3.0847); sigma.set(4,2, 0.0859); sigma.set(2,4, 0.0859);
		sigma.set(3,3, 2.4182); sigma.set(4,3, 0.1158); sigma.set(3,4, 0.1158);
		sigma.set(4,4, 0.1848);
		// Entries are divided by 1000; both triangles are set explicitly, so the matrix is
		// symmetric.
		sigma.assign(Mult.div(1000.D));
		return sigma;
	}
	
	/** upper estimate of the variance co-variance matrix */
	public DoubleMatrix2D getVarH() {
		DoubleMatrix2D omega = new DenseDoubleMatrix2D(5,5);
		// Every entry exceeds the matching getVar entry; the same division by 1000 follows.
		omega.set(0,0, 3.6629); omega.set(1,0, 2.4820); omega.set(0,1, 2.4820); omega.set(2,0, 4.3749); omega.set(0,2, 4.3749); omega.set(3,0, 2.7833); omega.set(0,3, 2.7833); omega.set(4,0, 0.2162); omega.set(0,4, 0.2162);
		omega.set(1,1, 2.3011); omega.set(2,1, 3.0965); omega.set(1,2, 3.0965); omega.set(3,1, 2.4465); omega.set(1,3, 2.4465); omega.set(4,1, 0.2224); omega.set(1,4, 0.2224); 
		omega.set(2,2, 6.7911); omega.set(3,2, 4.4034); omega.set(2,3, 4.4034); omega.set(4,2, 0.1950); omega.set(2,4, 0.195);
		omega.set(3,3, 3.5308); omega.set(4,3, 0.2116); omega.set(3,4, 0.2116);
		omega.set(4,4, 0.2500);
		omega.assign(Mult.div(1000.D));
		return omega;
	}
	
	public static void main(String[] args) {

		TutuncuKoenigExample tk = new TutuncuKoenigExample();
		// The percent pattern multiplies by 100 before formatting, e.g. 0.25 prints as 25.00% and
		// 0.005 as .50% because the integer digit is optional.
		DecimalFormat df = new DecimalFormat("#.00%");

		// traditional mvo solution
		{
			DoubleMatrix1D mean = tk.getMean();
			DoubleMatrix2D var = tk.getVar();
			InteriorPointsUtility ipu = new InteriorPointsUtility(mean, var);
			List<SolvedPoint> sp = ipu.solve(new ArrayList(), null);
			System.out.println("\n**********\nMVO Solution");
			for (SolvedPoint p : sp) {
				StringBuffer sb = new StringBuffer();
				double[] d = p._weights;
				for (int i=0;i<d.length;i++) {
					if (i!=0) sb.append(',');
					sb.append(df.format(d[i]));
				}
				System.out.println(sb.toString());
			}
		}

		// robust solution
		{
			DoubleMatrix1D meanL = tk.getMeanL();
			DoubleMatrix2D varH = tk.getVarH();
			// Pairs the lower means with the larger covariance, and prints the weights in the same
			// layout as the MVO block so the two can be compared line by line.
			InteriorPointsUtility ipu = new InteriorPointsUtility(meanL, varH);
			List<SolvedPoint> sp = ipu.solve(new ArrayList(), null);
			System.out.println("\n**********\nRobust Solution");
			for (SolvedPoint p : sp) {
				StringBuffer sb = new StringBuffer();
				double[] d = p._weights;
				for (int i=0;i<d.length;i++) {
					if (i!=0) sb.append(',');
					sb.append(df.format(d[i]));
				}
				System.out.println(sb.toString());
			}

		}

	}

	

}

package org.velmerex.faj.covariance;

import cern.colt.list.DoubleArrayList;
import cern.colt.matrix.DoubleMatrix1D;
import cern.colt.matrix.DoubleMatrix2D;
import cern.colt.matrix.impl.DenseDoubleMatrix1D;
import cern.colt.matrix.impl.DenseDoubleMatrix2D;
import cern.colt.matrix.linalg.Algebra;
import cern.jet.math.PlusMult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.velmerex.utilities.Covariance;
import org.velmerex.utilities.Statistics;

public class Stambaugh {

	/**
	 * Adjusts means and covariances of shorter series using their overlap with longer ones. Series
	 * are processed longest first. nval must match the length of v and the sizes of all matrices.
	 */
	protected static void stambaugh(int nval,
			DoubleArrayList v[],
			DoubleMatrix1D naive_means,
			DoubleMatrix2D naive_covar,
			DoubleMatrix1D improved_means,
			DoubleMatrix2D improved_covars) {
		Algebra alg = new Algebra();
		List<PetersonGrier.Holder> h_list = new ArrayList <PetersonGrier.Holder>();
		for (int i=0; i<nval; i++) {
			h_list.add(new PetersonGrier.Holder(i,v[i].size(),v[i]));
		}
		// After sorting, index 0 is the longest series. map takes a sorted position to the
		// original index.
		Collections.sort(h_list);
		Map<Integer, Integer> map = new HashMap <Integer, Integer>();
		for (int i=0; i<nval; i++) {
			PetersonGrier.Holder h = h_list.get(i);
			map.put(i,h._ordinal);
		}
		DoubleMatrix1D newmeans = new DenseDoubleMatrix1D(nval);
		DoubleMatrix2D newcovar = new DenseDoubleMatrix2D (nval,nval);
		// Reorders the naive means and covariance into sorted order so the first k rows are the
		// longer series.
		for (int i=0; i<nval;i++) {
			int index = map.get(i);
			newmeans.set(i,naive_means.get(index));
			for (int j=0; j<nval; j++) {
				index = map.get(j);
				newcovar.set(i,j,naive_covar.get(map.get(i),index));
			}
		}
		// Series as long as the first one are left unchanged. Each shorter series is updated on the
		// n series longer than it, so series of the same length share their n.
		int last = h_list.get(0)._size;
		int n = 0;
		DoubleMatrix1D uns[] = new DoubleMatrix1D[nval];
		for (int k=0; k<nval;k++) {
			PetersonGrier.Holder ak = h_list.get(k);
			if (ak._size != last) {
				last = ak._size;
				n = k;
			}
			if (n > 0) {
				// insert new mean, covariance
				// systems of eqns.
				DoubleMatrix1D uk = new DenseDoubleMatrix1D(n);
				DoubleMatrix1D akT = new DenseDoubleMatrix1D (n);
				// This view reflects updates already made to earlier rows, since it shares storage
				// with newcovar.
				DoubleMatrix2D vk = newcovar.viewPart(0, 0, n, n);
				DoubleMatrix2D invVk =  null;
				try {
					invVk = alg.inverse(vk);
				} catch (Exception e) {
					// A failed inversion is logged and this series keeps its naive estimates.
					System.err.println("Error inverting V "+e);
					continue;
				}
				DoubleArrayList r[] = new DoubleArrayList[n];
				double meank[] = new double[n];
				DoubleMatrix2D ski = new DenseDoubleMatrix2D (n,n);
				DoubleMatrix2D sk = new DenseDoubleMatrix2D (n,n);

				for (int a=0; a<n;a++) {
					int ordinal = h_list.get(a)._ordinal;
					akT.set(a,newcovar.get(k, a));
					r[a] = (DoubleArrayList)v[ordinal].clone();
					// removeFromTo is inclusive, so this removes size - ak._size values, keeping
					// the newest ak._size values that overlap series k.
					int rSize = r[a].size() - (ak._size+1);
					r[a].removeFromTo(0,rSize);
					
				
					for (int b=0; b <=a; b++) {
						double vaba = Covariance.covariance(r[a],r[b])/10000.d;
						ski.set(a, b, vaba);
						// sk holds the overlap covariance minus the full-period covariance for
						// each pair of longer series; series are in percent, estimates in
						// fractions, so covariances are divided by 100^2 as means are by 100.
						sk.set(a,b,vaba - vk.get(a,b));
						if (b!=a) {
							vaba = Covariance.covariance(r[b],r[a])/10000.d;
							ski.set(b, a, vaba);
							sk.set(b,a,vaba - vk.get(b,a));
						}
					}
					meank[a] = (Statistics.mean(r[a]))/100.d;
					// uk is the full-period mean minus the overlap mean for each longer series.
					uk.set(a,newmeans.get(a) - meank[a]);
				}				
				// calc un.
				DoubleMatrix1D un = alg.mult(invVk, akT);
				// update the mean
				double upt = newmeans.get(k)+alg.mult(un, uk);
				newmeans.set(k,upt);
				// update the diagonal
				double diag = newcovar.get(k, k) - alg.mult(un,alg.mult(sk, un));
				newcovar.set(k,k,diag);
				// Works on a copy so that changing newvector does not touch newcovar before both
				// halves are written.
				DoubleMatrix1D newvector = newcovar.copy().viewPart(k, 0,1,n).viewRow(0);
				newvector.assign(alg.mult(sk,un),PlusMult.minusMult(1.d));
				// insert into both halves
				for (int c=0; c<n;c++) {
					// Writes the same values at (c,k) and (k,c) to keep the matrix symmetric.
					newcovar.set(c,k,newvector.get(c));
					newcovar.set(k,c,newvector.get(c));
				}
				// Series of the same length before k share its overlap, so their covariance with
				// it is updated as the diagonal is.
				uns[k] = un;
				for (int c=n; c<k; c++) {
					double within = newcovar.get(k, c) - alg.mult(uns[c], alg.mult(sk, un));
					newcovar.set(c,k,within);
					newcovar.set(k,c,within);
				}
			}
		}
		//remap
		for (int i=0; i<nval;i++) {
			int index = map.get(i);
			improved_means.set(index,newmeans.get(i));
			for (int j=0; j<nval; j++) {
				index = map.get(j);
				improved_covars.set(map.get(i),index,newcovar.get(i, j));
			}
		}

	}
	
	/**
	 * Demo with three series of lengths 5, 6 and 8. Swapping the first and last puts the shortest
	 * first, so the sort has to reorder them.
	 */
	public static void main(String[] args) {
		
		int nval = 3;
		DoubleArrayList v[] = new DoubleArrayList [nval];
		v[0] = new DoubleArrayList();
		v[1] = new DoubleArrayList();
		v[2] = new DoubleArrayList();
		v[0].add(1.0);v[0].add(2.0);v[0].add(3.0);v[0].add(4.0);v[0].add(5.0);v[0].add(6.0);v[0].add(7.0);v[0].add(8.0);
		v[1].add(5.0);v[1].add(6.0);v[1].add(7.0);v[1].add(8.0);v[1].add(9.0);v[1].add(10.0);
		v[2].add(8.0);v[2].add(7.0);v[2].add(6.0);v[2].add(5.0);v[2].add(4.0);
		// swap the first and last series.
		DoubleArrayList swap = v[2];
		v[2] = v[0];
		v[0] = swap;
		
		DoubleMatrix1D naive_means = new DenseDoubleMatrix1D (nval);
		naive_means.set(0,(Statistics.mean(v[0])/100.d));
		naive_means.set(1,(Statistics.mean(v[1])/100.d));
		naive_means.set(2,(Statistics.mean(v[2])/100.d));
		DoubleMatrix2D naive_covar = new DenseDoubleMatrix2D (nval,nval);
		for (int i=0; i<nval;i++) {
			for (int j=0;j<nval;j++) {
				
				// make v[i],v[j] of equal size.
				DoubleArrayList ii = null;
				DoubleArrayList jj = null;
				if (v[i].size() > v[j].size()) {
					ii = (DoubleArrayList)v[i].clone();
					// Drops the oldest values from the longer list so both hold the same newest
					// stretch.
					ii.removeFromTo(0,v[i].size() - v[j].size() - 1);
					jj = v[j];
				} else if (v[i].size() < v[j].size()) {
					ii = v[i];
					jj = (DoubleArrayList)v[j].clone();
					jj.removeFromTo(0,v[j].size() - v[i].size() - 1);
				} else {
					ii = v[i];
					jj = v[j];
				}
				naive_covar.set(i,j,Covariance.covariance(ii,jj)/10000.d);
			}
		}
				
		DenseDoubleMatrix1D improved_means = new DenseDoubleMatrix1D(nval);
		DenseDoubleMatrix2D improved_covars = new DenseDoubleMatrix2D(nval,nval);
		stambaugh(nval, v, naive_means, naive_covar, improved_means, improved_covars);
	
		System.out.println("Naive mean\n"+naive_means);
		System.out.println("Naive covar\n"+naive_covar);
		System.out.println("Improved mean\n"+improved_means);
		System.out.println("Improved covar\n"+improved_covars);
		
	}

	
}

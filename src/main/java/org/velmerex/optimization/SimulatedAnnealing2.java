package org.velmerex.optimization;

import cern.colt.matrix.DoubleMatrix1D;
import cern.colt.matrix.DoubleMatrix2D;
import cern.colt.matrix.linalg.Algebra;
import cern.jet.random.Uniform;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SimulatedAnnealing2 extends SimulatedAnnealing {
	
	/**
	 * Fixes epsilon at 0.1, so order·0.1 must stay under 1 for reweight's factor to be positive.
	 */
	public SimulatedAnnealing2(int order, DoubleMatrix1D mu, DoubleMatrix2D V) {
		super(order, 0.1, mu, V);
	}
	
	@Override
	protected SASolution decide(SASolution oldSolution, double lambda) throws CloneNotSupportedException {
		// search the current w, find the asset that contributes the most to solution risk
		DoubleMatrix1D w = oldSolution._w.copy();
		List<AssetHolder> holders = new ArrayList<AssetHolder>(w.size());
		AssetHolder bestHolder = null;
		AssetHolder secondHolder = null;
		Algebra algebra = new Algebra();
		
		for(int i=0;i<w.size();i++) {
			double riskOther = 0;
			double retOther = 0;
			
			if (w.get(i) == 0)
				continue;
			
			DoubleMatrix1D otherW = w.like();
			otherW.assign(0);
			otherW.set(i, w.get(i));
			riskOther = algebra.mult(algebra.mult(_V, otherW), otherW);
			retOther = algebra.mult(_mu, otherW);
			holders.add(new AssetHolder(i, riskOther, retOther));
		}
		// sort by descending risk and take the two riskiest assets
		Collections.sort(holders);
		// Needs at least two assets with nonzero weight, or get(1) throws.
		bestHolder = holders.get(0);
		secondHolder = holders.get(1);
		// of the two, select the one with the lower return
		AssetHolder selected = null;
		if (bestHolder._ret > secondHolder._ret)
			selected = secondHolder;
		else
			selected = bestHolder;
		
		// make a copy of the best solution
		SASolution result = (SASolution) oldSolution.clone();
	
		// search result to find the position of selected
		int position = -1;
		for(int i=0;i<result._Q.length;i++) {
			if (selected._index == result._Q[i]) {
				position = i;
				break;
			}
		}

		// remove the best holder and save the Q positions
		Integer[] removedAssets = result.removeAsset(position);
		// After the removal, oldQ excludes the selected asset, so the targets below never include
		// it.
		int[] oldQ = result._Q;
		
		int n = w.size();
		double smallestS = oldSolution._s.get(selected._index) / n;
		double adjS = 0;
		List<SASolution> solutions = new ArrayList<SASolution>();
		Uniform pickAnImprovement = new Uniform(_twister);
	
		do
		{
			// redistribute the selected from among all other in Q or out (as a swap or add) (proportional)
			SASolution solution = (SASolution) oldSolution.clone();
			DoubleMatrix1D s = solution.getS();
			adjS += smallestS;
			
			// While the selected asset keeps positive s, the shift goes to a random other holding.
			// Once it would reach zero, the asset is replaced by an outside one.
			if ((s.get(selected._index) - adjS) > 0) {
				int targetIndex = oldQ[pickAnImprovement.nextIntFromTo(0, oldQ.length-1)];
				s.set(targetIndex, s.get(targetIndex) + adjS);
				s.set(selected._index, s.get(selected._index) - adjS);
			}
			else {
				if (removedAssets.length == 0)
					break;
		
				int othersIndex = pickAnImprovement.nextIntFromTo(0, removedAssets.length-1);

				solution.removeAsset(position);
				solution.addAsset(adjS, othersIndex, removedAssets);
			}
		
			evaluate(solution, lambda);
			solutions.add(solution);
		} while (solutions.size() < n);
		
		if (solutions.size() == 0)
			return oldSolution;
		
		// return one of the candidate solutions at random
		return solutions.get(pickAnImprovement.nextIntFromTo(0, solutions.size() -1));
	}
	
	class AssetHolder implements Comparable<AssetHolder> {
		/**
		 * The ordering is by descending risk, so the riskiest holder sorts first.
		 */
		public int _index; 
		public double _risk;
		public double _ret;
		
		public AssetHolder(int index, double risk, double ret) {
			_index = index;
			_risk = risk;
			_ret = ret;
		}
		
		@Override
		public String toString() {
			StringBuffer result = new StringBuffer();
			result.append(_index).append(',');
			result.append(_risk).append(',');
			result.append(_ret);
			
			return result.toString();
		}
		
		@Override
		public int compareTo(AssetHolder that) {
			if (this._risk < that._risk)
				return 1;
			else if (this._risk > that._risk)
				return -1;
			return 0;
		}		
	}
}

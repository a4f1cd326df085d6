package org.velmerex.optimization;

import cern.colt.matrix.DoubleMatrix2D;
import cern.colt.matrix.impl.DenseDoubleMatrix2D;
import cern.colt.matrix.linalg.Algebra;

/**
 * This class works a little bit like this. If you solve the kkt condition equations you have this implied matrix equation. The matrix is worked in several pieces here.
 * 
 * 
 * ( \matrix{Q_1&0&0&0&-(UΣ)^T&e_1\cr 0&0&0&0&-e_1^T&1_{1xn}\cr 0&V&0&-I_k&0&e_2\cr 0&y_1&-w&0&0&0\cr 0&0&0&0&\Sigma&{1_{n \times m}}\cr {e_1^T}\z&-1^T&{e_2^T}&0&0&0 \cr} ) ( \matrix{&x&\cr &y_0&\cr &y_1&\cr &w & \cr &\zeta_1&\cr &\zeta_2&\cr} ) = ( \matrix{&0&\cr &r_{min}&\cr &0&\cr &0&\cr &-1^T x&\cr &{e_1}^Tx - {e_2}^Tx&\cr} ) - B \left{ \matrix{\nabla\ f_0 \ q_1 \ q_2 \ -\Sigma x\ r_1\ -r_2 \cr}\right}
 * 
 * or
 * 
 * ( \matrix{I_n&0&0&0&-(UΣ)^T&e_1\cr 0&0&0&0&-e_1^T&1_{1xn}\cr 0&V&0&-I_k&0&e_2\cr 0&y_1&-w&0&0&0\cr 0&0&0&0&x&0\cr e_1^T&0&{-1^T} &0&0&0\cr} ) ( \matrix{&q_1&\cr &q_2&\cr &y_0&\cr &y_1&\cr &w & \cr &\gamma&\cr} ) = ( \matrix{&1&\cr &r_{min}&\cr &0&\cr &0&\cr &0&\cr &{e_1}^Tx - {e_2}^Tx&\cr} )
 * 
 * This problem is mostly symmetric but in various places the matrices transpose. Below is the resulting matrix. The matrix is used with the solve packages. 
 * 
 * ( \matrix{
  &\overbrace{\matrix{Q&0&0&0&-(UΣ)^T&e_1\cr}}^{L} &
  \overbrace{\matrix{0&0&0&0&-e_1^T&1_{1xn}\cr}}^{M} \cr
  &\overbrace{\matrix{0&V&0&-I_k&0&e_2\cr}}^{N} &
  \overbrace{\matrix{0&y&-w&0&0&0\cr}}^{P} \cr
  &\overbrace{\matrix{0&0&0&0&\Sigma&{1_{n \times m}}\cr}}^{Q} &
  \overbrace{\matrix{0&0&0&0&0&0\cr}}^{R} \cr
  &\overbrace{\matrix{{-e_1^T} \cr 0_{k \times n } \cr {-e_2^T} \cr 0_{k \times n } \cr 0_{m \times n } \cr {1}^T_{1 \times n } }}^{S} 
&\overbrace{\matrix{0\cr 0 \cr 0 \cr 0 \cr 0 \cr  0}}^{T}
\cr              
}) ( \matrix{&q_1&\cr &q_2&\cr &y_0&\cr &y_1&\cr &w & \cr &\gamma&\cr} ) = ( \matrix{&1&\cr &r_{min}&\cr &0&\cr &0&\cr &0&\cr &{e_1}^Tx - {e_2}^Tx&\cr} )
 */
public class IPMatrix {
	public static final int LEFT = 1;
	public static final int RIGHT = 2;

	public static final int MAXIMIZE = 1;
	public static final int MINIMIZE = -1;
	
	/**
	 * The matrix is square, with side n + 2k + m + p, and each setter fills one block of it.
	 */
	DoubleMatrix2D _matrix;

	int _r1,_r2,_r3,_r4,_r5;
	int _c1,_c2,_c3,_c4,_c5;
	final int _or1 = 0;
	int _or2,_or3,_or4,_or5;
	final int _oc1 = 0;
	int _oc2,_oc3,_oc4,_oc5;

	/**
	 * Constructor
	 * @param lOrR Whether the matrix is to be initilased for the left or right side of the equation. If you need more than one call setQ,setU.setV etc to make it right.
	 * @param MinOrMax Whether the model is a minimizing problem or a maximizing problem
	 * @param nWidth Number of assets in the problem
	 * @param k Number of constraints in the model that we have before we've added the sum==0
	 * @param mWidth Number of constraints we have that implicitly add up to zero
	 * @param pWidth Number of user defined constaints that must sum to zero
	 * @throws IllegalArgumentException If lOrR isn't either LEFT or RIGHT
	 */
	public IPMatrix(int lOrR,int MinOrMax,int nWidth,int k,int mWidth,int pWidth) {
		// Row blocks are sized m, n, k, k, p, but column blocks are sized m, k, n, k, p, so the
		// second and third blocks are swapped between rows and columns.
		_matrix = new DenseDoubleMatrix2D(nWidth + 2*k + mWidth + pWidth,nWidth + 2*k + mWidth + pWidth);
		_r1 = mWidth;
		_r2 = nWidth;
		_r3 = k;
		_r4 = k;
		_r5 = pWidth;
		_c1 = mWidth;
		_c2 = k;
		_c3 = nWidth;
		_c4 = k;
		_c5 = pWidth;
		_or2 = _or1 + _r1;
		_or3 = _or2 + _r2;
		_or4 = _or3 + _r3;
		_or5 = _or4 + _r4;
		_oc2 = _oc1 + _c1;
		_oc3 = _oc2 + _c2;
		_oc4 = _oc3 + _c3;
		_oc5 = _oc4 + _c4;
		int sign;
		// LEFT and RIGHT only flip the sign of the two constant blocks that the constructor
		// writes.
		if(lOrR == LEFT) {
			sign = 1;
		} else if(lOrR == RIGHT) {
			sign = -1;
		} else {
			throw new IllegalArgumentException("lOrR must be LEFT or RIGHT");
		}
		
		// This fills the diagonal of the block at row part 1, column part 5 with sign*MinOrMax.
		// When m != p, only the first min(m, p) diagonal entries are set.
		for(int x = 0; x < _r1; x++) {
			for(int y = 0; y < _c5; y++) {
			    //If MinOrMax is equal to MAXIMIZE then we are maximising the problem - this sets the correct sign
				_matrix.set(x + _or1,y + _oc5,x==y?sign*MinOrMax:0);
			}
		}
		
		// The row part 3, column part 2 block is a k-by-k block, and it gets -sign on its
		// diagonal.
		for(int x = 0; x < _r3; x++) {
			for(int y = 0; y < _c2; y++) {
				_matrix.set(x + _or3,y + _oc2,x==y?-sign:0);
			}
		}
	}
	
	public void setQ(DoubleMatrix2D value) {
		for(int x = 0; x < _r1; x++) {
			for(int y = 0; y < _c1; y++) {
				_matrix.set(x + _or1,y + _oc1,value.get(x, y));
			}
		}
	}
	
	/**
	 * The loops run over _r1 (m) and _c3 (n), so u must be n by m.
	 */
	public void setU(DoubleMatrix2D u) {
		Algebra alg = new Algebra();
		DoubleMatrix2D uTransposed = alg.transpose(u);
		
		for(int x = 0; x < _r1; x++) {
			for(int y = 0; y < _c3; y++) {
				// -U^T goes into row part 1, column part 3, and U goes into the mirrored block at
				// row part 2, column part 1.
				_matrix.set(x + _or1,y + _oc3,-uTransposed.get(x, y));
				_matrix.set(y + _or2,x + _oc1,u.get(y, x));
			}
		}
	}

	public void setV(DoubleMatrix2D v) {
		Algebra alg = new Algebra();
		DoubleMatrix2D vTransposed = alg.transpose(v);
		
		for(int x = 0; x < _r3; x++) {
			for(int y = 0; y < _c1; y++) {
				_matrix.set(x + _or3,y + _oc1,v.get(x, y));
				// V is written into row part 3, and its negated transpose is written into column
				// part 4 of row part 1.
				_matrix.set(y + _or1,x + _oc4,- vTransposed.get(y, x));
			}
		}
	}

	/**builds the big diagonal matrix*/
	public void setw(IPVector w) {
		for(int x = 0; x < _r4; x++) {
			for(int y = 0; y < _c4; y++) {
				// This block is diagonal. Only entries with x==y get w, and all other cells in the
				// block are zeroed.
				_matrix.set(x + _or4,y + _oc4,x==y?w.getW().get(x):0);
			}
		}
	}

	/**Builds the other big diagonal matrix*/
	public void setY1(IPVector y1) {
		// The loop is bounded by _r4, which equals k, so only the first k entries of y1 are read.
		for(int x = 0; x < _r4; x++) {
			for(int y = 0; y < _c2; y++) {
				_matrix.set(x + _or4,y + _oc2,x==y?y1.getY1().get(x):0);
			}
		}
	}

	/**Builds the last matrix*/
	public void setx(IPVector x) {
		for(int i = 0; i < _r5; i++) {
			for(int j = 0; j < _c5; j++) {
				// The values come from the x part of the passed vector. Its first p entries form
				// the diagonal of the bottom-right p-by-p block.
				_matrix.set(i + _or5,j + _oc5,i==j?x.getX().get(i):0);
			}
		}
	}

	/**
	 * Sets the z or lambda value.
	 * @param z
	 */
	public void setz(IPVector z) {
		// An empty z returns early and leaves the row part 5, column part 1 block untouched, with
		// whatever it held before.
		if(z.getZ().size() == 0) {
			return;
		}
		
		for(int i = 0; i < _r5; i++) {
			for(int j = 0; j < _c1; j++) {
				_matrix.set(i + _or5,j + _oc1,i==j?z.getZ().get(i):0);
			}
		}
	}

	public DoubleMatrix2D get() {
		return _matrix;
	}
	
	@Override
	public String toString() {
		return _matrix.toString();
	}
}

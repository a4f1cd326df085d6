/*
 * Solves a linear program with objective c by a primal-dual interior point method. Constraints are
 * split into equality rows A x = b and inequality rows G x >= d, and each LessThan row is negated
 * to fit the >= form. solvePoint runs the outer loop: updateVec rebuilds z, s, w and y from the
 * current x and rho, then augmentedAlgorithm takes one predictor-corrector step on a reduced KKT
 * system and returns the new mean of z_i x_i, and rho shrinks toward it. algorithm takes the same
 * kind of step on the full five-block KKT system. Both step methods use computeAlpha for the step
 * length and update the shared LIPVector in place.
 */
package org.velmerex.optimization.linear;

import cern.colt.function.DoubleFunction;
import cern.colt.matrix.DoubleFactory1D;
import cern.colt.matrix.DoubleFactory2D;
import cern.colt.matrix.DoubleMatrix1D;
import cern.colt.matrix.DoubleMatrix2D;
import cern.colt.matrix.impl.DenseDoubleMatrix1D;
import cern.colt.matrix.impl.DenseDoubleMatrix2D;
import cern.colt.matrix.linalg.Algebra;
import cern.colt.matrix.linalg.EigenvalueDecomposition;
import cern.colt.matrix.linalg.LUDecomposition;
import cern.colt.matrix.linalg.SingularValueDecomposition;
import cern.jet.math.Mult;
import cern.jet.math.PlusMult;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.velmerex.optimization.Constraint;

/**
 * Keeps only the objective given at construction; solvePoint takes the variable count n from it,
 * while the steps use the c argument passed to solvePoint.
 */
public class LinearInteriorPointsSolver {

  // the objective coefficents (c)
  protected DoubleMatrix1D _c;

  protected DecimalFormat df = new DecimalFormat("#.###");

  public LinearInteriorPointsSolver(DoubleMatrix1D c) {
    _c = c;
  }

  /**
   * Colt fills the matrix column by column with vec.size() rows, so the result is a single column,
   * the right-hand-side form that Algebra.solve takes.
   */
  public DoubleMatrix2D make2D(DoubleMatrix1D vec) {
    return DoubleFactory2D.dense.make(vec.toArray(), vec.size());
  }

  /**
   * The result comes from x.like(), so it has x's size and y must be at least that long; the step
   * methods use it for the products s_i w_i and x_i z_i.
   */
  public DoubleMatrix1D elementWiseMult(DoubleMatrix1D x, DoubleMatrix1D y) {
    DoubleMatrix1D retval = x.like();
    for (int i = 0; i < retval.size(); i++) {
      retval.set(i, x.get(i) * y.get(i));
    }
    return retval;
  }

  /**
   * Retrieve equality constraints from the set of constraints
   * @param constraints all constraings
   * @return matrix of the equality constraints
   */
  protected DoubleMatrix2D getEqualityConstraints(List<Constraint> constraints) {
    int numCon = 0;
    int numVars = 0;
    // A HashSet fixes the row order of A; generate_b fills its own HashSet from the same
    // constraints in the same order, and that is what keeps each row of A paired with its entry of
    // b.
    Set<Constraint> eqConstraints = new HashSet<Constraint>();
    for (Constraint c : constraints) {
      if (Constraint.Type.EqualTo.equals(c.getType())) {
        numCon += 1;
        // The column count is taken from the last equality constraint seen, so every constraint is
        // expected to have a coefficient vector of the same length n.
        numVars = c.getCoefficients().size();
        eqConstraints.add(c);
      }
    }
    DoubleMatrix2D a = null;
    if (numCon > 0 && numVars > 0) {
      a = new DenseDoubleMatrix2D(numCon, numVars);
      int row = 0;
      for (Constraint c : eqConstraints) {
        DoubleMatrix1D coeffs = c.getCoefficients();
        for (int i = 0; i < coeffs.size(); i++) {
          a.set(row, i, coeffs.get(i));
        }
        row++;
      }
    }
    // Null when there are no equality constraints; solvePoint and both step methods call rows() on
    // this result, so at least one equality constraint is required.
    return a;
  }

  /**
   * Extract RHS for equality constraints
   * @param constraints all constraints
   * @return vector of RHS constraints
   */
  protected DoubleMatrix1D generate_b(List<Constraint> constraints) {
    int numCon = 0;
    Set<Constraint> eqConstraints = new HashSet<Constraint>();
    for (Constraint c : constraints) {
      if (Constraint.Type.EqualTo.equals(c.getType())) {
        numCon += 1;
        eqConstraints.add(c);
      }
    }
    DoubleMatrix1D b = null;
    if (numCon > 0) {
      b = new DenseDoubleMatrix1D(numCon);
      int row = 0;
      for (Constraint c : eqConstraints) {
        b.set(row, c.getRhs());
        row++;
      }
    }
    return b;
  }

  protected DoubleMatrix2D getInequalityConstraints(List<Constraint> constraints) {
    int numCon = 0;
    int numVars = 0;
    // seen drops repeated constraints while orderedConstrs keeps first-seen order; generate_d
    // walks the same list without dropping repeats, so G and d line up row by row only when no
    // inequality constraint appears twice.
    Set<Constraint> seen = new HashSet<Constraint>();
    List<Constraint> orderedConstrs = new ArrayList<Constraint>();

    for (Constraint c : constraints) {
      if (!Constraint.Type.EqualTo.equals(c.getType())) {
        numCon += 1;
        numVars = c.getCoefficients().size();
        if (!seen.contains(c)) {
          seen.add(c);
          orderedConstrs.add(c);
        }
      }
    }
    DoubleMatrix2D g = null;
    if (numCon > 0 && numVars > 0) {
      g = new DenseDoubleMatrix2D(numCon, numVars);
      int row = 0;
      for (Constraint c : orderedConstrs) {
        DoubleMatrix1D coeffs = c.getCoefficients();
        for (int i = 0; i < coeffs.size(); i++) {
          // Rows are stored in >= form: a LessThan row is negated, so x1 + 2x2 <= 4 becomes the
          // row (-1, -2) with d entry -4, meaning -x1 - 2x2 >= -4.
          if (Constraint.Type.GreaterThan.equals(c.getType())) {
            g.set(row, i, coeffs.get(i));
          } else if (Constraint.Type.LessThan.equals(c.getType())) {
            g.set(row, i, -coeffs.get(i));
          }
        }
        row++;
      }
    }
    return g;
  }

  protected DoubleMatrix1D generate_d(List<Constraint> constraints) {
    List<Constraint> orderedConstrs = new ArrayList<Constraint>();
    for (Constraint c : constraints) {
      if (!Constraint.Type.EqualTo.equals(c.getType())) {
        orderedConstrs.add(c);
      }
    }
    DoubleMatrix1D d = null;
    if (orderedConstrs.size() > 0) {
      d = new DenseDoubleMatrix1D(orderedConstrs.size());
      int row = 0;
      for (Constraint c : orderedConstrs) {
        // The rhs of a LessThan row is negated to match the negated row that
        // getInequalityConstraints puts in G.
        if (Constraint.Type.GreaterThan.equals(c.getType())) {
          d.set(row, c.getRhs());
        } else if (Constraint.Type.LessThan.equals(c.getType())) {
          d.set(row, -c.getRhs());
        }
        row++;
      }
    }
    return d;
  }

  /**
   * Adds a fixed shift to each entry; the step methods use it to turn negated products into
   * residuals of the form sigma*rho - s_i w_i and sigma*rho - x_i z_i.
   */
  class AddConstant implements DoubleFunction {
    double _cons;
    public AddConstant(double cons) {
      _cons = cons;
    }
    public double apply(double arg) {
      return arg + _cons;
    }
  }
  /**
   * Runs interior point steps until rho reaches zero or the iteration limit is hit.
   */
  public LIPVector solvePoint(int numSteps, DoubleMatrix1D c, List<Constraint> constraints, double eps) {
    // n comes from the constructor's _c, not from the c argument, so both vectors must have the
    // same length.
    int n = _c.size();
    // rho is the centering target; updateVec uses it as mu to set z, w and y, and computeAlpha
    // uses it as a margin above each inequality bound.
    double rho = 0.01;
    DoubleMatrix2D eqConstrsMat = getEqualityConstraints(constraints);
    // The equality matrix is used without a null check, so the constraint list must contain at
    // least one EqualTo constraint.
    int numEqs = eqConstrsMat.rows();
    DoubleMatrix2D gMat = getInequalityConstraints(constraints);
    int numGs = 0;
    if (gMat != null) {
      numGs = gMat.rows();
    }
    DoubleMatrix1D bVec = generate_b(constraints);
    DoubleMatrix1D dVec = generate_d(constraints);
    // initialize x, y, w, s, z
    LIPVector vec = initialGuess(n, numEqs, numGs);
    // iterate until rho reaches zero
    int iter = 0;
    // rho shrinks by at least 10% each pass, because it becomes min(0.9*rho, adjMu).
    // The loop ends when a step returns 0 (converged or a failed second solve) or after 200
    // passes.
    while (rho > 0.00) {
      // iter is incremented before the test, so when the limit is reached the test fires with iter
      // at 200 and leaves it at 201, which the final message reports.
      if (iter++ >= 200)
        // bail after 200 iters
        break;
      System.out.println("************\n");
      // updateVec must run before every step, because initialGuess sets only x and the step
      // methods read z, s, w and y.
      vec = updateVec(rho, gMat, dVec, vec);
      System.out.println("vec\n" + vec.getX().toString());
      double adjMu = augmentedAlgorithm(numSteps, vec, rho, c, eqConstrsMat, bVec, gMat, dVec, eps);
      // Example: rho 0.01 with adjMu 0.004 gives rho 0.004, while adjMu 0.02 gives 0.009 through
      // the 0.9 factor; a returned 0 or a negative adjMu ends the loop, since it needs rho > 0.
      rho = Math.min(0.9 * rho, adjMu);
    }
    System.out.println("Required " + iter + " iterations to solve");

    return vec;
  }

  protected double algorithm(int numSteps, LIPVector vec, double rho, DoubleMatrix1D c,
                          DoubleMatrix2D eqConstrsMat, DoubleMatrix1D bVec,
                          DoubleMatrix2D gMat, DoubleMatrix1D dVec, double eps) {
    Algebra alg = new Algebra();

    PlusMult plusMult = PlusMult.plusMult(1.0);
    PlusMult minusMult = PlusMult.minusMult(1.0);
    int n = vec.getX().size();
    int numEqs = eqConstrsMat.rows();
    int numG = gMat.rows();

    // compose treats null blocks as zeros. The column blocks hold Δx (n), Δs (numG), Δy (numEqs),
    // Δw (numG) and Δz (n), so the matrix is square of size 2n + numEqs + 2*numG, and the solution
    // column comes out in that order.
    DoubleMatrix2D[][] kktBits = new DoubleMatrix2D[5][5];
    // A
    kktBits[0][0] = eqConstrsMat;
    // G and -I
    kktBits[1][0] = gMat;
    // The -I block makes row block 1 read G Δx - Δs = r_d, the linearized form of Gx - s = d.
    kktBits[1][1] = DoubleFactory2D.dense.identity(gMat.rows()).assign(Mult.mult(-1.0));
    // A^T, G^T, I
    kktBits[2][2] = alg.transpose(eqConstrsMat);
    kktBits[2][3] = alg.transpose(gMat);
    // This is the n x n coefficient of Δz in the dual row A^T Δy + G^T Δw + Δz = r_c.
    kktBits[2][4] = DoubleFactory2D.dense.identity(gMat.columns());
    // S, W
    kktBits[3][1] = DoubleFactory2D.dense.diagonal(vec.getW());
    kktBits[3][3] = DoubleFactory2D.dense.diagonal(vec.getS());
    // Z, X
    kktBits[4][0] = DoubleFactory2D.dense.diagonal(vec.getZ());
    kktBits[4][4] = DoubleFactory2D.dense.diagonal(vec.getX());


    DoubleMatrix2D qMat = DoubleFactory2D.dense.compose(kktBits);
    System.out.println("About to check matrix for singularity");
    LUDecomposition ludecomp = new LUDecomposition(qMat);
    if (ludecomp.isNonsingular()) {
      System.out.println("Matrix is good");

      // Takes the ratio of the smallest to the largest real eigenvalue as a conditioning measure;
      // the starting values 0 and 100 act as bounds on max and min. Example: eigenvalues 0.002 and
      // 10 give 0.0002, which is below 4.0e-4, so the step is refused with an exception.
      EigenvalueDecomposition evd = new EigenvalueDecomposition(qMat);
      DoubleMatrix1D eigenvalues = evd.getRealEigenvalues();
      double maxEvalue = 0;
      double minEvalue = 100;
      for (int i = 0; i < eigenvalues.size(); i++) {
        double val = eigenvalues.get(i);
        if (val > maxEvalue)
          maxEvalue = val;
        if (val < minEvalue)
          minEvalue = val;
      }
      double condNum = minEvalue / maxEvalue;
      if (Math.abs(condNum) < 4.0e-4)
        throw new IllegalArgumentException("Matrix Q condition value too low");


      System.out.println("X\n" + vec.getX().toString());

      // sigma=0 --> affine scaling solution
      // sigma=1 --> cetering direction for current point
      // sigma between 0 and 1 used in practice
      boolean isPredictor = true;
      double sigma;
      // isPredictor is fixed to true, so the first solve uses sigma 0, the affine direction that
      // drives every complementarity product toward zero.
      if (isPredictor)
        sigma = 0.0;
      else
        sigma = 1.0;
      double sigmaRho = sigma * rho;

      // first solve to get affine scaling solution
      DoubleMatrix1D[] kktrhsBits = new DoubleMatrix1D[5];
      // rb
      kktrhsBits[0] = bVec.copy().assign(alg.mult(eqConstrsMat, vec.getX()),minusMult);
      // rd
      kktrhsBits[1] = dVec.copy().assign(vec.getS(), plusMult).assign(alg.mult(gMat, vec.getX()), minusMult);
      // rc
      DoubleMatrix1D ATy = alg.mult(alg.transpose(eqConstrsMat), vec.getY());
      DoubleMatrix1D GTw = alg.mult(alg.transpose(gMat), vec.getW());
      // r_c = c - A^T y - G^T w - z is the dual residual and forms the right side of row block 2.
      DoubleMatrix1D r_c = c.copy().assign(ATy, minusMult).assign(GTw, minusMult)
                           .assign(vec.getZ(),minusMult);
      kktrhsBits[2] = r_c;
      // rs
      DoubleMatrix1D r_s = elementWiseMult(vec.getS(),vec.getW()).
                           assign(Mult.mult(-1.0)).assign(new AddConstant(sigmaRho));
      kktrhsBits[3] = r_s;
      // rz
      DoubleMatrix1D r_z = elementWiseMult(vec.getX(), vec.getZ()).
                           assign(Mult.mult(-1.0)).assign(new AddConstant(sigmaRho));
      kktrhsBits[4] = r_z;

      // Concatenates the five residual blocks in row-block order to match qMat.
      DoubleMatrix1D kktrhs = DoubleFactory1D.dense.make(kktrhsBits);
      long start = System.currentTimeMillis();
      DoubleMatrix2D solution = alg.solve(qMat, make2D(kktrhs));
      long end = System.currentTimeMillis();
      System.out.println("First solution took " + (end - start) + " mSec");

      // direction from the first solve
      LIPVector delVec = new LIPVector(n, numEqs, numG, solution.viewColumn(0));

      if (isPredictor) {
        // second solve to get corrector direction
        double alpha = computeAlpha(rho, vec, gMat, dVec, delVec);
        LIPVector tVec = delVec.mult(alpha);
        double affineMu = 0.0;
        try {
          // The affine step is tried on a clone, so vec stays unchanged until the final update.
          LIPVector tryVec = (LIPVector)vec.clone();
          tryVec.add(tVec.get());
          double muP = tryVec.getX().zDotProduct(tryVec.getZ()) / (double) n;
          // Example: muP 0.005 with rho 0.01 gives 0.125, so the corrector targets 0.00125 for
          // each product; if cloning fails, affineMu stays 0 and the corrector keeps the affine
          // target.
          affineMu = Math.pow(muP / rho, 3.0);
          if (affineMu < 0.0)
            affineMu = 0.0;
          else if (affineMu > 1.0)
            affineMu = 1.0;
        } catch(CloneNotSupportedException e) {
          System.err.println("IPVector or subclass is not cloneable");
        }
        double sigmaRho2 = affineMu * rho;
        // Only the two complementarity blocks depend on the target, so the other residuals are
        // reused and the same qMat is solved again.
        kktrhsBits[3] = elementWiseMult(vec.getS(),vec.getW()).
                             assign(Mult.mult(-1.0)).assign(new AddConstant(sigmaRho2));
        kktrhsBits[4] = elementWiseMult(vec.getX(), vec.getZ()).
                             assign(Mult.mult(-1.0)).assign(new AddConstant(sigmaRho2));
        kktrhs = DoubleFactory1D.dense.make(kktrhsBits);
        try {
          solution = alg.solve(qMat, make2D(kktrhs));
        } catch (IllegalArgumentException e) {
          // A failed second solve returns 0, which ends solvePoint's loop without applying this
          // step.
          return 0;
        }
        delVec = new LIPVector(n, numEqs, numG, solution.viewColumn(0));
      }

      double alpha = computeAlpha(rho, vec, gMat, dVec, delVec);
      // The factor (1 - rho) keeps the step short of the boundary; with rho 0.01 the step is 99%
      // of the computed maximum.
      alpha = alpha * (1.0 - rho);
      LIPVector tVec = delVec.mult(alpha);
      System.out.println("Final Alpha = " + alpha + ", Delta*Alpha\n" + tVec);

      // V_{i+1} = V_{i} + \alpha\Delta V_{i}
      // and clean z
      vec.add(tVec.get());
      // z[0] is forced to 0 after every step, and computeAlpha leaves z[0] out when bounding the
      // step.
      vec.getZ().set(0, 0.0);
      // check for convergence
      if (Math.sqrt(tVec.xDotProduct()) < eps)
        return 0.0;
      // When z is empty this falls back to rho*n, so rho itself is returned; otherwise the result
      // is the mean of z_i x_i, e.g. z·x of 0.02 with n of 4 returns 0.005.
      double mu = rho * n;
      if (vec.getZ().size() > 0)
        mu = vec.getZ().zDotProduct(vec.getX());
      System.out.println("Mu: " + rho + ", zDot: " + mu + ", adjMu: " + (mu / (double)n));

      return mu / (double)n;

    } else {
      System.out.println("Matrix is singular, trying to get metrics");
      // This branch only prints the condition number and eigenvalues, then throws, so the caller
      // receives the exception.
      SingularValueDecomposition svd = new SingularValueDecomposition(qMat);
      System.out.println("Condition number is " + svd.cond());
      EigenvalueDecomposition evd = new EigenvalueDecomposition(qMat);
      DoubleMatrix1D eigenvalues = evd.getRealEigenvalues();
      for (int i = 0; i < eigenvalues.size(); i++) {
        System.out.println("Eigenvalue[" + i + "] = " + eigenvalues.get(i));
      }
      throw new IllegalArgumentException("Matrix Q is singular");
    }
  }

  protected double augmentedAlgorithm(int numSteps, LIPVector vec, double rho, DoubleMatrix1D c,
                          DoubleMatrix2D eqConstrsMat, DoubleMatrix1D bVec,
                          DoubleMatrix2D gMat, DoubleMatrix1D dVec, double eps) {
    Algebra alg = new Algebra();

    PlusMult plusMult = PlusMult.plusMult(1.0);
    PlusMult minusMult = PlusMult.minusMult(1.0);
    int n = vec.getX().size();
    int numEqs = eqConstrsMat.rows();
    int numG = gMat.rows();
    /*
    (-X^{-1}Z-G^T S^{-1} W G   A^T) (\delta x)   []
    (      A                      ) (\delta y) = []
     */

    DoubleMatrix2D[][] kktBits = new DoubleMatrix2D[2][2];
    // diagonal matrices of x, z, s and w
    DoubleMatrix2D Q = DoubleFactory2D.dense.diagonal(vec.getX());
    DoubleMatrix2D Z = DoubleFactory2D.dense.diagonal(vec.getZ());
    DoubleMatrix2D S = DoubleFactory2D.dense.diagonal(vec.getS());
    DoubleMatrix2D W = DoubleFactory2D.dense.diagonal(vec.getW());
    // Eliminating Δz, Δs and Δw leaves the top-left block -X^{-1}Z - G^T S^{-1} W G; Q here is
    // diag(x), and inverting the diagonals needs every x_i and s_i to be nonzero.
    DoubleMatrix2D qInvZ = alg.mult(alg.inverse(Q), Z).assign(Mult.mult(-1.0));
    DoubleMatrix2D sInvW = alg.mult(alg.mult(alg.mult(alg.transpose(gMat), alg.inverse(S)), W), gMat);
    // assign changes qInvZ in place, so it becomes the whole top-left block.
    kktBits[0][0] = qInvZ.assign(sInvW,PlusMult.minusMult(1.0));
    // A^T
    kktBits[0][1] = alg.transpose(eqConstrsMat);
    // A
    kktBits[1][0] = eqConstrsMat;
    // zero block
    kktBits[1][1] = null;

    // The reduced matrix has size n + numEqs, with unknowns Δx then Δy; both eqConstrsMat and gMat
    // must be non-null for this method.
    DoubleMatrix2D qMat = DoubleFactory2D.dense.compose(kktBits);


    System.out.println("X\n" + vec.getX().toString());

      boolean isPredictor = true;
      double sigma;
      if (isPredictor)
        sigma = 0.0;
      else
        sigma = 1.0;
      double sigmaRho = sigma * rho;

      // first solve to get affine scaling solution
      DoubleMatrix1D[] kktrhsBits = new DoubleMatrix1D[2];
      // rb
      kktrhsBits[1] = bVec.copy().assign(alg.mult(eqConstrsMat, vec.getX()),minusMult);
      // rd
      DoubleMatrix1D r_d = dVec.copy().assign(vec.getS(), plusMult).assign(alg.mult(gMat, vec.getX()), minusMult);
      // rc
      DoubleMatrix1D ATy = alg.mult(alg.transpose(eqConstrsMat), vec.getY());
      DoubleMatrix1D GTw = alg.mult(alg.transpose(gMat), vec.getW());
      DoubleMatrix1D r_c = c.copy().assign(ATy, minusMult).assign(GTw, minusMult)
                           .assign(vec.getZ(),minusMult);
      // rs
      DoubleMatrix1D r_s = elementWiseMult(vec.getS(),vec.getW()).
                           assign(Mult.mult(-1.0)).assign(new AddConstant(sigmaRho));
      // t = W r_d + r_s gathers the slack and complementarity residuals that reach the first block
      // through G^T S^{-1}.
      DoubleMatrix1D t = alg.mult(W, r_d).assign(r_s, plusMult);
      // rz
      DoubleMatrix1D r_z = elementWiseMult(vec.getX(), vec.getZ()).
                           assign(Mult.mult(-1.0)).assign(new AddConstant(sigmaRho));

      // V = r_c - X^{-1} r_z - G^T S^{-1} t is the dual residual after elimination; it forms the
      // first right-hand block, and r_b forms the second.
      DoubleMatrix1D V = r_c.copy().assign(alg.mult(alg.inverse(Q), r_z), minusMult)
                         .assign(alg.mult(alg.mult(alg.transpose(gMat), alg.inverse(S)), t), minusMult);
      kktrhsBits[0] = V;

    DoubleMatrix1D kktrhs = DoubleFactory1D.dense.make(kktrhsBits);
    long start = System.currentTimeMillis();
    // Unlike the corrector solve, this solve has no catch, so an exception here propagates out of
    // solvePoint.
    DoubleMatrix2D solution = alg.solve(qMat, make2D(kktrhs));
    long end = System.currentTimeMillis();
    System.out.println("First solution took " + (end - start) + " mSec");

      // direction from the first solve
      LIPVector delVec = new LIPVector(n, numEqs, numG, solution.viewColumn(0));

    if (isPredictor) {
      // second solve to get corrector direction
      double alpha = computeAlpha(rho, vec, gMat, dVec, delVec);
      LIPVector tVec = delVec.mult(alpha);
      double affineMu = 0.0;
      try {
        // As in algorithm, the affine trial runs on a clone and gives a centering weight
        // (muP/rho)^3 clamped to [0, 1].
        LIPVector tryVec = (LIPVector)vec.clone();
        tryVec.add(tVec.get());
        double muP = tryVec.getX().zDotProduct(tryVec.getZ()) / (double) n;
        affineMu = Math.pow(muP / rho, 3.0);
        if (affineMu < 0.0)
          affineMu = 0.0;
        else if (affineMu > 1.0)
          affineMu = 1.0;
      } catch(CloneNotSupportedException e) {
        System.err.println("IPVector or subclass is not cloneable");
      }
      double sigmaRho2 = affineMu * rho;
      // Only V changes for the corrector: kktrhsBits[1] keeps r_b, and r_c and r_d do not depend
      // on the target.
      r_z = elementWiseMult(vec.getX(), vec.getZ()).
                           assign(Mult.mult(-1.0)).assign(new AddConstant(sigmaRho2));
      r_s = elementWiseMult(vec.getS(),vec.getW()).
                           assign(Mult.mult(-1.0)).assign(new AddConstant(sigmaRho2));
      t = alg.mult(W, r_d).assign(r_s, plusMult);
      V = r_c.copy().assign(alg.mult(alg.inverse(Q), r_z), minusMult)
          .assign(alg.mult(alg.mult(alg.transpose(gMat), alg.inverse(S)), t), minusMult);
      kktrhsBits[0] = V;
      kktrhs = DoubleFactory1D.dense.make(kktrhsBits);
      try {
        solution = alg.solve(qMat, make2D(kktrhs));
      } catch (IllegalArgumentException e) {
        // Returning 0 stops solvePoint's loop without applying this step.
        return 0;
      }
      delVec = new LIPVector(n, numEqs, numG, solution.viewColumn(0));
    }

      double alpha = computeAlpha(rho, vec, gMat, dVec, delVec);
      alpha = alpha * (1.0 - rho);
      LIPVector tVec = delVec.mult(alpha);
      System.out.println("Final Alpha = " + alpha + ", Delta*Alpha\n" + tVec);

      // V_{i+1} = V_{i} + \alpha\Delta V_{i}
      // and clean z
      vec.add(tVec.get());
      // Kept in step with computeAlpha, which does not bound the step by z[0].
      vec.getZ().set(0, 0.0);
      // check for convergence
      if (Math.sqrt(tVec.xDotProduct()) < eps)
        return 0.0;
      double mu = rho * n;
      if (vec.getZ().size() > 0)
        mu = vec.getZ().zDotProduct(vec.getX());
      System.out.println("Mu: " + rho + ", zDot: " + mu + ", adjMu: " + (mu / (double)n));

      return mu / (double)n;
  }

  protected LIPVector initialGuess(int n, int numEqs, int numGs) {
    LIPVector vec = new LIPVector(n, numEqs, numGs);
    DoubleMatrix1D x = new DenseDoubleMatrix1D(n);
    // Only x is set; the other parts keep whatever the LIPVector constructor gives them until
    // updateVec fills them.
    x.assign((double)1/(double)3);
    vec.setX(x);

    return vec;
  }


  /**
   * sets on vec
   *   z = \mu / x
   *   s = Gx - d
   *   w = \mu / s
   *   y = \mu
   */
  protected LIPVector updateVec(double mu, DoubleMatrix2D gMat, DoubleMatrix1D dVec, LIPVector vec) {

    DoubleMatrix1D x = vec.getX();

    DoubleMatrix1D z = new DenseDoubleMatrix1D(x.size());
    for (int i = 0; i < x.size(); i++) {
      // Each x_i must be nonzero; e.g. mu 0.01 and x_i 1/3 give z_i 0.03, so x_i z_i equals mu
      // exactly.
      z.set(i, mu / x.get(i));
    }

    vec.setZ(z);

    Algebra alg = new Algebra();
    // s = Gx - d is the slack of the >= rows, and w_i = mu / s_i then needs every s_i nonzero and
    // gives s_i w_i = mu; gMat and dVec must be non-null.
    DoubleMatrix1D s = alg.mult(gMat, x).assign(dVec, PlusMult.minusMult(1.0));
    vec.setS(s);
    DoubleMatrix1D w = s.like();
    for (int i = 0; i < s.size(); i++) {
      w.set(i, mu / s.get(i));
    }
    vec.setW(w);
    vec.setY(mu);

    return vec;
  }
  // If both sets are empty the chosen alpha should be set to 1.0
  protected double computeAlpha(double mu, LIPVector vec, DoubleMatrix2D gMat, DoubleMatrix1D dVec, LIPVector delVec) {
    Algebra alg = new Algebra();
    // NaN marks that no candidate has been accepted yet; the first finite candidate replaces it.
    double alpha = Double.NaN;

    /*
     define for f=z,w,x
    E_f^+ = i | \Delta f^{aff}_i > 0
    E_f^- = i | \Delta f^{aff}_i < 0

      alpha_max = min(1, min alpha_f)
      alpha_f = min_{i \in E_f}(-f_i/\Delta f^i)
     */
    DoubleMatrix1D x = vec.getX();
    DoubleMatrix1D deltaX = delVec.getX();
    if (gMat != null) {
      for (int i = 0; i < gMat.rows(); i++) {
        double bi = dVec.get(i);
        DoubleMatrix1D ai = gMat.viewRow(i);
        double num = alg.mult(ai, deltaX);
        // A row with g_i·Δx > 0 moves away from its bound and cannot limit the step.
        if (num>0)
          continue;
        // The ratio is the alpha at which g_i·(x + alpha Δx) reaches d_i + mu, which keeps a
        // margin of mu above the bound. A zero denominator gives an infinite or NaN ratio that the
        // filter drops, and negative ratios are only printed.
        num = (bi + mu) - alg.mult(ai, x);
        double denom = alg.mult(ai, deltaX);

        double evalAlpha = num / denom;
        if (evalAlpha < 0) {
          System.err.println("num=" + num + ", denom=" + denom);
        }else if (!Double.isNaN(evalAlpha) && !Double.isInfinite(evalAlpha) && (Double.isNaN(alpha) || alpha > evalAlpha)) {
          System.out.println("X(" + i + ")->alpha= " + evalAlpha + " replaces " + alpha);
          alpha = evalAlpha;
        }

      }
    }

    DoubleMatrix1D z = vec.getZ();
    // Starts at index 1, leaving out z[0], which the step methods reset to 0 after each update.
    for (int i = 1; i < z.size(); i++) {
      if (delVec.getZ().get(i)>0)
        continue;
      // For Δz_i <= 0 this is the alpha at which z_i reaches zero, e.g. z_i 0.03 and Δz_i -0.06
      // give 0.5.
      double evalAlpha = -z.get(i) / delVec.getZ().get(i);
      if (!Double.isNaN(evalAlpha) && !Double.isInfinite(evalAlpha) && (Double.isNaN(alpha) || alpha > evalAlpha)) {
        System.out.println("Z(" + i + ")->alpha= " + evalAlpha + " replaces " + alpha);
        alpha = evalAlpha;
      }
    }

    DoubleMatrix1D w = vec.getW();
    for (int i = 0; i < w.size(); i++) {
      if (delVec.getW().get(i)>0)
        continue;
      // Same bound for w: the alpha at which w_i + alpha Δw_i reaches zero.
      double evalAlpha = -w.get(i) / delVec.getW().get(i);
      if (!Double.isNaN(evalAlpha) && !Double.isInfinite(evalAlpha) && (Double.isNaN(alpha) || alpha > evalAlpha)) {
        System.out.println("W(" + i + ")->alpha= " + evalAlpha + " replaces " + alpha);
        alpha = evalAlpha;
      }
    }
    // Example: candidates 0.5 and 2.0 give 0.5, while a smallest candidate of 3.0 is capped at
    // 1.0.
    if (Double.isNaN(alpha))
      return 1.0;
    else
      return Math.min(1.0, alpha);
  }
}

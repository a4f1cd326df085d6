package org.velmerex.optimization;

/**
 * Progress callbacks; the solvers here accept a null indicator.
 */
public interface ProgressIndicator {

    void done();

    boolean isIndeterminate();

    void setIndeterminate(boolean indeterminate);

    void setMaximum(int large);

    void setMinimum(int i);

    void setValue(int value);
}

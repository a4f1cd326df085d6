/*
 * Progress callbacks: a min/max range, a current value, an indeterminate mode and completion.
 */
package org.velmerex.optimization;

public interface ProgressIndicator {

    void done();

    boolean isIndeterminate();

    void setIndeterminate(boolean indeterminate);

    void setMaximum(int maximum);

    void setMinimum(int minimum);

    void setValue(int value);
}

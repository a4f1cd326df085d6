/*
 * A dialog that plots three normal curves for one asset: the first view's implied distribution,
 * the equilibrium prior and the posterior. The constructor only stores the inputs and places the
 * window. init then builds the chart and shows it, so init must be called after construction.
 * createDataset samples one standard normal curve and shifts and stretches its x values with each
 * curve's mean and sigma; createChart draws the result. Ok and Cancel record the choice in
 * _cancelled and hide the dialog.
 */
package org.velmerex.blacklitterman.gui;

import cern.colt.matrix.DoubleMatrix1D;
import cern.colt.matrix.DoubleMatrix2D;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.RenderedImage;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextArea;

import org.velmerex.blacklitterman.BLView;
import org.velmerex.blacklitterman.BLViews;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.function.NormalDistributionFunction2D;
import org.jfree.data.general.DatasetUtilities;
import org.jfree.data.xy.XYDataset;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

public class BayesianDialog extends JDialog implements ActionListener {

	// Input
	protected int _assetId;
	protected BLViews _views;
	protected DoubleMatrix1D _eRet;
	protected DoubleMatrix2D _eVar;
	protected DoubleMatrix1D _pRet;
	protected DoubleMatrix2D _pVar;
	protected boolean _adjustVar;
	protected double _tau;
	
	boolean _cancelled = false;

	RenderedImage img = null;
	JButton _ok = null;
	JButton _cancel = null;

	public BayesianDialog(Container parent, int assetId, String name, BLViews views, DoubleMatrix1D eRet, DoubleMatrix2D eVar, DoubleMatrix1D pRet, DoubleMatrix2D pVar, double tau, boolean adjustVar) {
		setTitle(name + " Distribution");
		// Puts the dialog's top-left corner at the center of the parent.
		setLocation((int)(parent.getX() + 0.5 * parent.getWidth()), (int)(parent.getY() + 0.5 * parent.getHeight()));
		
		_assetId = assetId;
		_views = views;
		_eRet = eRet;
		_eVar = eVar;
		_pRet = pRet;
		_pVar = pVar;
		_tau = tau;
		_adjustVar = adjustVar;
	}
	
	public boolean isCancelled() {
		return _cancelled;
	}

	public void init() {
		setLayout(new BorderLayout());

		JTextArea desc = new JTextArea("This graphic shows the sampling distribution PDF, the prior PDF and the resulting posterior PDF");
		desc.setLineWrap(true);
		desc.setWrapStyleWord(true);
		desc.setEditable(false);
		desc.setColumns(60);
		desc.setFont(new Font("Arial", Font.PLAIN, 12));
		add(desc, BorderLayout.NORTH);

		JFreeChart chart = createChart(createDataset());

		JPanel plot = new ChartPanel(chart);
		plot.setPreferredSize(new Dimension(500, 500));
		add(plot, BorderLayout.CENTER);

		JPanel south = new JPanel();
		south.setLayout(new FlowLayout());
		
		_ok = new JButton("Ok");
		_ok.addActionListener(this);
		south.add(_ok);

		_cancel = new JButton("Cancel");
		south.add(_cancel);
		
		add(south, BorderLayout.SOUTH);
		
		setPreferredSize(new Dimension(500, 500));
		
		_cancel.addActionListener(this);
				
		pack();
		// The dialog is not made modal, so setVisible returns at once; isCancelled is meaningful
		// only after a button has been pressed.
		setVisible(true);
	}

	/**
	 * Both buttons hide the dialog; the flag tells the caller which one was used.
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == _ok) {
			setVisible(false);
			_cancelled = false;
		} else if (e.getSource() == _cancel) {
			setVisible(false);
			_cancelled = true;
		}
	}
	
    public XYDataset createDataset() {
    	// 80 points of the standard normal density between -3 and 3, reused as the shape of all
    	// three curves.
    	XYSeries baseSeries = ((XYSeriesCollection)DatasetUtilities.sampleFunction2D(new NormalDistributionFunction2D(0, 1), -3.0, 3.0, 80, "")).getSeries(0);

    	XYSeriesCollection result = new XYSeriesCollection();

    	// Series
    	BLView view = _views.get(0);
    	double[] means = new double[3];
    	// View mean is the view return times this asset's weight in the view; a relative view also
    	// adds the equilibrium return. With return 0.02, weight 1 and equilibrium 0.05, a relative
    	// view gives 0.07 and an absolute view gives 0.02.
    	means[0] = (view.getEr() * view.getWeights().get(_assetId)) + ((view.isAbsolute()) ? 0 : _eRet.get(_assetId));
    	means[1] = _eRet.get(_assetId);
    	means[2] = _pRet.get(_assetId);
    	
    	double[] sigmas = new double[3];
    	// Views use sqrt(omega / tau) and the prior uses sqrt(tau * variance), so tau must be
    	// positive and omega and the variance non-negative, or the result is NaN.
    	sigmas[0] = Math.sqrt(view.getOmega() / _tau);
    	sigmas[1] = Math.sqrt(_tau * _eVar.get(_assetId, _assetId));
    	// With adjustVar set, the equilibrium variance is removed first: posterior 0.05 minus
    	// equilibrium 0.04 gives a sigma of 0.1.
    	sigmas[2] = Math.sqrt(_pVar.get(_assetId, _assetId) - ((_adjustVar) ? _eVar.get(_assetId, _assetId) : 0));

    	
    	String[] seriesNames = new String[]{"Views", "Equilibrium", "Posterior"}; 
    	
    	XYSeries[] series = new XYSeries[3];
	    for (int j = 0; j < 80; j++) {
	    	double x = baseSeries.getX(j).doubleValue();
	    	double y = baseSeries.getY(j).doubleValue();
	    	for(int i = 0; i < series.length; i++) {
	    		if (series[i] == null) {
	    			// Auto-sort off and duplicate x allowed keep the points in sampling order.
	    			series[i] = new XYSeries(seriesNames[i], false, true);
	    		}
	    		
	    		// Only x is rescaled; y keeps the standard normal height, so all three curves peak
	    		// at the same height whatever their sigma.
	    		double X = x * sigmas[i] + means[i];
	    		series[i].add(X, y);
			}
		}
    	for(int i = 0; i < series.length; i++) {
    		result.addSeries(series[i]);
    	}
    	
        return(result);
    }
    public JFreeChart createChart(XYDataset dataset) {
    	JFreeChart chart = ChartFactory.createXYLineChart("Normal Distribution", "X", "Y", dataset, PlotOrientation.VERTICAL, true, true, false);

        final XYLineAndShapeRenderer renderer = (XYLineAndShapeRenderer)chart.getXYPlot().getRenderer();
        renderer.setShapesVisible(true);
        // Dashes series 0, the views curve, to set it apart from the other two.
        renderer.setSeriesStroke(0, new BasicStroke(2.0f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 1.0f, new float[] {10.0f, 6.0f}, 0.0f));

        return(chart);
    }


}

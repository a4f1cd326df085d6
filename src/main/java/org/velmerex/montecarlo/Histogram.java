package org.velmerex.montecarlo;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Paint;

import javax.swing.JFrame;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.category.BarRenderer;
import org.jfree.chart.title.TextTitle;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.ui.RectangleInsets;

/**
 * 
 *  Frame showing a bar chart histogram of simulated returns.
 * 
 */
public class Histogram extends JFrame {
	private double _max;

	/**
	 * Creates the histogram frame.
	 * 
	 * @param title the frame title.
	 * @param points the histogram bars.
	 */
	public Histogram(String title, HistPoint[] points) {
		super(title);
		// Starting low means any point above it raises the maximum; if every point is at or below
		// it, the range axis keeps an upper bound near this start.
		_max = -1000;
		// Dataset must be built before the chart, because building it sets _max, which createChart
		// reads for the axis range.
		CategoryDataset dataset = createDataset(points);
		JFreeChart chart = createChart(dataset);
		ChartPanel chartPanel = new ChartPanel(chart);
		chartPanel.setPreferredSize(new java.awt.Dimension(500, 270));
		setContentPane(chartPanel);
	}

	/**
	 * Builds the dataset from the histogram points and records the largest value.
	 *
	 * @return The dataset.
	 */
	private CategoryDataset createDataset(HistPoint[] points) {
		// create the dataset...
		DefaultCategoryDataset dataset = new DefaultCategoryDataset();
		for (int i=0; i < points.length; ++i) {
			if (points[i]._value > _max) _max = points[i]._value;
			// The category is the series key and the label is the column key, so points sharing a
			// label and category overwrite each other.
			dataset.addValue(points[i]._value, points[i]._category, points[i]._label);
		}
		return dataset;
	}

	/**
	 * Creates a chart.
	 * 
	 * @param dataset  a dataset.
	 * 
	 * @return The chart.
	 */
	private JFreeChart createChart(CategoryDataset dataset) {

		// create the chart...
		JFreeChart chart = ChartFactory.createBarChart(
				"Return Histogram",         // chart title
				null,                            // domain axis label
				"Value",                        // range axis label
				dataset,                        // data
				PlotOrientation.VERTICAL,       // orientation
				false,                           // include legend
				true,                           // tooltips?
				false                           // URLs?
		);

		// NOW DO SOME OPTIONAL CUSTOMISATION OF THE CHART...
		TextTitle t = chart.getTitle();
		t.setBorder(0, 0, 1, 0);
		t.setBackgroundPaint(Color.blue);
		t.setExpandToFitSpace(true);

		chart.setBackgroundPaint(Color.white);

		CategoryPlot plot = (CategoryPlot) chart.getPlot();
		plot.setNoDataMessage("NO DATA!");

		plot.setBackgroundPaint(null);

		plot.setInsets(new RectangleInsets(10.0, 5.0, 5.0, 5.0));
		plot.setOutlinePaint(Color.black);

		plot.setRangeGridlinePaint(Color.gray);
		plot.setRangeGridlineStroke(new BasicStroke(1.0f));

		CategoryAxis domainAxis = plot.getDomainAxis();
		domainAxis.setLabelAngle(90.0);
		// set the range axis to display integers only...
		NumberAxis rangeAxis = (NumberAxis) plot.getRangeAxis();
		rangeAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
		// round the upper bound up to a multiple of 100 with some headroom
		_max = 100.0 * (int)Math.ceil(0.011 * _max);
		// The lower bound is fixed at 0, so negative values fall outside the visible range.
		rangeAxis.setRange(0.0, _max);
		rangeAxis.setTickMarkPaint(Color.black);
		// OPTIONAL CUSTOMISATION COMPLETED.


		return chart;

	}

	/**
	 * A custom renderer that returns a different color for each item in a single
	 * series.
	 */
	static class CustomBarRenderer extends BarRenderer {

		 /** The colors. */
		 private Paint[] colors;

		 /**
		  * Creates a new renderer.
		  *
		  * @param colors  the colors.
		  */
		 public CustomBarRenderer(Paint[] colors) {
			 this.colors = colors;
		 }

		 /**
		  * Returns the paint for an item.
		  *
		  * @param row  the series.
		  * @param column  the category.
		  *
		  * @return The item color.
		  */
		 public Paint getItemPaint(final int row, final int column) {
			 // Colors repeat by category index, e.g. with 3 colors column 4 gets colors[1]; an
			 // empty color array makes this a division by zero.
			 return this.colors[column % this.colors.length];
		 }
	}
}

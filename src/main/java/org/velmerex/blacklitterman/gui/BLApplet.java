package org.velmerex.blacklitterman.gui;

import cern.colt.matrix.DoubleMatrix1D;
import cern.colt.matrix.DoubleMatrix2D;
import cern.colt.matrix.linalg.Algebra;
import cern.jet.math.Mult;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterJob;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import org.velmerex.blacklitterman.BLResults;
import org.velmerex.blacklitterman.BLView;
import org.velmerex.blacklitterman.BLViews;
import org.velmerex.blacklitterman.HeLitterman;
import org.velmerex.blacklitterman.IdzorekBLExample;
import org.velmerex.gui.About;
import org.velmerex.optimization.SolvedPoint;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartMouseEvent;
import org.jfree.chart.ChartMouseListener;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.entity.CategoryItemEntity;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PiePlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.title.TextTitle;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.general.DefaultPieDataset;
import org.jfree.ui.RectangleInsets;

public class BLApplet extends JApplet
  implements Printable, Runnable, ChartMouseListener {

  static final long serialVersionUID = 0x12345678L;
  
  HeLitterman _hl = new HeLitterman();
  final DecimalFormat df = new DecimalFormat("#.###");
  JButton go_button, clear_button;
  JPanel _controlPanel, _graphicsPanel;
  ChartPanel _piePanel, _histPanel2, _histPanel;
  JMenuBar _menuBar;
  int applet_width, applet_height;
  int left_margin, right_margin, bottom_margin, top_margin;
  Map<String, String> properties = new HashMap<String, String>();

  DoubleMatrix1D _w = null,
                 _pi = null,
                 _mu = null;
  DoubleMatrix2D _V = null,
                 _Vp = null;
  DoubleMatrix1D _newW = null;
  BLViews _viewList = null;
  double _tau = 0.05;

  boolean _modifyVariance = true;
  boolean _idzorekViews = false;

  String []_assets;

  final Color frontierColors[] = {Color.blue,
                                  Color.red,
                                  Color.darkGray,
                                  };
  Color _background;
  final int maxColors = frontierColors.length;
  int colorIndex = 0;
  protected PiePlot _piePlot = null;
  protected CategoryPlot _histPlot2 = null,
                         _histPlot = null;
  // Convenience map to associate asset names with indexes into the Dataset
  protected Map<String, Integer>_assetMap = new HashMap<String, Integer>();

  public void setParameter( String name, String value ) {
    properties.put( name, value );
  }

  /*
   * Get application/applet parameters by name.
   */
  public String getParameter( String parname ) {
    // Lookup order is applet parameter, then system property, then the setParameter map. The
    // result is never null: an unknown name yields "". A system property therefore overrides the
    // constructor's defaults in standalone mode.
    String value = null;
    // Without an applet stub, as when started from main, super.getParameter throws. The exception
    // is swallowed so that lookup falls through to the other sources.
    try {  // If we're an applet, use its parameters
      if ((value = super.getParameter( parname )) != null )
        return value;
    }
    catch ( Exception ignored ) {};
    if ( value == null )
      value = System.getProperty( parname );
    if ( value == null )
      value = properties.get( parname );
    if ( value == null )
      value = "";
    return value;
  }

  /**
   * These defaults are registered before init parses them; init fails on any size or margin key
   * that ends up non-numeric.
   */
  public BLApplet() {
    setParameter( "appletWidth", "800" );
    setParameter( "appletHeight", "600" );
    setParameter( "leftMargin", "50" );
    setParameter( "rightMargin", "80" );
    setParameter( "topMargin", "50" );
    setParameter( "bottomMargin", "50" );
    setParameter( "bgColor", String.valueOf( Color.gray.getRGB() ) );
    setParameter( "dkColor", String.valueOf( Color.cyan.getRGB() ) );
    setParameter( "assetDataFileName", "FRONTDAT.CSV" );
    setDefaults();
  }

  public void setDefaults() {
    _V = _hl.getTestV();
    _w = _hl.getMarketWeights();
    _assets = _hl.getAssetNames();
    

    // Track which offset corresponds to which asset name
    _assetMap.clear();
    // With duplicate names the later index wins.
    for (int i = 0; i < _assets.length; i++)
      _assetMap.put(_assets[i], i);
  }

  @Override
  public void chartMouseClicked( ChartMouseEvent event ) {
    // Pop-up a Bayesian input dialog to review or update the clicked asset
    if ( event.getChart().getPlot().equals( _histPlot )
        && event.getEntity() instanceof CategoryItemEntity ) {
      CategoryItemEntity location = (CategoryItemEntity) event.getEntity();
      // The category label is mapped back to an array index through _assetMap, so the map must be
      // rebuilt every time _assets is replaced. Before the first Go the returns chart has no data
      // and no bar entities, so clicks fall through.
      int i = _assetMap.get( location.getCategory() );
      BayesianDialog bd = new BayesianDialog( getContentPane(), i,
                                  _assets[ i ],
                                  _viewList,
                                  _pi.copy(),
                                  _V,
                                  _mu.copy().assign( Mult.div( 100 ) ),
                                  _Vp.copy().assign( Mult.div( 10000 ) ),
                                  _tau,
                                  _modifyVariance);
      bd.init();
    }
  }

  /**
   * Required by ChartMouseListener; movement is ignored.
   */
  public void chartMouseMoved( ChartMouseEvent event ) {
  }

  /*
   * Prints the pie chart as the only page.
   */
  public int print( Graphics g, PageFormat pf, int page ) {
    // Only page 0 exists; any other index ends the print job.
    switch ( page ) {
    case 0:  
      _piePanel.print( g, pf, 0 );
      break;
    default: return ( Printable.NO_SUCH_PAGE );
    }
    return ( Printable.PAGE_EXISTS );
  }

  @Override
  public void init() {
    applet_width = Integer.parseInt( getParameter( "appletWidth" ), 10 );
    applet_height = Integer.parseInt( getParameter( "appletHeight" ), 10 );
    left_margin = Integer.parseInt( getParameter( "leftMargin" ), 10 );
    right_margin = Integer.parseInt( getParameter( "rightMargin" ), 10 );
    bottom_margin = Integer.parseInt( getParameter( "bottomMargin" ), 10 );
    top_margin = Integer.parseInt( getParameter( "topMargin" ), 10 );

    // The look and feel is set before any component is built, so the buttons and charts created
    // below pick it up.
    String lnfName = UIManager.getSystemLookAndFeelClassName();
    try {
      UIManager.setLookAndFeel( lnfName );
    }
    catch ( UnsupportedLookAndFeelException exc ) {
      System.err.println( "Warning: UnsupportedLookAndFeel: " + lnfName );
    }
    catch ( final Exception ex ) {
      System.err.println( "Error loading " + lnfName + ": " + ex );
    }

    _background = new Color( Integer.parseInt( getParameter( "bgColor" ), 10 ) );
    getContentPane().setBackground( _background );
    resize( applet_width, applet_height );

    // set buttons
    go_button = new JButton( "Go" );
    go_button.setForeground( Color.black );
    go_button.setBackground( _background );
    go_button.addActionListener( new ActionListener() {
      public void actionPerformed( ActionEvent e ) {
        action( e, go_button );
      }
    } );

    clear_button = new JButton( "Clear" );
    clear_button.setForeground( Color.black );
    clear_button.setBackground( _background );
    clear_button.addActionListener( new ActionListener() {
      public void actionPerformed( ActionEvent e ) {
        action( e, clear_button );
      }
    } );

    // set layout for applet
    getContentPane().setLayout( new GridLayout( 2, 2 ) );
    getContentPane().setComponentOrientation( ComponentOrientation.LEFT_TO_RIGHT );

    // set up button panel
    JPanel tempPanel = new JPanel();
    tempPanel.setLayout( new FlowLayout() );
    tempPanel.add( go_button );
    tempPanel.add( clear_button );

    // set up control panel
    _controlPanel = new JPanel();
    _controlPanel.setLayout( new BorderLayout() );
    _controlPanel.setBackground( _background );
    _controlPanel.add( tempPanel, "South" );

    // set up plot graphics
    createGui();

    getContentPane().add( _piePanel );
    getContentPane().add( _histPanel2 );
    getContentPane().add( _histPanel );
    getContentPane().add( _controlPanel );

    try {
      // When run through main, init is called before the applet is added to the JFrame, so the
      // parent is null and f is null. Every dialog below is then created with no owner frame.
      Container c = getParent();
      final Frame f = ( c instanceof Frame ) ? (Frame) c : null;
      
      // set up top menu bar
      _menuBar = new JMenuBar();

      // FILE MENU
      JMenu menu1 = new JMenu( "File" );
      menu1.setBackground( _background );
      _menuBar.add( menu1 );

      JMenuItem fileMenuItem = new JMenuItem( "Print" );
      menu1.add( fileMenuItem );
      fileMenuItem.addActionListener(
                                     new ActionListener() {
                                       public void actionPerformed( ActionEvent e ) {
                                         PrinterJob pj = PrinterJob.getPrinterJob();
                                         PageFormat pf = new PageFormat();
                                         pf.setOrientation( PageFormat.LANDSCAPE );
                                         // pageDialog hands back pf itself when the user cancels, or
                                         // after telling that no printer is found.
                                         PageFormat chosen = pj.pageDialog( pf );
                                         if ( chosen == pf ) {
                                           return;
                                         }
                                         pj.setPrintable( BLApplet.this, chosen );
                                         try {
                                           pj.print();
                                         }
                                         catch ( Exception ex ) {
                                           JOptionPane.showMessageDialog( BLApplet.this, "Printing failed: " + ex.getMessage() );
                                         }
                                       }
                                     } );

      JMenuItem exitMenuItem = new JMenuItem( "Exit" );
      menu1.add( exitMenuItem );
      exitMenuItem.addActionListener(
                                     new ActionListener() {
                                       public void actionPerformed( ActionEvent e ) {
                                         System.exit( 0 );
                                       }
                                     } );

      // EDIT MENU
      JMenu menu2 = new JMenu( "Edit" );
      menu2.setBackground( _background );
      _menuBar.add( menu2 );

      JMenuItem editMenuItem = new JMenuItem( "Sampling Distribution" );
      editMenuItem.setBackground( _background );
      menu2.add( editMenuItem );

      editMenuItem.addActionListener(
                                     new ActionListener() {
                                       public void actionPerformed( ActionEvent e ) {
                                         
                                         BLEditStats esp = new BLEditStats( f, _background,
                                                                            _assets, _w, _V );
                                         esp.setVisible( true );

                                         // Capture Reset, Update, or Cancel 
                                         if ( esp.isReset() ) {
                                           setDefaults();
                                           updatePiePlot( _piePlot, _assets, _w );
                                         }
                                         else if ( !esp.isCanceled() ) {
                                           _assets = esp.getAssets();
                                           _assetMap.clear();
                                           for (int i = 0; i < _assets.length; i++)
                                             _assetMap.put(_assets[i], i);
                                           _w = esp.getWeights();
                                           _V = esp.getCovars();
                                           updatePiePlot( _piePlot, _assets, _w );
                                         }
                                       }
                                     } );

      JMenuItem optsMenuItem = new JMenuItem( "Options" );
      optsMenuItem.setBackground( _background );
      menu2.add( optsMenuItem );

      optsMenuItem.addActionListener(
                                     new ActionListener() {
                                       public void actionPerformed( ActionEvent e ) {
                                         OptionsDialog opts = new OptionsDialog();
                                         opts.init( _modifyVariance, _idzorekViews );
                                         if ( !opts.isCancelled() ) {
                                           // The options only take effect on the next Go.
                                           _modifyVariance = opts.getModifyVariance();
                                           _idzorekViews = opts.getIdzorekViews();
                                         }
                                       }
                                     } );

      // VIEW MENU
      JMenu menu3 = new JMenu( "View" );
      menu3.setBackground( _background );
      _menuBar.add( menu3 );

      JMenuItem viewMenuItem = new JMenuItem( "Posterior Distribution" );
      viewMenuItem.setBackground( _background );
      menu3.add( viewMenuItem );

      viewMenuItem.addActionListener(
                                     new ActionListener() {
                                       public void actionPerformed( ActionEvent e ) {
                                         // _mu and _Vp are still null until Go has completed once,
                                         // and they are in percent units.
                                         BLViewStats vsp = new BLViewStats( f, _background,
                                                                            _assets, _mu, _Vp );
                                         vsp.setVisible( true );

                                       }
                                     } );

      // HELP MENU
      JMenu menu4 = new JMenu( "Help" );
      menu4.setBackground( _background );
      _menuBar.add( menu4 );

      JMenuItem aboutMenuItem = new JMenuItem( "About" );
      aboutMenuItem.setBackground( _background );
      menu4.add( aboutMenuItem );

      aboutMenuItem.addActionListener(
                                      new ActionListener() {
                                        public void actionPerformed( ActionEvent e ) {
                                          About isp = new About( f, _background );
                                          isp.setVisible( true );
                                        }
                                      } );

      _menuBar.setBackground( _background );
      setJMenuBar( _menuBar );
    }
    catch ( ClassCastException x ) {
      System.err.println( x );
    }
  }

  /*
   * Utility function constructs a GridBagConstraints from the input parameters
   * and adds the component to the container.
   * 
   * @param comp - input component
   * @param x - partially specifies the position of the component
   * @param y - partially specifies the position of the component
   * @param gw - horizontal span, i.e. number of columns 
   * @param gh - vertical span, i.e. number of rows
   * @param fill - resize behaviour of the component
   * @param anchor - placement of the component within its cell
   * @param ax - horizontal weights
   * @param ay - vertical weights
   */
  public void constrain( Container ctr, Component comp, int x, int y, int gw, int gh, int fill, int anchor,
      double ax, double ay, int top, int left, int bottom, int right ) {
    GridBagConstraints cst = new GridBagConstraints();
    cst.gridx = x; // leftmost column
    cst.gridy = y; // topmost row
    cst.gridwidth = gw;
    cst.gridheight = gh;
    cst.fill = fill;
    cst.anchor = anchor;
    cst.weightx = ax; // horizontal extra space assigned to our columns
    cst.weighty = ay; // vertical extra space assigned to our rows
    // When all insets are zero the constraint keeps its default insets. ctr must use a
    // GridBagLayout, or the cast throws ClassCastException.
    if (top + bottom + left + right > 0 ) cst.insets = new Insets( top, left, bottom, right );
    ((GridBagLayout)ctr.getLayout()).setConstraints( comp, cst);
    ctr.add( comp );
  }

  public void constrain( Container ctr, Component comp, int x, int y, int gw, int gh, int top, int left, int bottom,
      int right) {
    // Defaults: no fill, anchored top-left, no extra space.
    constrain( ctr, comp, x, y, gw, gh, GridBagConstraints.NONE, GridBagConstraints.NORTHWEST, 0, 0,
               top, left, bottom, right );
  }

  public void constrain( Container ctr, Component comp, int x, int y, int gw, int gh) {
    constrain( ctr, comp, x, y, gw, gh, GridBagConstraints.NONE, GridBagConstraints.NORTHWEST, 0, 0,
               0, 0, 0, 0 );
  }
  /**
   * For debugging.
   * @param opts
   */
  protected void dumpPoints(List<SolvedPoint> opts) {
    for(SolvedPoint pt : opts) {
      StringBuffer sb = new StringBuffer();
      // One CSV line per point: return, sigma, utility, then each weight, to at most three
      // decimals, e.g. 0.12345 prints as 0.123 and 0.5 as 0.5.
      sb.append(df.format(pt.getEr())).append(',');
      sb.append(df.format(pt.getSigma())).append(',');
      sb.append(df.format(pt.getUtility()));
      for (int j=0;j<pt.getWeights().length; j++) {
        sb.append(',').append(df.format(pt.getWeights()[j]));
      }
      System.out.println(sb.toString());
    }
  }
  
  /*
   * Kicks off the optimization (if required) and plotting.
   */
  public void action( ActionEvent e, Object target ) {
    Graphics g = getGraphics();
    if ( target == go_button) {
      final BLApplet ba = this;
      ViewDialog vd = new ViewDialog(_assets.length);
      vd.init(_idzorekViews, _assets);
      if (vd.isCancelled()) {
        // No views defined, skip BL
        _viewList = new BLViews(_assets.length);
      }
      else {
        _viewList = vd.getViews();
      }
      Runnable worker = new Runnable() {

        public void run() {

          final double A = 2.5;

          IdzorekBLExample idz = new IdzorekBLExample();
          idz.setModifyVariance(_modifyVariance);

          // Step 0: Get Prior
          _pi = idz.reverseOptimize(A, 0.0, _V,_w);

          // The worker uses this local tau, not the field _tau that is handed to BayesianDialog;
          // changing one does not change the other.
          final double tau = 0.05;
          Algebra a = new Algebra();
          for (int i = 0; i < _viewList.size(); i++ ) {
            BLView view = _viewList.get(i);
            // Create omega corresponding to this view ...
            view.setOmega(
                a.mult(view.getWeights(),         // view
                       a.mult(_V, view.getWeights()) // V view  
                       ) * tau);
          }

          // The standard result is always computed. With Idzorek views enabled it is then replaced
          // by the Idzorek posterior.
          BLResults r = _hl.applyBL(_assets, _V, _pi, _viewList, tau, A, _w);
          
          // If we are doing Idzorek Confidence..
          if (_idzorekViews) {
            // Step 3: Add our views to the prior to get a posterior
            r = idz.applyViews(_assets, _viewList, _V, _pi, tau, A, _w);
          }
            
          // Posterior Mu (bayesian graph)
          _mu = r.getEr().copy().assign( Mult.mult( 100 ) );

          // Posterior V (bayesian graph)
          _Vp = r.getV().copy().assign( Mult.mult( 10000 ) );

          // Posterior w (weights bar chart)
          _newW = r.getUnconstrainedWeights().copy();
          
          // The results were computed on this worker thread; the charts are updated back on the
          // event thread through run().
          SwingUtilities.invokeLater( ba );
        }
      };
      Thread t = new Thread( worker );
      t.start();
    } else if ( target == clear_button) {
      // This only repaints; the stored results and chart data are kept.
      paint( g );
    }
  }

  /**
   * Called to update pie and histograms.
   */
  public void run() {
    updateGui();
    paint( getGraphics() );
  }

  public void paint( Graphics g ) {
    super.paint( g );
  }


  protected void createGui() {
    _piePlot = createPieChart();
    updatePiePlot( _piePlot, _assets, _w );
    _histPlot2 = createBarChart2();
    _histPlot = createBarChart();
  }

  /**
   * _mu is null until the first Go completes; the returns chart is then left empty unless a prior
   * exists.
   */
  protected void updateGui() {
    updatePiePlot( _piePlot, _assets, _w );
    updateBarChart2( _assets, _newW );
    if ( _mu != null ) {
      updateBarChart( _assets, _pi, _mu );
    }
    else {
      if ( _pi != null ) {
        updateBarChart( _assets, _pi );
      }
    }
  }

  /*
   * Initial set-up from JFreechart libraries.
   */
  protected CategoryPlot createBarChart() {

    // Returns panel
    JFreeChart chart = ChartFactory.createBarChart( "Returns",
                                                    null,
                                                    "Value",
                                                    new DefaultCategoryDataset(),
                                                    PlotOrientation.VERTICAL,
                                                    false, // legend
                                                    true, // tooltips
                                                    false ); // urls
    _histPanel = new ChartPanel( chart );
    _histPanel.setBackground( _background );
    // Only this chart listens for clicks, so the dialog opens only from the returns chart.
    _histPanel.addChartMouseListener( this );
    _histPanel.setPreferredSize( new Dimension( 500, 300 ) );

    // Plot titles
    TextTitle title = chart.getTitle();
    title.setBorder( 0, 0, 1, 0 );
    title.setExpandToFitSpace( true );

    CategoryPlot plot = (CategoryPlot) chart.getPlot();
    plot.setNoDataMessage( "NO DATA!" );
    plot.setBackgroundPaint( null );
    plot.setInsets( new RectangleInsets( 10, 5, 5, 5 ) );
    plot.setOutlinePaint( Color.black );
    plot.setRangeGridlinePaint( Color.gray );

    NumberAxis numberaxis = (NumberAxis) plot.getRangeAxis();
    numberaxis.setStandardTickUnits( NumberAxis.createIntegerTickUnits() );
    // The initial 0 to 100 range is replaced by updateBarChart once data arrives.
    numberaxis.setRange( 0, 100 ); // Returns are Percentages

    numberaxis.setTickMarkPaint( Color.black );

    return plot;
  }

  protected PiePlot createPieChart() {

    // Equilibrium weights panel
    JFreeChart chart =
      ChartFactory.createPieChart(
                                  "Equilibrium Weights",
                                  new DefaultPieDataset(),
                                  true, // legend
                                  true, // tooltips
                                  false ); // urls
    _piePanel = new ChartPanel( chart );
    _piePanel.setBackground( _background );

    _piePanel.setLayout( new BorderLayout() );
    _piePanel.setPreferredSize( new Dimension( 300, 250 ) );

    // Plot titles
    chart.getTitle().setToolTipText( "A title tooltip!" );

    PiePlot plot = (PiePlot) chart.getPlot();
    plot.setLabelFont( new Font( "SansSerif", Font.PLAIN, 12 ) );
    plot.setNoDataMessage( "No data available" );
    // False lets the pie stretch to an oval to fill the panel.
    plot.setCircular( false );
    plot.setLabelGap( 0.02D );

    return plot;
  }

  /*
    * Initial set-up from JFreechart libraries.
    */
  protected CategoryPlot createBarChart2() {

    // Posterior weights panel
    JFreeChart chart = ChartFactory.createBarChart( "Unconstrained Posterior Weights",
                                                    null,
                                                    "Value",
                                                    new DefaultCategoryDataset(),
                                                    PlotOrientation.VERTICAL,
                                                    false, // legend
                                                    true, // tooltips
                                                    false ); // urls
    _histPanel2 = new ChartPanel( chart );
    _histPanel2.setBackground( _background );
    _histPanel2.setPreferredSize( new Dimension( 300, 250 ) );

    // Plot titles
    TextTitle title = chart.getTitle();
    title.setBorder( 0, 0, 1, 0 );
    title.setExpandToFitSpace( true );

    CategoryPlot plot = (CategoryPlot) chart.getPlot();
    plot.setNoDataMessage( "NO DATA!" );
    plot.setBackgroundPaint( null );
    plot.setInsets( new RectangleInsets( 10, 5, 5, 5 ) );
    plot.setOutlinePaint( Color.black );
    plot.setRangeGridlinePaint( Color.gray );

    NumberAxis numberaxis = (NumberAxis) plot.getRangeAxis();
    // The range is automatic because unconstrained weights can be negative.
    numberaxis.setAutoTickUnitSelection( true );
    numberaxis.setAutoRange( true );

    numberaxis.setTickMarkPaint( Color.black );

    return plot;
  }

  protected void updateBarChart2( String[] assets, DoubleMatrix1D rets ) {

    DefaultCategoryDataset dataset = new DefaultCategoryDataset();
    for ( int i = 0; i < assets.length; i++ ) {
      dataset.addValue( rets.get( i ), "Weights", assets[ i ] );
    }

    _histPlot2.setDataset( dataset );
    NumberAxis numberaxis = (NumberAxis) _histPlot2.getRangeAxis();
    numberaxis.setAutoTickUnitSelection( true );
    numberaxis.setAutoRange( true );
    numberaxis.setTickMarkPaint( Color.black );
  }

  protected void updateBarChart( String[] assets, DoubleMatrix1D ret ) {
    DefaultCategoryDataset dataset = new DefaultCategoryDataset();
    double maxAcross = 0;
    for ( int i = 0; i < assets.length; i++ ) {
      dataset.addValue( ret.get( i ),
                        "Base Returns",
                        assets[ i ] );
      if ( ret.get( i ) > maxAcross ) {
          maxAcross = ret.get( i );
      }
    }
    // The axis always starts at 0 and ends at the largest value rounded up, e.g. a maximum of 7.3
    // gives 0 to 8. Values below zero lie outside the shown range.
    maxAcross = Math.ceil( maxAcross );
    _histPlot.setDataset( dataset );

    NumberAxis numberaxis = (NumberAxis) _histPlot.getRangeAxis();
    numberaxis.setStandardTickUnits( NumberAxis.createIntegerTickUnits() );
    numberaxis.setRange( 0, maxAcross ); // Returns are Percentages
    numberaxis.setTickMarkPaint( Color.black );

  }

  protected void updateBarChart( String[] assets, DoubleMatrix1D returns, DoubleMatrix1D posterior ) {
    System.out.println( returns );
    System.out.println( posterior );
    DefaultCategoryDataset dataset = new DefaultCategoryDataset();
    // Convenience for Percentages
    double maxAcross = 0;
    for ( int i = 0; i < assets.length; i++ ) {
      // Base returns arrive as fractions and are scaled to percent here, while the posterior is
      // already in percent, so both series share one axis. For example, 0.052 plots as 5.2, and
      // with a posterior maximum of 6.1 the axis runs 0 to 7.
      dataset.addValue( returns.get( i ) * 100,
                        "Base Returns",
                        assets[ i ] );
      if ( returns.get( i ) * 100 > maxAcross )
        maxAcross = returns.get( i ) * 100;
    }
    for ( int i = 0; i < assets.length; i++ ) {
      dataset.addValue( posterior.get( i ),
                        "View Returns",
                        assets[ i ] );
      if ( posterior.get( i ) > maxAcross )
        maxAcross = posterior.get( i );
    }
    maxAcross = Math.ceil( maxAcross );
    _histPlot.setDataset( dataset );

    NumberAxis numberaxis = (NumberAxis) _histPlot.getRangeAxis();
    numberaxis.setStandardTickUnits( NumberAxis.createIntegerTickUnits() );
    numberaxis.setRange( 0, maxAcross ); // Returns are Percentages
    numberaxis.setTickMarkPaint( Color.black );

  }

  private void updatePiePlot( PiePlot piePlot, String[] assets, DoubleMatrix1D w ) {
    // The plot's own dataset is emptied and refilled rather than replaced. Asset names are the
    // keys, so duplicate names collapse into one slice holding the last weight.
    DefaultPieDataset dataset = (DefaultPieDataset) piePlot.getDataset();
    for ( Comparable key : (List<Comparable>) dataset.getKeys() ) {
      dataset.remove( key );
    }
    for ( int i = 0; i < assets.length; i++ ) {
      dataset.setValue( assets[ i ], w.get( i ) );
    }
  }

  // Standalone Application Method
  public static void main( String args[] ) throws Exception {
    // Create the applet instance  
    BLApplet applet = new BLApplet();

    // Call applet's init
    applet.init();

    // Create a window (i.e. Frame) and make applet the content pane.
    JFrame appletFrame = new JFrame( "Black-Litterman" );

    // Close the window when our 'close' button is clicked.
    appletFrame.addWindowListener( new WindowAdapter() {
      public void windowClosing( WindowEvent e ) {
        System.exit( 0 );
      }
    } );

    // Add the applet instance to the frame's content pane.
    appletFrame.getContentPane().add( applet );
    appletFrame.pack();
    appletFrame.setVisible( true );
    // Don't terminate the program.
    Thread.sleep( 10000000L );
  }

} // class BLApplet

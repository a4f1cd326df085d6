package org.velmerex.gui;

import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.PathIterator;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A shape class that draws a Cross with a circle rotated
 * around it like a halo.
 * A small amount of glue code is also here.
 */
public class CrossCircle extends Ellipse2D.Float {
    double _w;
    double _h;
    
    /**
     * Constructor.
     * @param w the width
     * @param h the height.
     */
    public CrossCircle(float w, float h) {
        // The ellipse is centred on the origin, so a transform rotates it about its centre.
        super(-w / 2,-h / 2, w, h );
        _w = w;
        _h = h;
    }

    /**
     * @return a PathIterator for drawing this object.
     * @param at the AffineTransform for rotating this object.
     * @see Shape#getPathIterator(java.awt.geom.AffineTransform)
     */
    public PathIterator getPathIterator(AffineTransform at) {
        // The path is the ellipse outline followed by two extra cross lines.
        return new CCPathIterator(at,super.getPathIterator(at),_w,_h);
    }

    /**
     * Inner class for getting the PathIterator;
     */
    class CCPathIterator implements PathIterator {
        AffineTransform _at;
        PathIterator _spi;
        Iterator<SegHolder> _myIter;
        boolean _spiDone = false;
        boolean _myDone = false;
        List<SegHolder> _myPaths = new ArrayList<SegHolder>(4);
        SegHolder _current = null;
        
        /**
         * Constructor
         * @param at an AffineTransform;
         * @param spi
         * @param w
         * @param h
         */
        public CCPathIterator( AffineTransform at, PathIterator spi,
                double w, double h) {
            _at = at;
            _spi = spi;
            //top to bottom
            _myPaths.add(new SegHolder(SEG_MOVETO,0,h / 2));
            _myPaths.add(new SegHolder(SEG_LINETO,0,-h / 2));
            //side to side.
            _myPaths.add(new SegHolder(SEG_MOVETO,w / 2,0));
            _myPaths.add(new SegHolder(SEG_LINETO,-w /2,0));
            _myIter = _myPaths.iterator();
        }
        
        /**
         * @see PathIterator#currentSegment(double[])
         */
        public int currentSegment(double[] coords) {
            // While the ellipse is still being emitted, its segments pass straight through
            // unchanged.
            if ( !_spiDone ) {
                return _spi.currentSegment(coords);
            }
            
            if ( _at == null ) {
                coords[0] = _current._x;
                coords[1] = _current._y;
            } else {
                // Only one point is transformed, because MOVETO and LINETO carry a single
                // coordinate pair.
                double[] tmpIn = new double[2];
                tmpIn[0] = _current._x;
                tmpIn[1] = _current._y;
                _at.transform(tmpIn,0,coords,0,1);
            }
            return _current._type;
        }

        /**
         * @see PathIterator#currentSegment(float[])
         */
        public int currentSegment(float[] coords) {
            if ( !_spiDone ) {
                return _spi.currentSegment(coords);
            }
            
            if ( _at == null ) {
                coords[0] = (float) _current._x;
                coords[1] = (float) _current._y;
            } else {
            	try{
	                float[] tmpIn = new float[2];
	                tmpIn[0] = (float) _current._x;
	                tmpIn[1] = (float) _current._y;
	                _at.transform(tmpIn,0,coords,0,1);
            	}catch(Exception ee){
            		ee.printStackTrace();
            	}
            }
            return _current._type;
        }

        /**
         * @see PathIterator#getWindingRule()
         */
        public int getWindingRule() {
            // The ellipse iterator's rule applies while its segments are emitted, then even-odd
            // applies to the cross.
            if ( !_spiDone ) {
                return _spi.getWindingRule();
            }
            return WIND_EVEN_ODD;
        }

        /**
         * @see PathIterator#isDone()
         */
        public boolean isDone() {
            // Done only after the ellipse and all four cross segments are used up.
            return _myDone;
        }

        /**
         * @see PathIterator#next()
         */
        public void next() {
            if ( !_spiDone ) {
                _spi.next();
            }
            
            // _current is loaded as soon as the ellipse ends, so currentSegment never reads a null
            // holder after that point.
            if ( _spi.isDone() ) {
                _spiDone = true;
                if ( _myIter.hasNext() ) {
                    _current = _myIter.next();
                } else {
                    _myDone = true;
                }
            }
        }
        
        /**
         * A container for the x y location.
         */
        class SegHolder {
            int _type;
            double _x;
            double _y;
            SegHolder(int type, double x, double y) {
                _type = type;
                _x = x;
                _y = y;
            }
        }
    }
}

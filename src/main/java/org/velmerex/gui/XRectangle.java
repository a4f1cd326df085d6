package org.velmerex.gui;

import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.PathIterator;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A Shape with An X in it.
 */
public class XRectangle extends Rectangle {
    int _w;
    int _h;
    
    public XRectangle(int w, int h) {
        // The position is centred on the origin, so a transform rotates the shape about that
        // point.
        super(-w / 2,-h / 2, w, h );
        _w = w;
        _h = h;
    }
    /**
     * @return A PathIterator for drawing this object.
     * @param at the AffineTransform for rotating this object.
     * @see Shape#getPathIterator(java.awt.geom.AffineTransform)
     */
    public PathIterator getPathIterator(AffineTransform at) {
        return new XRPathIterator(at,super.getPathIterator(at),_w,_h);
    }

    /**
     * Java2D draws through this form; the path has straight segments only.
     * @see Shape#getPathIterator(java.awt.geom.AffineTransform, double)
     */
    public PathIterator getPathIterator(AffineTransform at, double flatness) {
        return getPathIterator(at);
    }

    /**
     * Inner class for getting the PathIterator;
     */
    class XRPathIterator implements PathIterator {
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
        public XRPathIterator( AffineTransform at, PathIterator spi,
                double w, double h) {
            _at = at;
            _spi = spi;
            //top corner to lower inner corner.
            _myPaths.add(new SegHolder(SEG_MOVETO,-w / 2,-h / 2));
            _myPaths.add(new SegHolder(SEG_LINETO,w / 2,h / 2));
            //top corner to other lower corner.
            _myPaths.add(new SegHolder(SEG_MOVETO,-w / 2,h / 2));
            _myPaths.add(new SegHolder(SEG_LINETO,w / 2,-h /2));
            _myIter = _myPaths.iterator();
        }
        
        /**
         * @see PathIterator#currentSegment(double[])
         */
        public int currentSegment(double[] coords) {
            if ( !_spiDone ) {
                return _spi.currentSegment(coords);
            }
            
            if ( _at == null ) {
                coords[0] = _current._x;
                coords[1] = _current._y;
            } else {
                // A float source is transformed into the double coords array through the
                // mixed-type AffineTransform.transform overload.
                float[] tmpIn = new float[2];
                tmpIn[0] = (float) _current._x;
                tmpIn[1] = (float) _current._y;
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
                float[] tmpIn = new float[2];
                tmpIn[0] = (float) _current._x;
                tmpIn[1] = (float) _current._y;
                _at.transform(tmpIn,0,coords,0,1);
            }
            return _current._type;
        }

        /**
         * @see PathIterator#getWindingRule()
         */
        public int getWindingRule() {
            if ( !_spiDone ) {
                // The rectangle's own winding rule applies until its segments are used up.
                return _spi.getWindingRule();
            }
            return WIND_EVEN_ODD;
        }

        /**
         * @see PathIterator#isDone()
         */
        public boolean isDone() {
            // True only once both the rectangle and the four X segments are exhausted.
            return _myDone;
        }

        /**
         * @see PathIterator#next()
         */
        public void next() {
            if ( !_spiDone ) {
                _spi.next();
            }
            
            // After the rectangle ends, each next() advances one X segment until the list runs
            // out.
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

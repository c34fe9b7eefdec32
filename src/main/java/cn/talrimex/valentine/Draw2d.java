/*
 * Shows a photo under a translucent frame bitmap and lets the user pan, pinch-zoom, button-zoom
 * and rotate the photo. SetFrame must run before SetBitmap and before any draw, since both read
 * the frame state it builds. Touch handling moves photoPos and ScaleListener changes photoScale,
 * then invalidate leads onDraw to call render, which composites into the reused frameToRender
 * bitmap.
 */
package cn.talrimex.valentine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

public class Draw2d extends View{
	private Bitmap photo = null;
	private Bitmap frame = null;
	private Bitmap origframe = null;
	private Bitmap frameToRender = null;
	/**
	 * Frame aspect with the longer side as 1, e.g. a 600x400 frame gives (1, 0.667); onDraw sizes
	 * the output by it.
	 */
	private PointF frameRect = new PointF(); 
	private ScaleGestureDetector mScaleDetector;
	private int stX = 0,stY = 0;
	/**
	 * Offset in scaled photo pixels; the photo is drawn at its negation.
	 */
	private Point photoPos = new Point(0,0);
	private float photoAngle = 0;
	/**
	 * Source photo pixels per frame pixel, so a larger value draws the photo smaller.
	 */
	private float photoScale = 5f;
	private float minZoom = 1f;
	private float maxZoom = 1;
	
	public Draw2d(Context context) {
		super(context);
		  mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());
	}

	
	public void SetFrame(Bitmap bmp){
		origframe = bmp;
		frame = adjustOpacity(bmp,200);
		if (bmp.getHeight()<bmp.getWidth()){
			frameRect.x = 1;
			frameRect.y = (float)bmp.getHeight()/bmp.getWidth();			
		} else {
			frameRect.x = (float)bmp.getWidth()/bmp.getHeight();
			frameRect.y = 1;
		}
		// Output buffer the size of the frame, cleared and redrawn by each render.
		frameToRender = Bitmap.createBitmap (frame.getWidth(),frame.getHeight(), Bitmap.Config.ARGB_8888);
	}
	/**
	 * SetFrame must run first, since frame is read here. This resets the pan and sets the zoom
	 * limits to 0.5x and 5x of the starting scale. A null bitmap, from a failed decode, is ignored.
	 */
	public void SetBitmap(Bitmap  bmp){
		if (bmp==null)
			return;
		photoPos = new Point(0,0);
		photo = bmp;
		
		if (bmp.getHeight()<bmp.getWidth()){
			// A 1200x800 photo under a 600x600 frame gives scale 1.33, so it is drawn 900x600,
			// x offset 150 and limits 0.67 to 6.67.
			photoScale = (float)bmp.getHeight()/frame.getHeight();
			photoPos.x = (int)((photo.getWidth()-photo.getHeight())/2/photoScale);
		} else {
			photoScale =(float)bmp.getWidth()/frame.getWidth();
			photoPos.y = (int)((photo.getHeight()-photo.getWidth())/2/photoScale);
		}
		minZoom = photoScale * 0.5f;
		maxZoom = photoScale * 5;
		
	}
	public void ZoomIn() {
		// Dividing lowers the ratio, so the photo is drawn larger; 1.2 becomes 1.0 before
		// clamping.
		photoScale/=1.2;
		if (photoScale>maxZoom)
			photoScale = maxZoom;
		if (photoScale<minZoom)
			photoScale = minZoom;
		invalidate();
	}
	public void ZoomOut() {
		
			photoScale*=1.2;
		if (photoScale>maxZoom)
			photoScale = maxZoom;
		if (photoScale<minZoom)
			photoScale = minZoom;
		invalidate();		
	}
	public void Clear(){
		if (photo!=null){
			photo.recycle();
			photo = null;
		}
	}
	public void SetFrameOpa(int op){
		if (origframe!=null)
			frame = adjustOpacity(origframe,op);
		
	}
	/**
	 * Returns null until SetFrame has run. With fin 1 the frame is redone at alpha 254 and stays
	 * so until the next touch or SetFrameOpa.
	 */
	protected Bitmap render(int fin){
		if (frame!=null){
			frameToRender.eraseColor(Color.TRANSPARENT);
			Canvas c  = new Canvas(frameToRender);
			Paint paint = new Paint();
	        paint.setStyle(Style.FILL);
	        // The canvas turns by photoAngle degrees about (250,250) only while the photo is
	        // drawn, then turns back so the frame stays upright.
	        c.rotate(photoAngle,250,250);
	        if (photo!=null){
	        	// With scale 2 and photoPos (100,0), a 1000x800 photo lands at (-100,0)-(400,400).
	        	c.drawBitmap(photo, new Rect(0,0,photo.getWidth(),photo.getHeight()), new  Rect(-photoPos.x,-photoPos.y,-photoPos.x+(int)(photo.getWidth()/photoScale),-photoPos.y+(int)(photo.getHeight()/photoScale)), paint);
	        }
	        
	        c.rotate(-photoAngle,250,250);
	          
	        
	        if (frame!=null) {
	        	if (fin==1) //if final. do not purge output pic alpha
	        		frame = adjustOpacity(origframe,254);
	         c.drawBitmap(frame, new Rect(0,0,frame.getWidth(),frame.getHeight()), new  Rect(0,0,c.getWidth(),c.getHeight()), paint);        	
	        }
		}
		return frameToRender;
	}
	
	private Bitmap adjustOpacity(Bitmap bitmap, int opacity)
	{
	    // A mutable input is changed in place and returned; an immutable one is first copied to a
	    // mutable ARGB_8888 bitmap.
	    Bitmap mutableBitmap = bitmap.isMutable()
	                           ? bitmap
	                           : bitmap.copy(Bitmap.Config.ARGB_8888, true);
	    Canvas canvas = new Canvas(mutableBitmap);
	    int colour = (opacity & 0xFF) << 24;
	    // DST_IN keeps the pixels and multiplies their alpha by opacity/255, so 200 keeps about
	    // 78%.
	    canvas.drawColor(colour, PorterDuff.Mode.DST_IN);
	    return mutableBitmap;
	}
	public void Rotate(int angle){
		photoAngle = angle;
		invalidate();
	}
	/**
	 * Rotates the vector by angle degrees, truncating toward zero; at 90 degrees (10,0) becomes
	 * (0,-10).
	 */
	private Point Rotate(int x, int y,float angle){
		Point res = new Point();
		res.x = (int) (x*Math.cos(Math.toRadians(angle)) +y * Math.sin(Math.toRadians(angle)));
		res.y =(int) ( y*Math.cos(Math.toRadians(angle)) - x * Math.sin(Math.toRadians(angle)));
		return res;
	}
	@Override
	public boolean onTouchEvent(MotionEvent event){
		mScaleDetector.onTouchEvent(event);
		// getAction includes the pointer index, so second-finger down and up events reach default.
		switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
        	stX = (int)event.getX();
        	stY = (int)event.getY();
        	frame = adjustOpacity(origframe,90);
            break;
        case MotionEvent.ACTION_MOVE:
            break;
        case MotionEvent.ACTION_CANCEL:
        // Falls through to default, which restores alpha 200 and returns false without panning.
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_OUTSIDE:

        default:
        	frame = adjustOpacity(origframe,200);
            return false;

        }
		// During a pinch only the start point follows the finger, so the photo does not jump when
		// the pinch ends.
		if (!mScaleDetector.isInProgress()){
        	int dx = (int)(event.getX()-stX);
        	int dy = (int)(event.getY()-stY);
        	//Rotate drag delta to the photo's rotation angle
        	Point dd = Rotate(dx,dy,photoAngle);
        	photoPos.x-= dd.x;
        	photoPos.y-= dd.y;
        	stX = (int)event.getX();
        	stY = (int)event.getY();
            invalidate();
        } else{
        	stX = (int)event.getX();
        	stY = (int)event.getY();
        }

		return true;
	}
    @Override
    protected void onDraw(Canvas c) {
        super.onDraw(c);
        Paint paint = new Paint();
        paint.setStyle(Style.FILL);
        Bitmap pp = render(0);
        if (pp!=null){
	        if (pp.getHeight()<pp.getWidth()){
	        	// A 600x400 frame in a 900-wide view gives ofs 150, so the image fills 900x600
	        	// from y 150.
	        	int ofs= (int) (c.getWidth()-c.getWidth()*frameRect.y)/2;
	        	c.drawBitmap(pp, new Rect(0,0,pp.getWidth(),pp.getHeight()), new  Rect(0,ofs,(int)(c.getWidth()*frameRect.x),(int)(c.getWidth()*frameRect.y+ofs)), paint);
	        } else {
	        	int ofs = (int) (c.getWidth()-c.getWidth()*frameRect.x)/2;
	        	Rect r1 = new Rect (0,0,pp.getWidth(),pp.getHeight());
	        	Rect r2 = new  Rect(ofs,0,(int)(c.getWidth()*frameRect.x+ofs),(int)(c.getWidth()*frameRect.y));
	        	c.drawBitmap(pp, r1, r2, paint);
	        }
       }
        if (frame!=null){
        	Paint p2 = new Paint();
        	// Half-transparent black bars cover the rest of a width-by-width square.
        	p2.setColor(0x80000000);
        	if (frame.getHeight()<frame.getWidth()){
	        	int offs = (int) (c.getWidth()-c.getWidth()*frameRect.y)/2;
	        	c.drawRect(new Rect(0,0,c.getWidth(),offs), p2);
	        	c.drawRect(new Rect(0,(int)(c.getWidth()*frameRect.y + offs),c.getWidth(),c.getWidth()), p2);
	        } else {
	        	int ofs = (int) (c.getWidth()-c.getWidth()*frameRect.x)/2;
	        	c.drawRect(new Rect(0,0,ofs,c.getHeight()), p2);
	        	c.drawRect(new Rect((int)(c.getWidth()*frameRect.x+ofs),0,c.getWidth(),c.getWidth()), p2);
	        	
	        }
        }
    }

    private class ScaleListener
            extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Spreading fingers gives a factor above 1, lowering photoScale and enlarging the
            // photo within the zoom limits.
            photoScale /= detector.getScaleFactor();
            
            if (photoScale>maxZoom)
            	photoScale = maxZoom;
            if (photoScale<minZoom)
            	photoScale = minZoom;
            invalidate();
            return true;
        }
    }
}

/*
 * Draws an arc-shaped speed gauge: a thick arc whose sweep follows a progress value, round caps at
 * both ends, and a needle image rotated to match. setProgress turns a numeric string into a sweep
 * angle on a piecewise scale and sets the cap and needle angles from it. onMeasure sizes the bar
 * and arc from the view width, and onDraw rebuilds the geometry and paints from those fields on
 * every draw. The rotated needle is pushed into an ImageView given through SetHand, and the speed
 * label is a TextView given through SetText.
 */
package com.obbetia.intelligentrouter.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbetia.intelligentrouter.activity.R;

public class ArcProgressbar extends View {

	private float barStrokeWidth = 20;

	private int barColor = Color.parseColor("#ff00a0e9");
	
    private float progress = 0;
    /**
     * Angles are in degrees, using the Canvas convention of clockwise from 3 o'clock. The arc
     * starts at startAngle, and endAngle is the upper limit for the sweep in setProgress.
     */
    private int startAngle =149,endAngle=242;  

    /**
     * setProgress sets this to firstAngleOfMoveCircle plus progress, so the moving cap sits on the
     * arc's current end point.
     */
    private float angleOfMoveCircle = startAngle;
    private float firstAngleOfMoveCircle = startAngle;
    
    private Paint mPaintBar = null;
    private Paint mPaintCircle = null;
    private RectF rectBg = null;
    private boolean showMoveCircle = true;
    /**
     * This is the needle's rotation at zero progress; setProgress adds the same mapped angle to
     * it, so the needle and the arc move in step.
     */
    private float angleOfImgRote = -120;
    
    private int outCircleWidth;
    private float diameter ;
    private int widthSpecSize,heightSpecSize;
    private ImageView img;
    /**
     * The needle bitmap is loaded once, while the view is being built; each draw makes a rotated
     * copy of it and leaves the original unchanged.
     */
    private Bitmap handBitmap = ((BitmapDrawable)getResources().getDrawable(R.drawable.check_speed_hand)).getBitmap();
    private TextView speed;
    private static final int Kb = 1024;

    public ArcProgressbar(Context context) {
        super(context);
    }

    public ArcProgressbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        init(canvas);
    }

	/**
	 * Runs on every draw and derives the arc box, centre and radius from the sizes saved by
	 * onMeasure, so onMeasure must run before the first draw.
	 */
	private void init(Canvas canvas){
        float left = outCircleWidth;
        // This offset centres the square arc box vertically when the view is taller than it is
        // wide.
        float top = outCircleWidth + (heightSpecSize - widthSpecSize)/2	;
        float right = diameter;
        float bottom =  diameter + top - outCircleWidth;
        rectBg = new RectF(left, top, right, bottom);
      
        float centerX = widthSpecSize/2;
        float centerY =  heightSpecSize /2;
  	   
        // This is the radius of the stroke's centre line. At width 472, diameter 446 and
        // outCircleWidth 26 give R = 210, so the cap circles land on the arc.
        float R = (diameter - outCircleWidth)/2 ;
      	
        mPaintCircle = new Paint();
        mPaintCircle.setAntiAlias(true);
        mPaintCircle.setColor(barColor);
        // The start cap is drawn only when there is progress. This also overwrites showMoveCircle
        // on every draw, so a value passed to setShowMoveCircle from outside lasts only until the
        // next draw.
        if(this.progress !=0f){
        	// The angle is changed from degrees to radians using 3.14 for pi, giving a point at
        	// radius R from the centre.
        	canvas.drawCircle((float)(centerX+R*Math.cos(startAngle*3.14/180)),(float)((centerY+R*Math.sin(startAngle*3.14/180))), barStrokeWidth/2, mPaintCircle);
 	  		setShowMoveCircle(true);
        }else{
        	setShowMoveCircle(false);
        }
        
        mPaintBar = new Paint();
        mPaintBar.setAntiAlias(true);
        mPaintBar.setStyle(Paint.Style.STROKE);
        mPaintBar.setStrokeWidth(barStrokeWidth);
        mPaintBar.setColor(barColor);
        // The sweep equals progress in degrees, starting at startAngle and running clockwise.
        canvas.drawArc(rectBg,startAngle, progress, false, mPaintBar);
      	
        if(showMoveCircle){
	        canvas.drawCircle((float)(centerX+R*Math.cos(angleOfMoveCircle*3.14/180)),(float)((centerY+R*Math.sin(angleOfMoveCircle*3.14/180))), barStrokeWidth/2, mPaintCircle);
       	}
        
        // rotate the speed hand to the current angle
        Matrix matrix = new Matrix();
        matrix.postRotate(angleOfImgRote);
        // A new rotated bitmap is made on every draw and passed to the hand ImageView, if one has
        // been set.
        Bitmap temBitmap = Bitmap.createBitmap(handBitmap, 0, 0, handBitmap.getWidth(), handBitmap.getHeight(), matrix, true);
        
        if(img!=null){
        	img.setImageBitmap(temBitmap);
        }
        // Calling invalidate from inside drawing asks for another onDraw, so the gauge and the
        // needle keep redrawing.
        invalidate();
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        widthSpecSize =  MeasureSpec.getSize(widthMeasureSpec);
        heightSpecSize =  MeasureSpec.getSize(heightMeasureSpec);
        // Sizes scale from a design width of 472. For example, a width of 944 gives outCircleWidth
        // 53 and a stroke width of 44.
        outCircleWidth = (int)(widthSpecSize * 26.6/472);
        // The right side is computed in integers and only then stored as a float, so the fraction
        // is dropped.
        barStrokeWidth = widthSpecSize*22/472;
        diameter = widthSpecSize - outCircleWidth;  
        setMeasuredDimension(widthSpecSize, heightSpecSize);
    }
    
    
    /**
     * Takes a numeric string; a string that is not a number makes parseFloat throw. Example: "256"
     * gives 2048, so par is 2, ret is 90, progress is 90, the cap angle is 239 and the needle
     * angle is -30.
     */
    public void setProgress(String pro ) {    
        // piecewise mapping of the speed onto the dial angle
        	float ret = 0f;
        	float send_pro = Float.parseFloat(pro); 
        	send_pro *= 8;
        	float par = 0f;
        	// Each band maps par onto 30 degrees, except the first, which maps onto 60. Above 100,
        	// no branch matches, so ret stays 0.
        	par = send_pro / 1024f;
        	if (par <= 1) {
        		ret = par * 60;
        	} else if (par <= 2) {
        		ret = (par - 1) / 1 * 30 + 60;
        	} else if (par <= 4) {
        		ret = (par - 2) / 2 * 30 + 90;
        	} else if (par <= 8) {
        		ret = (par - 4) / 4 * 30 + 120;
        	} else if (par <= 12) {
        		ret = (par - 8) / 4 * 30 + 150;
        	} else if (par <= 20) {
        		ret = (par - 12) / 8 * 30 + 180;
        	} else if (par <= 100) {
        		ret = (par - 20) / 80 * 30 + 210;
        	}

        	this.progress = (0 + ret);
	        if(this.progress > this.endAngle){
	        	this.progress = this.endAngle;
	        	ret = this.endAngle;
	        }
	        // Adding progress to the start angle puts the moving cap at the end of the drawn arc.
	        angleOfMoveCircle = this.firstAngleOfMoveCircle + this.progress  ;
			angleOfImgRote = -120 + ret ;
       
        invalidate();
    }

    
    public void SetHand(ImageView s){
    	this.img = s;
    }
    
    public void SetText(TextView s){
    	this.speed = s;
    }
    
    /**
     * SetText must have been called first, because speed is used without a null check.
     */
    public void setSpeed(String speed){
    	this.speed.setText(Util.KbTranform(speed)) ;
    }
    
    /**
     * onMeasure also assigns barStrokeWidth and diameter, so values set through these setters are
     * replaced at the next measure.
     */
    public void setBarStrokeWidth(int barStrokeWidth) {
        this.barStrokeWidth = barStrokeWidth;
    }

    public void setBarColor(int barColor) {
        this.barColor = barColor;
    }
    
    public void setDiameter(int diameter ) {
        this.diameter = diameter;
    }
    public void setShowMoveCircle(boolean isShow) {
    	this.showMoveCircle = isShow ;
    }

}

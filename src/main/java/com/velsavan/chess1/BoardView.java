/*
 * Draws an 8x8 chess board as an Android view and holds the state a caller sets for selection,
 * hints, move targets and dragging. Cells are kept in tahta by board index, and when MyColor is 1
 * each board index i is shown at screen cell 63-i, so the board appears turned half a turn. Piece
 * images must be loaded with loadAset or loadTile after t_gen, the cell size in pixels, is set.
 * onDraw paints nothing while nodisp is true. startMove marks a cell and collects its destinations
 * from board.gen(); onDraw then paints squares, pieces, the selection box, a one-shot hint arrow,
 * target circles and a dragged image on top.
 */
package com.velsavan.chess1;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeSet;

public class BoardView extends View {
	/**
	 * When 1, every cell index is flipped to 63-index for both input and drawing, so the board is
	 * seen from the other side.
	 */
	int MyColor=0;
	Boolean MyOrder =true;
	/**
	 * Tile index per board cell into mTileArray; values below 0 draw nothing.
	 */
	int[] tahta = new int[64];
	ArrayList<Integer> avails= new ArrayList<Integer>();
	 int  mYOffset=0;
	 boolean nodisp=true;
	int TimageNo=-1; //TimageNo -1 gomulurse normal kare gonderilir
	int MimageNo=-1; //MimageNo -1 degil ise bitmap gonderilir
	Bitmap MimageBmp=null;
	/**
	 * Source cell of the hint arrow; onDraw resets it to -1 after drawing the arrow, so a hint
	 * lasts only until the next redraw.
	 */
	int Ohucre = -1;
	/**
	 * Selected cell in board coordinates, outlined with a dashed box and used as the arrow target;
	 * -1 means none.
	 */
	int Thucre =-1;
	int s_gen;
	/**
	 * Edge of one cell in pixels, while s_gen is the baseline y of the file letters.
	 */
	int t_gen;
	Bitmap herebit;
	/**
	 * Scale used by setResizedBitmap, so a 100x100 image becomes 150x150.
	 */
	double resmiBuyut=1.5;
	private final Paint mPaint=new Paint();
	Bitmap[] mTileArray =new Bitmap[16];
	Drawable[] taslar = new Drawable[16];
	Bitmap boardBitmap;
	
	
	
	boolean TMove;
	int TTas;
	int TPromote;
	/**
	 * During a drag the image is drawn with y at Tasx+TasN*TasDx and x at Tasy+TasN*TasDy, so
	 * stepping TasN moves it along a straight line.
	 */
	double TasDx;
	double TasDy;
	int Tasx;
	int Tasy;
	int TasN;
	int TasMax;
	boolean amoves;
	Board board;
	int BoardWColor;
	int BoardBColor;
	
	

	
	
	/**
	 * Takes a screen cell, converts it to a board cell, and leaves everything unchanged when that
	 * cell holds a value above 50; otherwise selects it and lists its legal destinations.
	 */
	public void startMove(int cell){
		if(MyColor==1) cell=63-cell;
		if (tahta[cell]>50) return ;
		Thucre=cell;
	
		TMove=true;
		
		// Cleared first so targets of an earlier selection do not linger; entries are board cells
		// that onDraw flips back to screen cells.
		avails.clear();
		Move m;
	    TreeSet<Move> moves = board.gen();
		Iterator<Move> it = moves.iterator();
		while (it.hasNext()) {
			m=it.next();
			if(m.from== cell){ 
				avails.add(m.to);	
			}
		}
		
		return;
	}
	
	public void stopMove(){
		TMove=false;
	}
	 
	public BoardView(final Context context, final AttributeSet attrs) {
		 super(context, attrs);
	 }

	public BoardView(final Context context, final AttributeSet attrs, int defStyle) {
		 super(context, attrs, defStyle);
	 }
	
	 public void setColor(int selection) {
		   switch (selection) {
	      case 0: BoardWColor=Color.parseColor("#f9f9f9");BoardBColor=Color.parseColor("#a1a2a3");break;//"Siyah Beyaz","Gray" 
	      case 1: BoardWColor=Color.parseColor("#DEEFDE");BoardBColor=Color.parseColor("#84BA84");break;//"Yesil ","Forest Green"
	      case 2: BoardWColor=Color.parseColor("#DEEBFF");BoardBColor=Color.parseColor("#84AEEF");break;//Mavi
	      default: BoardWColor=Color.parseColor("#f9f9f9");BoardBColor=Color.parseColor("#a1a2a3");break;//"Siyah Beyaz",
	    }
	 }
	 /**
	  * Scales uniformly to fit a t_gen square, keeping aspect ratio: with t_gen 80, a 160x120
	  * image gets ratio min(0.5, 0.667) = 0.5 and becomes 80x60.
	  */
	 public void loadAset(int i,String aset)
	 {
		 InputStream in=null;
		try {
			in = getResources().getAssets().open(aset);
		} catch (IOException e) {
		}
		  Bitmap bi=BitmapFactory.decodeStream(in);
		  try { in.close(); } catch (Exception e) { }
		  int width = bi.getWidth();
		  int height = bi.getHeight();
		  float ratio=Math.min( ((float) t_gen / width),((float) t_gen / height));
		  Matrix matrix = new Matrix();  
		  matrix.postScale(ratio, ratio);  
		  Bitmap scaledBitmap = Bitmap.createBitmap(bi, 0, 0, width, height,matrix, false);  
		  mTileArray[i]=scaledBitmap;
		  taslar[i]=new BitmapDrawable(scaledBitmap);
	}
	 
	 /**
	  * Same fit as loadAset but against gen, and the result becomes boardBitmap, which onDraw
	  * paints in place of the drawn squares.
	  */
	 public void loadSingleAset(Bitmap single,String aset,int gen)
	 {
		 InputStream in=null;
		try {
			in = getResources().getAssets().open(aset);
		} catch (IOException e) {
		}
		  Bitmap bi=BitmapFactory.decodeStream(in);
		  try { in.close(); } catch (Exception e) { }
		
		  int width = bi.getWidth();
		  int height = bi.getHeight();
		  float ratio=Math.min( ((float) gen / width),((float) gen / height));
		  Matrix matrix = new Matrix();  
		  matrix.postScale(ratio, ratio);  
		  Bitmap scaledBitmap = Bitmap.createBitmap(bi, 0, 0, width, height,matrix, false);  
		  boardBitmap=scaledBitmap;
	    }
	 public void setResizedBitmap(Bitmap bit) {
		 MimageBmp=Bitmap.createScaledBitmap(bit, (int)((double)bit.getWidth()*resmiBuyut), (int)((double)bit.getHeight()*resmiBuyut), true);;
	    }
	 
	 /**
	  * Renders the drawable into a square two pixels smaller than a cell, e.g. 78x78 for t_gen 80,
	  * so onDraw can blit a bitmap.
	  */
	 public void loadTile(int i,Drawable dr)
	 {
		 taslar[i]=dr;
		 Bitmap bi=Bitmap.createBitmap(t_gen-2, t_gen-2, Bitmap.Config.ARGB_8888);
		 Canvas c=new Canvas(bi);
		 dr.setBounds(0, 0, t_gen-2, t_gen-2);
		 dr.draw(c);
		 mTileArray[i]=bi;
	}
	
	/**
	 * Returns the x offset (xy 0) or y offset of a point valueToScale from the origin at the given
	 * angle, truncated to int; angles above 359 lose 359, so 360 acts as 1. Example: 90 degrees,
	 * 10, xy 1 gives 10.
	 */
	private double getXY(final double degrees, final double valueToScale, int xy) {
        double angle = 0;

        angle = (degrees > 359) ? degrees-359 : degrees;
        // convert to radians
        angle = angle * Math.PI / 180.0;
        if (xy == 0) {
            return ((int)(valueToScale * Math.cos(angle)));
        } else {
            return ((int)(valueToScale * Math.sin(angle)));
        }
    }

	/**
	 * Adding 90 degrees makes 0 point straight up in screen coordinates, where y grows downward,
	 * with angles growing clockwise: a target to the right gives 90, one to the left 270.
	 */
	private double angle(double cx, double cy, double ex, double ey) {
        double dx = (ex - cx);
        double dy = (ey - cy);
        // calculate angle in radians
        double angleK = Math.atan2(dy, dx);
        angleK += (Math.PI / 2.0);
        // convert to degrees
        double angle = Math.toDegrees(angleK);

        // keep the result within 0-360
        if (angle < 0)
            angle = angle + 360;

        return angle;
    }

	
	

	@Override
	public void onDraw(Canvas canvas) {
		if (nodisp) return;
		super.onDraw(canvas);
		if (boardBitmap!=null){
			canvas.drawBitmap(boardBitmap, 0,mYOffset ,mPaint);
		}else{
		mPaint.setStrokeWidth(2);
		mPaint.setColor(BoardWColor);	
		// Without a board image the whole board is filled light and only dark squares are drawn
		// over it; yaz alternates per cell and flips again per column, so the top-left square
		// stays light.
		canvas.drawRect(0, mYOffset, t_gen*8, t_gen*8+mYOffset,mPaint);
		mPaint.setStrokeWidth(0);
		mPaint.setColor(BoardBColor);
		boolean yaz= true;
		for (int x = 0; x < 8; x++) {
		      for (int y = 0; y < 8; y++) {
		        if (!yaz) {
		        canvas.drawRect(x * t_gen, y * t_gen+mYOffset, x * t_gen + t_gen, y
			      * t_gen + t_gen+mYOffset,mPaint);
		          yaz = true;
		        } else yaz = false;
		      }
		      yaz = !yaz;
		    }
		}
		
		
		mPaint.setTextSize(30);
		mPaint.setColor(Color.parseColor("#757575"));
		for (int i = 0; i < 8; i++) {
			int tai=i; 
			// Letters A to H along the top edge are reversed when MyColor is 1, so each letter
			// stays over its own file.
			if(MyColor==1) tai=7-i;canvas.drawText ((char)(65+tai)+"",2+ t_gen * i, s_gen+mYOffset-1, mPaint);
		}
		if(Thucre!=-1){
			int tai=Thucre; 
			// Thucre is a board cell, so it is flipped like the pieces to find the screen cell to
			// outline.
			if(MyColor==1) tai=63-Thucre;
			
			int iy=tai/8;
			int ix=tai%8;
			 
			Rect myRect = new Rect();
			
			myRect.set(t_gen * ix+1, t_gen * iy+mYOffset+1,t_gen * ix + t_gen-2, t_gen * iy	+ t_gen+mYOffset-2);
			Paint myPaint = new Paint();
			myPaint.setColor(Color.parseColor("#365D90"));
			
			myPaint.setStrokeWidth(6);float[] intervals = new float[]{20.0f, 20.0f, 20.0f, 20.0f};
			
			myPaint.setPathEffect(new DashPathEffect(intervals, 0));
			myPaint.setStyle(Paint.Style.STROKE); 

			
			canvas.drawRect(myRect, myPaint);
			
		}
		for (int i = 0; i < 64; i++) {
			int tai=i; 
			if(MyColor==1) tai=63-i;
			
			int ix=i%8;
			int iy=i/8;
			// the piece being dragged is drawn separately below
			if (tai==Thucre && MimageNo>-1){ }else{
			if (tahta[tai]>-1) canvas.drawBitmap(mTileArray[tahta[tai]], t_gen * ix, t_gen * iy+mYOffset,mPaint);
			}
		}
		if(Ohucre!=-1 && Thucre!=-1){
			int from=Ohucre;
			int to=Thucre;
		
			try{
			// drawMoveHints turns the board cells into screen cells.
			Paint paint = new Paint();
			// hintit picks green over orange; any exception here skips only the arrow, not the
			// rest of the frame.
			if (Genel.chessviewx.hintit) paint.setColor(Color.parseColor("#AA0FEB42"));
			else paint.setColor(Color.parseColor("#AAffb15e"));
			drawMoveHints(canvas, paint, from, to);
			}catch(Exception ex){}
			Ohucre=-1;
		}
		
		if(TMove && amoves){
			 	try{
			 	for (int i = 0; i < avails.size(); i++) {
					int cell =avails.get(i);
					if(MyColor==1) cell=63-cell;
					int iy=cell/8;
					int ix=cell%8;
					
					float x1 =ix * t_gen + t_gen/2;
					float y1 = iy * t_gen + t_gen/2 + mYOffset;

					Paint paint = new Paint();
					paint.setColor(Color.parseColor("#77C2BF60"));
					paint.setStrokeWidth(6); 
			        // Radius uses integer division, so t_gen 80 gives a circle of 20 pixels at the
			        // cell centre.
			        canvas.drawCircle(x1,y1, t_gen/4, paint);
					
				} 
			 	}catch(Exception ex){}
			}
		// Drawn last so the dragged piece sits above everything; MimageBmp takes precedence over
		// the tile when MimageNo is set.
		if(TimageNo>-1 || MimageNo>-1) {
			   int top=(int) (Tasx+ TasN * TasDx);
			   int left=(int) (Tasy+ TasN * TasDy);
			   if(MimageNo>-1) canvas.drawBitmap(MimageBmp, left, top,mPaint );
			   else canvas.drawBitmap(mTileArray[TimageNo], left, top,mPaint );
		   }

	}
	
	

	/**
	 * Builds the arrow along the positive x axis with its tail at the origin, then rotates and
	 * moves it so it points from the source cell centre to the target cell centre.
	 */
	private void drawMoveHints(Canvas c, Paint paint, int from, int to) {
	    // Draw the movement hint as an arrow
	    if(MyColor==1) from=63-from;
	    float mp1y = from / 8 * t_gen + t_gen/2 + mYOffset;
	    float mp1x = from % 8 * t_gen + t_gen/2;
	    if(MyColor==1) to=63-to;
	    float mp2y = to / 8 * t_gen + t_gen/2 + mYOffset;
	    float mp2x = to % 8 * t_gen + t_gen/2;
	    // Shaft width is an eighth of a cell and r, the barb length, half a cell: t_gen 80 gives
	    // 10 and 40.
	    float width = (float) (t_gen / 8.0);

	    // Apexes of the arrow head
	    double beta = (Math.PI) / (180.0 / 35.0);
	    double r = t_gen / 2.0;
	    double cosB = Math.cos(beta);
	    double sinB = Math.sin(beta);
	    double tanB = Math.tan(beta);

	    double dx = mp2x - mp1x;
	    double dy = mp2y - mp1y;

	    // Find the apex vertices
	    float arrowLength = (float)(Math.hypot(dx, dy) + width);
	    float eax = (float)(arrowLength - cosB * r);
	    float eay = (float)(0 - sinB * r);
	    float ecy = (float)(0 - width / 2.0);
	    // Point c lies on a line parallel to the tip-to-a edge, shifted width toward the axis, at
	    // the shaft's half-width, so each barb is width thick; g mirrors it.
	    float ecx = (float)((float)(eax - sinB * width) + (ecy - (float)(eay + width * cosB)) / tanB);
	    float edx = 0.0f;
	    // The tail has half-width width/4 against width/2 at the head, so the shaft tapers toward
	    // its start.
	    float edy = (float)(0 - width / 4.0);
	    float efx = 0.0f;
	    float efy = -edy;
	    float egx = ecx;
	    float egy = (float)(0 + width / 2.0);
	    float ehx = eax;
	    float ehy = -eay;

	    // Create vertices to draw the arrow
	    Path path = new Path();
	    path.moveTo(arrowLength, 0.0f);
	    path.lineTo(eax, eay);
	    path.lineTo(ecx, ecy);
	    path.lineTo(edx, edy);
	    path.lineTo(efx, efy);
	    path.lineTo(egx, egy);
	    path.lineTo(ehx, ehy);
	    path.close();
	    
	    // Transform the vertices to the correct positions
	    Matrix matrix = new Matrix();
	    float gamma = (float)(Math.atan2(dy, dx) * 180.0 / Math.PI);
	    // Rotating before translating turns the arrow about its tail; in the 0 to 8 example gamma
	    // is 90, so it points down.
	    matrix.postRotate(gamma);
	    matrix.postTranslate(mp1x, mp1y);

	    path.transform(matrix);

	    // Draw the path
	    c.drawPath(path, paint);
	}
}

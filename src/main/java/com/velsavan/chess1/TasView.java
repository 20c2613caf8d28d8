package com.velsavan.chess1;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows, for each piece code, how many pieces are missing from Genel.chessviewx.tahta compared
 * with the starting count.
 */
public final class TasView extends View {
    private final Paint m_Paint = new Paint();
    
    
	public TasView(Context context,AttributeSet attrs) {
	      super(context, attrs);
	     }

	// number of pieces of type n missing from the board, given d at start
	public int Varmi(int n,int d) {
		int adet =0;
		for (int i = 0; i < 64; ++i) {
			if (Genel.chessviewx.tahta[i] == n)	adet++;	
		}
		return d - adet;
	} // end Varmi
	int tx = 0;
	/**
	 * Draws v_adet copies of tile, each overlapping the previous one by t/5, then leaves a gap
	 * of 3t/4. side=1 shifts the whole row right by 6t. Example: t_gen=60 gives t=40, a step of 8 and
	 * a gap of 30.
	 */
	private void ciz(Canvas canvas,int tile,int startCount,int side) {
		int t = Genel.chessviewx.t_gen * 2/3 ;
		int v_adet = Varmi(tile,startCount);
		if (v_adet == 0) return;
		Bitmap tas = Bitmap.createScaledBitmap(Genel.chessviewx.mTileArray[tile], t,t, true);
		
		for (int i = 0; i < v_adet; ++i) {
			canvas.drawBitmap(tas, (tx + side *t*6), 0, m_Paint);
			if (i < v_adet-1) tx += t / 5;
		}

		tx += (t * 3 / 4);
	} // end method ciz
	
    @Override
    
    public void onDraw(Canvas canvas) {
       super.onDraw(canvas);
       if (Genel.chessviewx == null) return;
      	// tx is reset so that each of the two sets starts at its own base offset.
      	tx = 0;
      	ciz(canvas,4,1,0);
    	ciz(canvas,3,2,0);
    	ciz(canvas,2,2,0);
    	ciz(canvas,1,2,0);
    	ciz(canvas,0,8,0);
    	
    	tx = 0;
    	ciz(canvas,14,1,1);
    	ciz(canvas,13,2,1);
    	ciz(canvas,12,2,1);
    	ciz(canvas,11,2,1);
    	ciz(canvas,10,8,1);

	}
    
}

/*
 * A square board cell drawn as an image view. It holds a piece code, a board position and a
 * selected flag, and repaintField redraws the piece image and cell background from them. setColor
 * stores a code and draws it at once. setSelected and setWas only change state, so a repaint is
 * needed to show their effect.
 */
package com.mimetec.game.free.activities;

import android.content.Context;
import android.graphics.Point;
import android.widget.ImageView;
import android.widget.TableRow;

import com.mimetec.game.free.R;

public class FieldItem extends ImageView{
	
	/**
	 * These are the piece codes passed to setColor; -1 means an empty cell, which clears the
	 * image.
	 */
	final int COLOR_WHITE=0;
	final int COLOR_WHITE_KING=1;
	final int COLOR_BLACK=2;
	final int COLOR_BLACK_KING=3;
	final int COLOR_EMPTY=-1;

	
	public boolean selected;
	boolean was;
	
	
	int bDimension;
	Point coord;
	int color;
	
	public FieldItem(Context context,int dimen) {
		super(context);
		
		selected=false;
		
		
		bDimension=dimen;
		setLayoutParams(new TableRow.LayoutParams(bDimension, bDimension));
		setPadding(2, 2, 2, 2);
		
		coord=new Point();
		
	}
	
	@Override
	public void setSelected(boolean select) {
		selected=select;
		
	}
	
	/**
	 * When true, this only sets the code to empty; the old piece stays drawn until the next
	 * repaint.
	 */
	public void setWas(boolean was){
		this.was=was;
		if (was==true) {
			color=COLOR_EMPTY;
			
		}
	}
	
	void setDefaults(){
		color=COLOR_EMPTY;
		coord=new Point(-1, -1);
	}
				
	void setColor(int color){
			this.color=color;
			changeImageResource(color);
	}		

		
	void changeImageResource(int color){
		
		switch (color) {
		case COLOR_EMPTY:
			this.setImageResource(0);
			break;

		case COLOR_WHITE:
			this.setImageResource(R.drawable.check_white);
			break;
		
		case COLOR_WHITE_KING:
			this.setImageResource(R.drawable.check_white_king);
			break;
		
		case COLOR_BLACK:
			this.setImageResource(R.drawable.check_black);
			break;
		
		case COLOR_BLACK_KING:
			this.setImageResource(R.drawable.check_black_king);
			break;
			
		}
		
		if (selected==true) {
			this.setBackgroundResource(R.drawable.field_lighted);
		}
		else{
			// x XOR y has the same parity as x + y, so the cells alternate. For example, (1,1)
			// gives 0, which is even and dark, and (1,2) gives 3, which is odd and light.
			if (even(coord.x^coord.y)) {
				this.setBackgroundResource(R.drawable.field_black);
			}else {
				this.setBackgroundResource(R.drawable.field_white);
				
			}
		}
	}		

			
	boolean even(int test){
		return ((test%2)==0);
			
	}
		
		
	void repaintField(){
		changeImageResource(color);
	}		
		
	void setCoord(int x,int y){
		coord.x=x;
		coord.y=y;
	}
}

package com.mimetec.game.free.activities;

import java.util.ArrayList;
import java.util.List;

/**
 * The rules of the five rule sets: 1 Russian, 2 International, 3 Brazilian, 4 English, 5 Pool.
 * Squares are (row, column), row 0 at the top of the screen; the colour bottomColor (0 white,
 * 1 black) starts at the bottom. b holds FieldItem's piece codes: -1 empty, 0 white, 1 white king,
 * 2 black, 3 black king. A square number is row*n+column.
 */
public class CheckersRules {
	
	static final int EMPTY=-1;
	
	/** The squares the piece stands on (start, then each landing) and the pieces it takes, in order. */
	public static class Move {
		final int[] path,taken;
		
		Move(int[] path,int[] taken){
			this.path=path;
			this.taken=taken;
		}
	}
	
	final int n;
	final int[][] b;
	// The colour to move: 0 white, 1 black.
	int turn;
	final int bottomColor;
	final boolean flyingKings,menBackwards,mostPieces,crownDuringCapture;
	
	public CheckersRules(int rules,int bottomColor){
		this.bottomColor=bottomColor;
		n=(rules==2)?10:8;
		flyingKings=(rules!=4);
		menBackwards=(rules!=4);
		mostPieces=(rules==2 || rules==3);
		crownDuringCapture=(rules==1);
		// White first in Russian, International and Brazilian; black in English and Pool.
		turn=(rules>=4)?1:0;
		
		b=new int[n][n];
		int rowsEach=n/2-1;
		for (int r = 0; r < n; r++) {
			for (int c = 0; c < n; c++) {
				b[r][c]=EMPTY;
				if (dark(r, c) && r<rowsEach) {
					b[r][c]=2*(1-bottomColor);
				}
				if (dark(r, c) && r>=n-rowsEach) {
					b[r][c]=2*bottomColor;
				}
			}
		}
	}
	
	/** The bottom-left square is dark, as on a real board. */
	boolean dark(int r,int c){
		return (r+c)%2==1;
	}
	
	boolean inside(int r,int c){
		return r>=0 && r<n && c>=0 && c<n;
	}
	
	static int colorOf(int piece){
		return piece/2;
	}
	
	int forward(int color){
		return (color==bottomColor)?-1:1;
	}
	
	int farRow(int color){
		return (color==bottomColor)?0:n-1;
	}
	
	/**
	 * The legal moves of the side to move; none means that side has lost. Captures, when there are
	 * any, are the only moves, and the longest only where mostPieces holds.
	 */
	public List<Move> moves(){
		List<Move> captures=new ArrayList<Move>();
		List<Move> steps=new ArrayList<Move>();
		for (int r = 0; r < n; r++) {
			for (int c = 0; c < n; c++) {
				int piece=b[r][c];
				if (piece==EMPTY || colorOf(piece)!=turn) {
					continue;
				}
				boolean king=(piece%2==1);
				// The piece has left its square while it moves.
				b[r][c]=EMPTY;
				jumps(r, c, king, new int[]{r*n+c}, new int[0], captures);
				b[r][c]=piece;
				
				for (int d = 0; d < 4; d++) {
					int dr=(d<2)?-1:1, dc=(d%2==0)?-1:1;
					if (!king && dr!=forward(turn)) {
						continue;
					}
					for (int rr=r+dr, cc=c+dc; inside(rr, cc) && b[rr][cc]==EMPTY; rr+=dr, cc+=dc) {
						steps.add(new Move(new int[]{r*n+c, rr*n+cc}, new int[0]));
						if (!(king && flyingKings)) {
							break;
						}
					}
				}
			}
		}
		if (captures.isEmpty()) {
			return steps;
		}
		if (mostPieces) {
			int most=0;
			for (Move m : captures) {
				most=Math.max(most, m.taken.length);
			}
			List<Move> longest=new ArrayList<Move>();
			for (Move m : captures) {
				if (m.taken.length==most) {
					longest.add(m);
				}
			}
			return longest;
		}
		return captures;
	}
	
	/**
	 * Adds every capture sequence the piece at (r,c) can go on with. Taken pieces stay on the board
	 * (they block and cannot be taken again) until the move ends. Where some landing squares beyond
	 * a taken piece let the capture go on, only those may be chosen. Returns whether a capture was
	 * found.
	 */
	boolean jumps(int r,int c,boolean king,int[] path,int[] taken,List<Move> out){
		boolean found=false;
		for (int d = 0; d < 4; d++) {
			int dr=(d<2)?-1:1, dc=(d%2==0)?-1:1;
			if (!king && !menBackwards && dr!=forward(turn)) {
				continue;
			}
			int rr=r+dr, cc=c+dc;
			while (king && flyingKings && inside(rr, cc) && b[rr][cc]==EMPTY) {
				rr+=dr;
				cc+=dc;
			}
			if (!inside(rr, cc) || b[rr][cc]==EMPTY || colorOf(b[rr][cc])==turn || contains(taken, rr*n+cc)) {
				continue;
			}
			int[] taken2=append(taken, rr*n+cc);
			List<Move> ends=new ArrayList<Move>();
			List<Move> longer=new ArrayList<Move>();
			for (int lr=rr+dr, lc=cc+dc; inside(lr, lc) && b[lr][lc]==EMPTY; lr+=dr, lc+=dc) {
				int[] path2=append(path, lr*n+lc);
				boolean king2=king || (crownDuringCapture && lr==farRow(turn));
				if (!jumps(lr, lc, king2, path2, taken2, longer)) {
					ends.add(new Move(path2, taken2));
				}
				if (!(king && flyingKings)) {
					break;
				}
			}
			found|=!ends.isEmpty() || !longer.isEmpty();
			out.addAll(longer.isEmpty()?ends:longer);
		}
		return found;
	}
	
	/** Plays a legal move of the side to move and passes the turn. */
	public void apply(Move m){
		int from=m.path[0], to=m.path[m.path.length-1];
		int piece=b[from/n][from%n];
		b[from/n][from%n]=EMPTY;
		for (int t : m.taken) {
			b[t/n][t%n]=EMPTY;
		}
		// A man is crowned on the far row where the move ends, in Russian also where it passes.
		boolean crown=false;
		for (int i = crownDuringCapture?1:m.path.length-1; i < m.path.length; i++) {
			crown|=(m.path[i]/n==farRow(turn));
		}
		if (piece%2==0 && crown) {
			piece++;
		}
		b[to/n][to%n]=piece;
		turn=1-turn;
	}
	
	static boolean contains(int[] a,int v){
		for (int x : a) {
			if (x==v) {
				return true;
			}
		}
		return false;
	}
	
	static int[] append(int[] a,int v){
		int[] r=java.util.Arrays.copyOf(a, a.length+1);
		r[a.length]=v;
		return r;
	}
}

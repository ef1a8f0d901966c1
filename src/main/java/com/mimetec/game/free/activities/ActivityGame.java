/*
 * Plays one checkers game on a grid of FieldItems, with CheckersRules as the only record of the
 * position. newGame builds the engine and the grid, then startTurn redraws from the engine, fills
 * legal and either waits for taps or posts computerMove. Both field_click and computerMove end in
 * finishMove, which applies the move and calls startTurn again, until a side has no moves and
 * endGame records the result. All of these steps run on the main thread and share rules, legal,
 * tapped and gameOver.
 */
package com.mimetec.game.free.activities;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.mimetec.game.free.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * A game of checkers against the computer, by the rule set and colour chosen in settings. The
 * player's pieces start at the bottom; the computer answers each move with a random legal move.
 */
@SuppressWarnings("deprecation")
public class ActivityGame extends Activity {
	
	/** Set by ActivitySettings opened from this screen: the choices changed, start a new game. */
	public static boolean NeedRestart=false;
	
	static final int COMPUTER_DELAY=700;
	
	Context ctx;
	SoundClass soundClass;
	Handler handler=new Handler(Looper.getMainLooper());
	Random random=new Random();
	
	int gameIndex,playerColor;
	CheckersRules rules;
	/**
	 * Replaced on each startTurn. computerMove and field_click both choose only from this list, so
	 * it must always match rules.turn.
	 */
	List<CheckersRules.Move> legal=new ArrayList<CheckersRules.Move>();
	// The squares tapped for the player's move so far: the piece, then each landing.
	List<Integer> tapped=new ArrayList<Integer>();
	boolean gameOver;
	
	FieldItem[][] fields;
	TableLayout tlGameBoard;
	TextView tvGameStatus,tvGameRules;
	ImageView ivGameSound,ivGameVibrate;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                             WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		setContentView(R.layout.activity_game);
		ctx=getApplicationContext();
		soundClass=new SoundClass(ctx);
		
		initializeControls();
		newGame();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (NeedRestart) {
			newGame();
		}
	}
	
	@Override
	public void onDestroy() {
		handler.removeCallbacksAndMessages(null);
		soundClass.release();
		super.onDestroy();
	}
	
	void newGame(){
		NeedRestart=false;
		// Otherwise a computerMove posted during the previous game could pick from the old board's
		// list and apply that move to the new engine.
		handler.removeCallbacksAndMessages(null);
		gameIndex=ActivitySettings.getGameIndex(ctx);
		playerColor=ActivitySettings.getColorIndex(ctx);
		rules=new CheckersRules(gameIndex, playerColor);
		gameOver=false;
		
		String[] names={getString(R.string.rules_russian), getString(R.string.rules_international),
				getString(R.string.rules_brazilian), getString(R.string.rules_english), getString(R.string.rules_pool)};
		tvGameRules.setText(names[gameIndex-1]+", "+getString(playerColor==0?R.string.game_color_white:R.string.game_color_black));
		
		// The squares' side comes from the screen width.
		int n=rules.n;
		// Integer division: a 480-pixel-wide screen gives 60-pixel squares for n=8 and 48 for
		// n=10, and any remainder is left unused.
		int side=getResources().getDisplayMetrics().widthPixels/n;
		tlGameBoard.removeAllViews();
		fields=new FieldItem[n][n];
		for (int r = 0; r < n; r++) {
			TableRow row=new TableRow(this);
			for (int c = 0; c < n; c++) {
				FieldItem field=new FieldItem(this, side);
				field.setDefaults();
				// FieldItem colours (x,y) with x^y even dark: y counts rows from the bottom.
				field.setCoord(c, n-1-r);
				// The tag is CheckersRules' square number r*n+c, which field_click reads back; row
				// 2, column 5 on an 8x8 board gives 21.
				field.setTag(r*n+c);
				field.setOnClickListener(field_click);
				fields[r][c]=field;
				row.addView(field);
			}
			tlGameBoard.addView(row);
		}
		
		soundClass.playSound(SoundClass.SOUND_GAME_START);
		startTurn();
	}
	
	/** Shows the engine's board: no selection, taken pieces gone. */
	void showBoard(){
		for (int r = 0; r < rules.n; r++) {
			for (int c = 0; c < rules.n; c++) {
				fields[r][c].setWas(false);
				fields[r][c].setSelected(false);
				fields[r][c].setColor(rules.b[r][c]);
			}
		}
	}
	
	void startTurn(){
		showBoard();
		tapped.clear();
		legal=rules.moves();
		if (legal.isEmpty()) {
			// The side to move has lost, so the player won exactly when that side is the computer;
			// with playerColor 0 and turn 1, playerWon is true.
			endGame(rules.turn!=playerColor);
		}
		else if (rules.turn==playerColor) {
			tvGameStatus.setText(R.string.game_your_move);
		}
		else {
			tvGameStatus.setText(R.string.game_computer_move);
			handler.postDelayed(computerMove, COMPUTER_DELAY);
		}
	}
	
	Runnable computerMove=new Runnable() {
		
		@Override
		public void run() {
			// legal is never empty here, because startTurn posts this only after the empty case
			// has gone to endGame.
			CheckersRules.Move m=legal.get(random.nextInt(legal.size()));
			finishMove(m);
			// Marks where the computer's piece went.
			int to=m.path[m.path.length-1];
			// finishMove has already redrawn the board through startTurn, so the mark must come
			// after it. When the move ends the game, the grid is left as drawn.
			if (!gameOver) {
				select(to);
			}
		}
	};
	
	void finishMove(CheckersRules.Move m){
		rules.apply(m);
		soundClass.playSound(m.taken.length>0?SoundClass.SOUND_TAKE_BIT:SoundClass.SOUND_MOVE);
		startTurn();
	}
	
	void select(int square){
		FieldItem field=fields[square/rules.n][square%rules.n];
		field.setSelected(true);
		field.repaintField();
	}
	
	/**
	 * A tap on one of the player's pieces with a legal move selects it; then each tap on the next
	 * landing square of a legal move moves it there. Any other tap only changes the selection.
	 */
	View.OnClickListener field_click=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (gameOver || rules.turn!=playerColor) {
				return;
			}
			int square=(Integer) v.getTag();
			// tried is the tapped sequence plus this tap. tapped itself changes only once the tap
			// is accepted.
			List<Integer> tried=new ArrayList<Integer>(tapped);
			tried.add(square);
			CheckersRules.Move fit=null;
			// A single square is never a whole move, so a first tap skips the search. Among moves
			// whose path begins with tried, the first one is kept unless a later one ends exactly
			// here. For example, after tapping a piece and then a square a plain step reaches,
			// that step is the fit.
			if (tried.size()>1) {
				for (CheckersRules.Move m : legal) {
					if (startsWith(m.path, tried) && (fit==null || m.path.length==tried.size())) {
						fit=m;
					}
				}
			}
			
			if (fit==null) {
				showBoard();
				tapped.clear();
				for (CheckersRules.Move m : legal) {
					// The isEmpty test stops a piece with several legal moves from being added to
					// tapped more than once. A tap on a square that starts no legal move leaves
					// nothing selected.
					if (m.path[0]==square && tapped.isEmpty()) {
						tapped.add(square);
						select(square);
					}
				}
				return;
			}
			
			// A complete path goes to the engine. startTurn then redraws from rules.b, replacing
			// the preview drawn by earlier capture taps.
			if (fit.path.length==tried.size()) {
				finishMove(fit);
				return;
			}
			// Part of a capture: the piece goes on, the taken piece stays, marked, until the end.
			int n=rules.n, from=tapped.get(tapped.size()-1);
			FieldItem old=fields[from/n][from%n];
			int piece=old.color;
			old.setSelected(false);
			old.setColor(CheckersRules.EMPTY);
			fields[square/n][square%n].setColor(piece);
			select(square);
			// tried holds the start and the landings so far, so landing k takes taken[k-1]. With
			// tried of size 2, the first landing, the mark goes on taken[0].
			int taken=fit.taken[tried.size()-2];
			fields[taken/n][taken%n].setWas(true);
			tapped.add(square);
			soundClass.playSound(SoundClass.SOUND_TAKE_BIT);
		}
	};
	
	static boolean startsWith(int[] path,List<Integer> start){
		if (path.length<start.size()) {
			return false;
		}
		for (int i = 0; i < start.size(); i++) {
			if (path[i]!=start.get(i)) {
				return false;
			}
		}
		return true;
	}
	
	void endGame(boolean playerWon){
		gameOver=true;
		tvGameStatus.setText(playerWon?R.string.game_won:R.string.game_lost);
		soundClass.playSound(playerWon?SoundClass.SOUND_GAME_WIN:SoundClass.SOUND_GAME_LOSE);
		
		SharedPreferences prefs=getSharedPreferences("NewCheckersPreferences", Context.MODE_PRIVATE);
		String key=playerWon?ActivityBest.KEY_WON:ActivityBest.KEY_LOST;
		// commit writes synchronously. The count starts from 0 for a key not yet written, and
		// ActivityBest reads it.
		prefs.edit().putInt(key, prefs.getInt(key, 0)+1).commit();
		
		if (MyStaff.getVibrateSettings(ctx)) {
			Vibrator vibrator=(Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			if (vibrator!=null) {
				vibrator.vibrate(300);
			}
		}
		MyStaff.showActivityBest(ctx);
	}
	
	void refreshVibrateIcon(){
		ivGameVibrate.setImageResource(MyStaff.getVibrateSettings(ctx)?R.drawable.icon_vibrate_on:R.drawable.icon_vibrate_off);
	}
	
	View.OnClickListener button_click=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			soundClass.playSound(SoundClass.SOUND_CLICK);
			
			switch (v.getId()) {
			case R.id.ivGameMenu:
				finish();
				break;
			case R.id.ivGameNew:
				newGame();
				break;
			case R.id.ivGameSettings:
				MyStaff.showActivitySettings(ctx, false);
				break;
			case R.id.ivGameHelp:
				MyStaff.showActivityHelp(ctx);
				break;
			case R.id.llGameSound:
				soundClass.switchSound();
				soundClass.refreshSoundIcon(ivGameSound);
				break;
			case R.id.ivGameVibrate:
				MyStaff.saveVibrateSettings(!MyStaff.getVibrateSettings(ctx), ctx);
				refreshVibrateIcon();
				break;
			}
		}
	};
	
	void initializeControls(){
		Typeface tf=Typeface.createFromAsset(getAssets(), "fonts/georgiaz.ttf");
		
		tlGameBoard=(TableLayout) findViewById(R.id.tlGameBoard);
		tvGameStatus=(TextView) findViewById(R.id.tvGameStatus);
		tvGameStatus.setTypeface(tf);
		tvGameRules=(TextView) findViewById(R.id.tvGameRules);
		tvGameRules.setTypeface(tf);
		
		int[] ids={R.id.ivGameMenu, R.id.ivGameNew, R.id.ivGameSettings, R.id.ivGameHelp, R.id.llGameSound, R.id.ivGameVibrate};
		for (int id : ids) {
			findViewById(id).setOnClickListener(button_click);
		}
		
		ivGameSound=(ImageView) findViewById(R.id.ivGameSound);
		// soundClass must already exist here, which is why onCreate creates it before calling
		// initializeControls. newGame in turn needs the views found in this method.
		soundClass.refreshSoundIcon(ivGameSound);
		ivGameVibrate=(ImageView) findViewById(R.id.ivGameVibrate);
		refreshVibrateIcon();
	}
}

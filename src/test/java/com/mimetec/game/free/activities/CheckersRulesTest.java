/*
 * Checks CheckersRules' move generation and move application for rule sets 1 to 5 on hand-built
 * positions. board fills a position from row strings, and moves turns the generated moves into a
 * set of strings, so each test compares the full set of legal moves in any order. The cases show
 * rule set 2 on a 10x10 board, and rule set 4 with one-step kings and men that take only forwards.
 * Rule sets 4 and 5 give the first move to side 1.
 */
package com.mimetec.game.free.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

/**
 * Rules by position. Boards are rows from the top ('.' empty, w/W white man/king, b/B black),
 * white at the bottom moving up, white to move. A move reads "from>landing>landing", each square
 * as row and column digits.
 */
public class CheckersRulesTest {

	static CheckersRules board(int rules, String... rows) {
		CheckersRules g = new CheckersRules(rules, 0);
		for (int r = 0; r < g.n; r++) {
			for (int c = 0; c < g.n; c++) {
				// ".wWbB".indexOf gives 0 to 4, so after -1 empty is -1, w 0, W 1, b 2, B 3; rows
				// or columns missing from the strings are empty, so "" is an empty row.
				g.b[r][c] = r < rows.length && c < rows[r].length() ? ".wWbB".indexOf(rows[r].charAt(c)) - 1 : -1;
			}
		}
		// White is set to move whatever side the rule set starts with, and the constructor's start
		// position is overwritten entirely above.
		g.turn = 0;
		return g;
	}

	static Set<String> moves(CheckersRules g) {
		Set<String> set = new HashSet<String>();
		for (CheckersRules.Move m : g.moves()) {
			StringBuilder s = new StringBuilder();
			for (int sq : m.path) {
				// Each square is written as row then column digit, so square 34 on an 8-wide board
				// becomes "42"; the digits stay single because n is at most 10.
				s.append(s.length() > 0 ? ">" : "").append(sq / g.n).append(sq % g.n);
			}
			set.add(s.toString());
		}
		return set;
	}

	static Set<String> set(String... s) {
		return new HashSet<String>(Arrays.asList(s));
	}

	@Test
	public void captureIsCompulsory() {
		for (int rules = 1; rules <= 5; rules++) {
			CheckersRules g = board(rules, "", "", "", "", "...b", "..w...w.");
			// The black man on 43 can be taken from 52 landing on 34, so the plain steps of the
			// men on 52 and 56 are not offered under any rule set.
			assertEquals(set("52>34"), moves(g));
		}
	}

	@Test
	public void captureGoesOnAndTakenPiecesStayUntilTheEnd() {
		// A man must go on taking; both pieces leave when the move ends.
		CheckersRules g = board(1, "", "", "...b", "", ".b", "w");
		// From 50 the man takes 41 landing on 32, then takes 23 landing on 14; stopping at 32 is
		// not offered.
		assertEquals(set("50>32>14"), moves(g));
		g.apply(g.moves().get(0));
		assertEquals(0, g.b[1][4]);
		assertEquals(-1, g.b[2][3]);
		assertEquals(-1, g.b[4][1]);
		// Back through the taken piece on 52 the king would reach 16: the piece still blocks.
		g = board(1, "", "......b", "", "", "...W", "..b");
		assertEquals(set("43>61", "43>70", "43>07"), moves(g));
		// A king must land where it can go on taking.
		g = board(1, "", "", ".b", "", "", "..b", "", "W");
		assertEquals(set("70>43>10"), moves(g));
	}

	@Test
	public void mostPiecesOnlyInInternationalAndBrazilian() {
		String[] rows = {"", "", "...b", "", ".b", "w.....b", ".....w"};
		// Rule sets 1 and 5 allow either capture; 2 and 3 allow only the one taking two pieces.
		assertEquals(set("50>32>14", "65>47"), moves(board(1, rows)));
		assertEquals(set("50>32>14"), moves(board(2, rows)));
		assertEquals(set("50>32>14"), moves(board(3, rows)));
		assertEquals(set("50>32>14", "65>47"), moves(board(5, rows)));
	}

	@Test
	public void menCaptureBackwardsExceptInEnglish() {
		for (int rules = 1; rules <= 5; rules++) {
			CheckersRules g = board(rules, "", "", "", "..w", "...b");
			// Under rule set 4 the man cannot take the black man behind it on 43, so it only steps
			// forward to 21 or 23; the others take backwards to 54.
			assertEquals(rules == 4 ? set("32>21", "32>23") : set("32>54"), moves(g));
		}
	}

	@Test
	public void kingsFlyExceptEnglishKingsOneStepEveryWay() {
		for (int rules = 1; rules <= 5; rules++) {
			CheckersRules g = board(rules, "", "", ".b", "", "...W");
			assertEquals(rules == 4 ? set("43>32", "43>34", "43>52", "43>54") : set("43>10"), moves(g));
			g = board(rules, "", "", "", "", "", "", "", "W");
			// Row 7, column 0 is a corner on 8x8, giving 7 flying moves; on 10x10 it is not,
			// giving 7 up and 2 down, 9 in all; a one-step king has 1.
			assertEquals(rules == 4 ? 1 : rules == 2 ? 9 : 7, g.moves().size());
			// An English king takes backwards too, one square beyond.
			g = board(rules, "", "", "", "", "", "..W", ".b");
			assertEquals(set("52>70"), moves(g));
		}
	}

	@Test
	public void russianManIsCrownedDuringCaptureOthersOnlyAtTheEnd() {
		String[] rows = {"", "..b.b", ".w"};
		CheckersRules g = board(1, rows);
		// Under rule set 1 the man goes on from 03 as a king and may land on any square past 14;
		// rule sets 2, 3 and 5 land it only on 25; rule set 4 stops at 03.
		assertEquals(set("21>03>25", "21>03>36", "21>03>47"), moves(g));
		g.apply(g.moves().get(0));
		// Which landing get(0) picks depends on generation order, so the king may stand on any of
		// the three squares.
		assertTrue(g.b[2][5] == 1 || g.b[3][6] == 1 || g.b[4][7] == 1);
		for (int rules : new int[] {2, 3, 5}) {
			g = board(rules, rows);
			assertEquals(set("21>03>25"), moves(g));
			g.apply(g.moves().get(0));
			assertEquals(0, g.b[2][5]);
		}
		g = board(4, rows);
		assertEquals(set("21>03"), moves(g));
		g.apply(g.moves().get(0));
		assertEquals(1, g.b[0][3]);
	}

	@Test
	public void startPositionsAndWhoMovesFirst() {
		for (int rules = 1; rules <= 5; rules++) {
			for (int bottom = 0; bottom < 2; bottom++) {
				CheckersRules g = new CheckersRules(rules, bottom);
				int[] count = new int[4];
				for (int[] row : g.b) {
					for (int p : row) {
						if (p >= 0) {
							count[p]++;
						}
					}
				}
				int each = rules == 2 ? 20 : 12;
				assertEquals(rules == 2 ? 10 : 8, g.n);
				assertEquals(each, count[0]);
				assertEquals(each, count[2]);
				// The bottom-left square holds code 2*bottom: a white man for bottom 0, a black
				// man for bottom 1.
				assertEquals(2 * bottom, g.b[g.n - 1][0]);
				assertEquals(rules >= 4 ? 1 : 0, g.turn);
				assertEquals(rules == 2 ? 9 : 7, g.moves().size());
			}
		}
	}

	@Test
	public void sideWithoutMovesHasNone() {
		// White's man on 10 is blocked by black on 01 with the edge beyond, and an empty board
		// gives white nothing to move.
		assertTrue(board(1, ".b", "w").moves().isEmpty());
		assertTrue(board(4, "", "", "", "", "", "", "", "").moves().isEmpty());
	}
}

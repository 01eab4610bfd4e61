package de.prilerex.fussballquiz;

public final class Konstanten {

	// Kosten eines Jokers in der Spalte score.joker:
	public static final int KOSTEN_JOKER = 10;
}

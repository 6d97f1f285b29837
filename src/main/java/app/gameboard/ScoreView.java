package app.gameboard;

import layout.Area;

/**
 * The right part of the board, where each player's score sheet is fitted.
 */
public class ScoreView extends Area {
}

/*
 * Declares an empty class with no members or entry point.
 */
package org.belletra.tictactoe;

public class RooijMain {

}

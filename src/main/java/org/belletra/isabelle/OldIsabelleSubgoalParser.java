/*
 * An empty class with no fields, methods or behaviour.
 */
package org.belletra.isabelle;

public class OldIsabelleSubgoalParser {}

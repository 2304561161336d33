package org.belletra.java.explore;

/**
 * Simple timing helper which does nothing.
 */
public class TimingHelper {
   /**
    * Both methods have empty bodies, so a call costs only call overhead.
    */
   public static void snop() {}
   public void nop() {}
   
   int x = 0;
   public int getX() { return x; }
}

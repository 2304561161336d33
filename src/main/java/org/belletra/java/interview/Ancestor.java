/*
 * A public and a private static int, and a static method that prints both.
 */
package org.belletra.java.interview;

import org.belletra.java.util.General;

class Ancestor {
    public static int a=1;
    private static int b=2;
    
    public static void a() {
        System.out.println("at "+General.getClassName()+"."+General.getMethodName()+", a is "+a+", b is "+b);
    }
}

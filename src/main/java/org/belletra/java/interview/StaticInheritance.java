/*
 * Static members are hidden, not overridden: main prints a as 5 twice, then b as Ancestor's
 * private 2 and then this class's 4.
 */
package org.belletra.java.interview;

import org.belletra.java.util.General;

/** sample job interview question:  
 * extending STATIC classes
 */
public class StaticInheritance extends Ancestor {
    
    public static int b;

    static { a=5; b=4; }
    public static void a() {
        Ancestor.a();
        System.out.println("at "+General.getClassName()+"."+General.getMethodName()+", a is "+a+", b is "+b);
    }

    public static void main(String[] args) {
        a();
    }
}

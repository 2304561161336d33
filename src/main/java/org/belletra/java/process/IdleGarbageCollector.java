package org.belletra.java.process;

/** idle garbage collector */
public abstract class IdleGarbageCollector extends PeriodicGoThread {

}

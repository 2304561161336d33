package org.belletra.maths.structs;

/** tokens are functions/pred names; first level may be boolean ops (&lt;, =&gt; etc), then values separated by whitespace, then brackets, and then tokens */
public class Predicates {

}

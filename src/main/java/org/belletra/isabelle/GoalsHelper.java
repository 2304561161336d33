package org.belletra.isabelle;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.NoSuchElementException;

public class GoalsHelper {

	/**
	 * A tree parsed from a bracketed goal string: the head word or group in val, its arguments in
	 * children.
	 */
	public static class Node implements Iterable<Node>
	{
		public String val = null;
		public ArrayList<Node> children = new ArrayList<Node>();
		
		public Node(String val) {
			super();
			this.val = val;
		}
			
		private void addIfNotNull(Node n) {
			if (n!=null) children.add(n);
		}
			
		public String toString() {
			return getAsIsabelleGoalString(this);
		}
		
		public Iterator<Node> iterator() {
			return new NodeIterator();
		}
		
		/**
		 * Order: the subtrees of all but the last child, then this node, then the last child's
		 * subtree. A leaf yields only itself, so (f a b) gives a, f, b.
		 */
		class NodeIterator implements Iterator<Node> {

			// i is the index into the children that we are looking at
			// if greater than children then we return ourselfs
			// -1 means nothing left
			int i=0;
			Iterator<Node> subIter = null;
			
			private boolean checkSubIter() {
				if (subIter!=null && subIter.hasNext()) return true;
				return false;
			}
			
			public boolean hasNext() {
				if (i==-1) return false;
				if (checkSubIter()) return true;
				if (i<=children.size()) return true;
				// Records the exhausted state so that later calls return false at once.
				i=-1;
				return false;
			}

			public Node next() {
				if (checkSubIter()) return subIter.next();
				if (i+1<children.size()) {
					subIter = children.get(i).iterator();
					i++;
					return next();
				}
				if (i+1==children.size() || children.size()==0) { 
					i++;
					return Node.this;
				}
				if (i==children.size()) {
					// done children
					subIter = children.get(i-1).iterator();
					i++;
					return next();
				}
				throw new NoSuchElementException();
			}

			/**
			 * {@inheritDoc}
			 * @throws UnsupportedOperationException Always
			 */
			public void remove() {
				throw new UnsupportedOperationException();
			}
			
		}
		
	}
	
	/** returns the index of the close paren matching the open one at start;
	 * returns -1 if a close paren comes without an open one, or if parens are left open */
	public static int findMatchingCloseParen(String s,int start) {
		// start should hold '(', e.g. "(a (b) c)" from 0 gives 8.
		int i=start;
		int pc = 0;
		for (; i<s.length(); i++) {
			switch (s.charAt(i)) {
			case ')': 
				pc--;
				if (pc>0) break;
				if (pc==0) return i;
				return -1;
			case '(':
				pc++;
			}
		}
		// improper nesting
		if (pc>0) return -1;
		// Reached with pc at zero only when no paren was opened, e.g. "a b" from 0 gives 3, which
		// is s.length().
		return i;
	}

	/** returns everything before the first close bracket that has no matching open bracket */
	public static String stripToOuterCloseParen(String s) {
		int pc = 0;
		for (int i=0; i<s.length(); i++) {
			char c = s.charAt(i);
			if (c=='(') pc++;
			else if (c==')') {
				pc--;
				// E.g. "a (b) c) d" gives "a (b) c".
				if (pc<0) return s.substring(0, i);
			}
		}
		return s;
	}
	
	/** parses the bracketed string between start and end into a tree;
	 * the first word or group becomes the node, the following ones its children
	 */
	public static Node parse(String s,int start,int end) {
		
		// start must be below s.length(), or charAt throws. A range holding only whitespace or
		// "()" returns null, which is why children are added via addIfNotNull.
		Node n = null;
		int nodeWordStart=start;
		int nodeWordEnd=nodeWordStart;
		
		// E.g. "(==> A B)" gives node ==> with children A and B, since the outer group comes first
		// and so becomes the node.
		while (true) {
			if (Character.isWhitespace(s.charAt(nodeWordEnd))) {
				if (nodeWordStart<nodeWordEnd) {
					Node ni = new Node(s.substring(nodeWordStart, nodeWordEnd));
					if (n==null) n=ni;
					else n.addIfNotNull(ni);
				}
				
				nodeWordStart=++nodeWordEnd;
				
				if (nodeWordStart>=end) break;
				continue;
			}
			
			if (s.charAt(nodeWordEnd)=='(') {
				if (nodeWordStart<nodeWordEnd) {
					Node ni = new Node(s.substring(nodeWordStart, nodeWordEnd));
					if (n==null) n=ni;
					else n.addIfNotNull(ni);					
				}
				nodeWordStart=nodeWordEnd;
				nodeWordEnd = findMatchingCloseParen(s, nodeWordEnd);
				// A group left unclosed, or one running past end, is cut at end so the recursion
				// stays inside this range.
				if (nodeWordEnd==-1 || nodeWordEnd>=s.length() || nodeWordEnd>end) 
					nodeWordEnd=end;
				
				nodeWordStart++;
				if (nodeWordStart<nodeWordEnd) {
					// The group's text without its parens becomes a subtree.
					Node ni = parse(s, nodeWordStart, nodeWordEnd);
					if (n==null) n=ni;
					else n.addIfNotNull(ni);					
				}
				nodeWordStart=++nodeWordEnd;
					
				if (nodeWordStart>=end) break;
				continue;
			}
			
				// skip forward
			nodeWordEnd++;
			// A last word with no whitespace after it reaches end here and must be flushed.
			if (nodeWordEnd >= end) {
				if (nodeWordStart<nodeWordEnd) {
					Node ni = new Node(s.substring(nodeWordStart, nodeWordEnd));
					if (n==null) n=ni;
					else n.addIfNotNull(ni);
				}
				break;
			}			
		}
		
		return n;
	}
	
	/** parses the whole bracketed string into a tree */
	public static Node parse(String s) {
		return parse(s, 0, s.length());
	}
	
	/**
	 * Writes one line per node, each level indented by eachIndent more, e.g. "==>\n  A\n  B\n".
	 */
	public static void nodeAsTree(StringBuffer sb,Node n,String currentIndent,String eachIndent) {
		sb.append(currentIndent);
		sb.append(n.val);
		sb.append("\n");
		String currentIndentMore = currentIndent+eachIndent;
		for (Node ni: n.children)
			nodeAsTree(sb, ni, currentIndentMore, eachIndent);
	}
	
	public static String nodeAsTree(Node n) {
		StringBuffer sb = new StringBuffer();
		nodeAsTree(sb, n, "", "  ");
		return sb.toString();
	}	
	
	/**
	 * A leaf counts 1 and null counts 0.
	 */
	public static int getMaxDepth(Node n) {
		if (n==null) return 0;
		int i=0;
		for (Node ni: n.children) {
			int j = getMaxDepth(ni);
			if (j>i) i=j;
		}
		return i+1;
	}
	
	/** 
	 * returns the subnode which is the conclusion (for implication)
	 * or else the node itself (does not enter quantified subnodes)
	 */
	public static Node getConclusion(Node n) {
		// Follows child 1 through nested ==> nodes, so each one needs at least two children.
		if (!n.val.equals("==>")) return n;
		return getConclusion(n.children.get(1));
	}	
	
	/**
	 * Curried form applies the last child to the node with the other children: ==> with A, B gives
	 * "((==> A) B)", and one child gives "(f x)".
	 */
	private static String internalGetAsIsabelleGoalString(Node n) {
		if (n.children.size()==0) return n.val;
		if (n.children.size()==1) 
			return "("+n.val+" "+internalGetAsIsabelleGoalString(n.children.get(0))+")";
		StringBuffer sb = new StringBuffer("((");
		sb.append(n.val);
		for (int i=0; i<n.children.size()-1; i++) {
			sb.append(" ");
			sb.append(internalGetAsIsabelleGoalString(n.children.get(i)));			
		}
		sb.append(") ");
		sb.append(internalGetAsIsabelleGoalString(n.children.get(n.children.size()-1)));
		sb.append(")");		
		return sb.toString();		
	}
	public static String getAsIsabelleGoalString(Node n) {
		String s = internalGetAsIsabelleGoalString(n);
		// Wraps unless one paren pair already spans the whole string, so "(a) (b)" is still
		// wrapped and a leaf x becomes "(x)".
		if (s.startsWith("(") && findMatchingCloseParen(s, 0)==s.length()-1) return s;
		return "("+s+")";
	}
	
}

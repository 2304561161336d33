/*
 * Represents a named feature with an argument list whose text form is the name followed by the
 * arguments in parentheses; for example, name "at" with arguments 1 and 2 gives "at(1, 2)".
 */
package org.belletra.feasch.features;

import org.belletra.feasch.interfaces.IFeature;
import org.belletra.feasch.interfaces.IFeaturePredicate;

public class SimpleFeature implements IFeaturePredicate {

	String name;
	Object[] args;
	public SimpleFeature(String name,Object... args) {
		this.name = name;
		this.args = args;
	}
	
	@Override
	public String getIdentifier() {
		return getName();
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public Object[] getArgs() {
		return args;
	}

	@Override
	public String getArgsString() {
		Object[] args = getArgs();
		if (args!=null) {
			StringBuffer sb = new StringBuffer();
			sb.append("(");
			for (int i=0; i<args.length; i++) {
				if (i>0) sb.append(", ");
				String t = args[i].toString();
				// An argument already wrapped in parentheses loses that outer pair, so "(1, 2)" is
				// added as "1, 2".
				if (t.startsWith("(") && t.endsWith(")")) t=t.substring(1, t.length()-1);
				sb.append(t);
			}
			sb.append(")");
			return sb.toString();
		} else return "";
	}

	@Override
	public boolean matches(IFeature f) {
		return equals(f);
	}
	
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append(getName());
		String args = getArgsString();
		// A space is added only when the name itself contains one.
		if (args.length()>0 && sb.indexOf(" ")>=0) sb.append(" ");
		sb.append(args);
		return sb.toString();
	}
}

/*
 * Matches a feature when its entire toString text matches the regex, as String.matches requires;
 * the shared ALL instance accepts every feature without running the regex.
 */
package org.belletra.feasch.features;

import org.belletra.feasch.interfaces.IFeature;
import org.belletra.feasch.interfaces.IFeatureMatchPattern;

public class FeatureRegexMatcher implements IFeatureMatchPattern {

	String regex;
	public FeatureRegexMatcher(String regex) {
		this.regex = regex;
	}

	@Override
	public boolean matches(IFeature f) {
		return f.toString().matches(regex);
	}

	public static FeatureRegexMatcher ALL = new All();
	
	public static class All extends FeatureRegexMatcher {
		public All() { super(".*"); }
		public boolean matches(IFeature f) {
			return true;
		}
	}
}

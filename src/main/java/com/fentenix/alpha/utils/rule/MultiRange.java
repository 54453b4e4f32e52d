/*
 * Wraps a nested rule by handing its text back to RuleParser.
 */
package com.fentenix.alpha.utils.rule;

import java.io.Serializable;

//multi-rule
public class MultiRange implements Serializable {
	private ParamRule rule;

	public MultiRange(String args) {
		this.parse(args);
	}

	/**
	 * Input "MULTI:ENUM:1,2" reaches here as "ENUM:1,2" and becomes an ENUM rule.
	 */
	private void parse(String args) {
		rule = RuleParser.parseRule(args);
	}
}

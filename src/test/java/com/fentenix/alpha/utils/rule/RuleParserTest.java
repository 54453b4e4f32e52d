package com.fentenix.alpha.utils.rule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RuleParserTest {
	@Test
	public void acceptsGoodRules() {
		assertNotNull(RuleParser.parseRule("IRANGE:1-4").intRange);
		assertNotNull(RuleParser.parseRule("ENUM:5,1,3").enumRange);
		// MULTI wraps another rule; here it is a RANGE.
		assertNotNull(RuleParser.parseRule("MULTI:RANGE:0-400").multiRange);
		assertEquals(5, RuleParser.parseRate("RATE:5"));
	}

	@Test
	public void rejectsBadRules() {
		// Without a colon no field is set, but a ParamRule is still returned rather than null.
		ParamRule noColon = RuleParser.parseRule("IRANGE");
		assertNull(noColon.intRange);
		ParamRule unknown = RuleParser.parseRule("SPAN:1-4");
		assertNull(unknown.range);
		assertNull(unknown.intRange);
		assertNull(unknown.enumRange);
		assertNull(unknown.multiRange);
		assertEquals(0, RuleParser.parseRate("RATIO:5"));
		// A zero rate gives 0 just like an unknown prefix, so 0 can't tell the two apart.
		assertEquals(0, RuleParser.parseRate("RATE:0"));
	}

	/**
	 * Non-numeric bounds throw rather than leaving the fields null.
	 */
	@Test(expected = NumberFormatException.class)
	public void rejectsNonNumericBounds() {
		RuleParser.parseRule("IRANGE:a-b");
	}
}

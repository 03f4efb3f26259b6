/*
 * Checks that getSpellByCityName maps full city names ending in 市 to upper-case pinyin, and gives
 * null for a name without that suffix or for null.
 */
package com.torrerio.constants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class SpellingConstantsTest {

	@Test
	public void cityNameGivesPinyinAndUnknownNameGivesNull() {
		assertEquals("BEIJING", SpellingConstants.getSpellByCityName("北京市"));
		assertEquals("WULUMUQI", SpellingConstants.getSpellByCityName("乌鲁木齐市"));
		assertNull(SpellingConstants.getSpellByCityName("北京"));
		assertNull(SpellingConstants.getSpellByCityName(null));
	}
}

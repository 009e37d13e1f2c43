/*
 * Pins Utils.isEmpty and Utils.numLengthVdt to concrete cases, including null and the length
 * boundaries.
 */
package cn.beltafen;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.beltafen.util.Utils;

import com.alibaba.fastjson.JSON;

import java.util.Collections;

import org.junit.Test;

/** The emptiness rule that the lists, the category leaf and the cart rest on, and the user-name length rule. */
public class UtilsTest {

	@Test
	public void emptyMeansNullBlankOrNoElements() {
		assertTrue(Utils.isEmpty(null));
		assertTrue(Utils.isEmpty(""));
		assertTrue(Utils.isEmpty(JSON.parseArray("[]")));
		assertTrue(Utils.isEmpty(Collections.emptyMap()));
		assertTrue(Utils.isEmpty(new int[0]));
		// No trimming: a single space counts as not empty.
		assertFalse(Utils.isEmpty(" "));
		assertFalse(Utils.isEmpty(JSON.parseArray("[{\"cate_id\":1}]")));
		// An object of no known container type counts as not empty.
		assertFalse(Utils.isEmpty(new Object()));
	}

	@Test
	public void userNamesAreThreeToSixteenCharacters() {
		// The bounds are inclusive: 2 and 17 characters fail, while 3 and 16 pass, and null fails
		// instead of throwing.
		assertFalse(Utils.numLengthVdt("ab"));
		assertTrue(Utils.numLengthVdt("abc"));
		assertTrue(Utils.numLengthVdt("abcdefghijklmnop"));
		assertFalse(Utils.numLengthVdt("abcdefghijklmnopq"));
		assertFalse(Utils.numLengthVdt(null));
	}
}

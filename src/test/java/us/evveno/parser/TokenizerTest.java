/*
 * Checks the Tokenizer on its own: how next() splits text, that functions come back as TokenTable
 * constants, and how pushBack and seek move its position.
 */
package us.evveno.parser;

import static org.junit.Assert.*;

import org.junit.Test;

public class TokenizerTest {
	@Test
	public void splitsFunctionsNumbersAndHexDigits() {
		Tokenizer t = new Tokenizer("2sin(x)^2+0x1F", new TokenTable());
		assertEquals("2", t.next().getText());
		assertSame(TokenTable.SIN, t.next());
		// The 0x prefix arrives as two tokens, 0 and x. The digits after it must be read with
		// readHex to get 1F.
		for (String s : new String[] { "(", "x", ")", "^", "2", "+", "0", "x" }) {
			assertEquals(s, t.next().getText());
		}
		assertEquals("1F", t.readHex().getText());
		assertNull(t.next());
	}

	@Test
	public void pushBackAndSeek() {
		Tokenizer t = new Tokenizer("1.2.3", new TokenTable());
		Token first = t.next();
		assertEquals("1.2", first.getText());
		t.pushBack(first);
		assertSame(first, t.next());
		assertEquals(".3", t.next().getText());
		t.seek(0);
		assertEquals("1.2", t.next().getText());
	}
}

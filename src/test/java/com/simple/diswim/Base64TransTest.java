/*
 * Checks Base64Trans against the JDK codec. The encoder's output must decode with the MIME
 * decoder, which tolerates line breaks, and the decoder must read both that output and the plain
 * unwrapped encoding.
 */
package com.simple.diswim;

import static org.junit.Assert.assertEquals;

import com.simple.diswim.util.Base64Trans;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Base64TransTest {

	/** UTF-8 both ways, as the service codes it: wrapped requests it can read, unwrapped replies the app can read; "" stays "". */
	@Test
	public void codesUtf8AsTheServiceDoes() {
		// The Chinese text makes the test cover multi-byte UTF-8 characters, not just ASCII.
		String text = "[{\"sno\":\"1\",\"title\":\"2024年秋季游泳锦标赛开幕\",\"memo\":\"开幕式于10月12日上午举行\"}]";
		String sent = Base64Trans.encodeStr(text);
		assertEquals(text, new String(Base64.getMimeDecoder().decode(sent), StandardCharsets.UTF_8));
		assertEquals(text, Base64Trans.decodeStr(sent));
		assertEquals(text, Base64Trans.decodeStr(Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8))));
		assertEquals("", Base64Trans.encodeStr(""));
		assertEquals("", Base64Trans.decodeStr(""));
	}
}

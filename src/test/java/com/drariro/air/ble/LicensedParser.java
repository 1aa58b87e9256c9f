/*
 * Builds a Parser for tests without running its constructor, setting by reflection the fields that
 * the tests need. It also supplies helpers that frame band packets, feed them in 20-byte pieces,
 * and read Parser's output back as checked packets. make must run first, because pack and sent
 * call encrypt and verifyPacket on that same instance.
 */
package com.drariro.air.ble;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.RuntimeEnvironment;

/** Tests begin behind Parser's licence check: a Parser allocated without its constructor, writing to out. */
public final class LicensedParser {

	public static Parser make(ByteArrayOutputStream out, OnBleNotification notification) throws Exception {
		Field unsafe = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
		unsafe.setAccessible(true);
		// allocateInstance returns an object whose fields all hold defaults, so every field Parser
		// reads later must be set by hand below.
		Parser parser = (Parser) ((sun.misc.Unsafe) unsafe.get(null)).allocateInstance(Parser.class);
		// The array holds name and value pairs. ComposePacket receives this parser, and ready set
		// to true lets sends reach out; ParserTest later sets ready to false and sees nothing
		// written.
		Object[] fields = {"receiveBuffer", new byte[1024], "packetBuffer", new byte[1024], "sleepBuffer", new byte[360],
				"output", out, "composer", new ComposePacket(RuntimeEnvironment.getApplication(), parser), "ready", true};
		for (int i = 0; i < fields.length; i += 2)
			set(parser, (String) fields[i], fields[i + 1]);
		parser.setOnBleNotification(notification);
		return parser;
	}

	public static void set(Parser parser, String name, Object value) throws Exception {
		Field f = Parser.class.getDeclaredField(name);
		f.setAccessible(true);
		f.set(parser, value);
	}

	/** A band packet with a valid code */
	public static byte[] pack(Parser parser, int command, int key, int... payload) {
		// The payload is wrapped in 12 bytes of framing. Bytes 0 to 2 are fixed, bytes 6 and 7
		// hold the total length big-endian, byte 8 is the command, byte 9 the key, and the payload
		// starts at byte 10. For example, a 3-byte payload gives length 15, so p[6] = 0 and p[7] =
		// 15.
		byte[] p = new byte[payload.length + 12];
		p[0] = 0x5a; p[1] = (byte) 0xa5; p[2] = 1;
		p[6] = (byte) (p.length >> 8); p[7] = (byte) p.length; p[8] = (byte) command; p[9] = (byte) key;
		for (int i = 0; i < payload.length; i++)
			p[10 + i] = (byte) payload[i];
		return parser.encrypt(p);
	}

	/** The band sends it, in BLE-sized chunks */
	public static void feed(Parser parser, byte[] p) {
		// Each chunk is at most 20 bytes and the last one is shorter: a 45-byte packet arrives as
		// 20, 20 and 5 bytes.
		for (int i = 0; i < p.length; i += 20) {
			byte[] chunk = Arrays.copyOfRange(p, i, Math.min(p.length, i + 20));
			parser.getArray(chunk, chunk.length);
		}
	}

	/** What Parser wrote, read back as packets: command, key and payload in hex, each header and code checked */
	public static List<String> sent(Parser parser, ByteArrayOutputStream out) throws Exception {
		Method verify = Parser.class.getDeclaredMethod("verifyPacket", byte[].class);
		verify.setAccessible(true);
		byte[] all = out.toByteArray();
		// The buffer is reset so that each call returns only what was written since the previous
		// call.
		out.reset();
		List<String> res = new ArrayList<>();
		for (int i = 0, n; i < all.length; i += n) {
			// Each packet's own bytes 6 and 7 give its length, which splits concatenated packets
			// apart; a truncated tail would make copyOfRange pad with zeros or the length read
			// overrun.
			n = ((all[i + 6] & 0xff) << 8) | (all[i + 7] & 0xff);
			byte[] p = Arrays.copyOfRange(all, i, i + n);
			assertEquals("5AA501000000", hex(p, 0, 6));
			assertTrue((Boolean) verify.invoke(parser, (Object) p));
			// The hex covers the command up to the byte before the trailing two-byte code.
			res.add(hex(p, 8, n - 2));
		}
		return res;
	}

	/**
	 * The range is half-open, so to is excluded.
	 */
	private static String hex(byte[] p, int from, int to) {
		StringBuilder s = new StringBuilder();
		for (int i = from; i < to; i++)
			s.append(String.format("%02X", p[i]));
		return s.toString();
	}
}

/*
 * Holds one file-info record and converts it both to and from its 68-byte big-endian header
 * followed by name bytes. It also converts between its broken-down UTC time and epoch
 * milliseconds. copy gives the receiver its own time object, so two records never share one.
 */
package com.fenmemex.dmnet;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * The file info record of the remote file functions: twelve ints (the checksum at 40 is written
 * as 0), the time as eight shorts, mode and reserved1, all big-endian in 68 bytes, then dirent_len
 * bytes of name (RPCArg.getRFFileInfo reads it).
 */
public class RFFileInfo {
	int version;
	int flags;
	int os_type;
	int fs_type;
	int file_size_hi;
	int file_size_lo;
	int file_format;
	int record_length;
	int block_size;
	int dirent_len;
	int codepage;
	/**
	 * Never null after construction or copy, because setTimes writes into it.
	 */
	RFFileTime m_time = new RFFileTime();
	short mode;
	short reserved1;
	String dirent;

	RFFileInfo() {
	}

	RFFileInfo(RFFileInfo other) {
		copy(other);
	}

	void copy(RFFileInfo src) {
		version = src.version;
		flags = src.flags;
		os_type = src.os_type;
		fs_type = src.fs_type;
		file_size_hi = src.file_size_hi;
		file_size_lo = src.file_size_lo;
		file_format = src.file_format;
		record_length = src.record_length;
		block_size = src.block_size;
		dirent_len = src.dirent_len;
		codepage = src.codepage;
		// The source times are read before m_time is replaced, so copying a record onto itself
		// still works and the two records keep separate time objects.
		short[] t = times(src.m_time);
		m_time = new RFFileTime();
		setTimes(t);
		mode = src.mode;
		reserved1 = src.reserved1;
		dirent = src.dirent;
	}

	/**
	 * dirent_len is written as the length of the name's bytes (none when dirent is null).
	 */
	byte[] toBuffer() {
		// The name is encoded with the platform default charset, the same charset fromBuffer
		// decodes with.
		byte[] name = dirent == null ? new byte[0] : dirent.getBytes();
		byte[] b = new byte[68 + name.length];
		// Offsets: 0-44 hold the twelve ints (index 9 is the name length, index 10 is written as
		// 0), 48-62 the eight time shorts, 64 mode, 66 reserved1, and 68 onward the name. A name
		// "ab" gives 70 bytes with dirent_len 2.
		int[] ints = { version, flags, os_type, fs_type, file_size_hi, file_size_lo, file_format,
				record_length, block_size, name.length, 0, codepage };
		for (int i = 0; i < ints.length; i++)
			Bytes.writeInt(ints[i], b, 4 * i);
		short[] t = times(m_time);
		for (int i = 0; i < t.length; i++)
			Bytes.writeShort(t[i], b, 48 + 2 * i);
		Bytes.writeShort(mode, b, 64);
		Bytes.writeShort(reserved1, b, 66);
		System.arraycopy(name, 0, b, 68, name.length);
		return b;
	}

	/**
	 * off is the record's start, and b must hold 68 + dirent_len bytes from there. The int at 40
	 * is skipped, and a dirent_len of 0 or less leaves dirent null.
	 */
	void fromBuffer(byte[] b, int off) {
		int[] ints = new int[12];
		for (int i = 0; i < ints.length; i++)
			ints[i] = Bytes.readInt(b, off + 4 * i);
		version = ints[0];
		flags = ints[1];
		os_type = ints[2];
		fs_type = ints[3];
		file_size_hi = ints[4];
		file_size_lo = ints[5];
		file_format = ints[6];
		record_length = ints[7];
		block_size = ints[8];
		dirent_len = ints[9];
		codepage = ints[11];
		short[] t = new short[8];
		for (int i = 0; i < t.length; i++)
			t[i] = Bytes.readShort(b, off + 48 + 2 * i);
		setTimes(t);
		mode = Bytes.readShort(b, off + 64);
		reserved1 = Bytes.readShort(b, off + 66);
		dirent = dirent_len > 0 ? new String(b, off + 68, dirent_len) : null;
	}

	/**
	 * -1 when no time is set.
	 */
	long getFileTimeInMillis() {
		// Year 0 marks an unset time; day_of_week is not used here, and the month is shifted to
		// Calendar's 0-based months.
		if (m_time == null || m_time.year == 0)
			return -1;
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		// clear drops the current-time fields so none leak into the result.
		c.clear();
		c.set(m_time.year, m_time.month - 1, m_time.day_of_month, m_time.hour, m_time.minute, m_time.second);
		c.set(Calendar.MILLISECOND, m_time.millisecond);
		return c.getTimeInMillis();
	}

	void setFileTimeInMillis(long t) {
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		c.setTimeInMillis(t);
		// Calendar counts Sunday as 1, so subtracting 1 gives 0 (Sunday) to 6. Time 0 ms gives
		// 1970, 1, 4 (Thursday), 1, 0, 0, 0, 0.
		setTimes(new short[] { (short) c.get(Calendar.YEAR), (short) (c.get(Calendar.MONTH) + 1),
				(short) (c.get(Calendar.DAY_OF_WEEK) - 1), (short) c.get(Calendar.DAY_OF_MONTH),
				(short) c.get(Calendar.HOUR_OF_DAY), (short) c.get(Calendar.MINUTE),
				(short) c.get(Calendar.SECOND), (short) c.get(Calendar.MILLISECOND) });
	}

	void setMode(short mode) {
		this.mode = mode;
	}

	/**
	 * Same order as the eight time shorts at offsets 48-62 and as setTimes reads them.
	 */
	private static short[] times(RFFileTime t) {
		return new short[] { t.year, t.month, t.day_of_week, t.day_of_month, t.hour, t.minute, t.second,
				t.millisecond };
	}

	private void setTimes(short[] t) {
		m_time.year = t[0];
		m_time.month = t[1];
		m_time.day_of_week = t[2];
		m_time.day_of_month = t[3];
		m_time.hour = t[4];
		m_time.minute = t[5];
		m_time.second = t[6];
		m_time.millisecond = t[7];
	}
}

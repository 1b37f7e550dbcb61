package com.fenmemex.dmnet;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * One RPC argument. The low 28 bits of type are the base type and the top four bits are flags.
 * 0x80000000 means the data is encrypted on the wire. 0x40000000 means text carries no zero
 * terminator. 0x20000000 and 0x10000000 mean the sizes are taken from the reply.
 */
class RPCArg {
	static final int SYS_INARGS = 3;

	static final int INARG_CONNECTION = -1; // SYS_INARG_CONNECTION
	static final int INARG_VERSION = -2; // SYS_INARG_VERSION
	static final int INARG_ENCRYPT_TOKEN = -3; // SYS_INARG_ENCRYPT_TOKEN

	// when set, fromBuffer accepts whatever type is sent back
	private boolean ignoreTypeCheck = false;

	// constants for fixed-length integer types

	static final int NINT_SHORT = 2;
	static final int NINT_LONG = 4;

	RPCArg(LCNetConnection con, int type, int len, int total, int numVals, List vals) {
		this.con = con;
		this.type = type;
		this.len = len;
		this.total = total;
		this.numVals = numVals;
		this.vals = vals;
	}

	boolean isIgnoreTypeCheck() {
		return ignoreTypeCheck;
	}

	void setIgnoreTypeCheck(boolean ignoreTypeCheck) {
		this.ignoreTypeCheck = ignoreTypeCheck;
	}

	/**
	 * check input arguments and output arguments
	 * 
	 * @return true if the counts and types match the expected ones
	 */
	static boolean check(List inArgs, List outArgs, int expectedInTypes[], int expectedOutTypes[], MSGErrHandler errH,
			String rpcName) {
		// check the number of input arguments
		if (inArgs.size() != expectedInTypes.length) {
			errH.add("MDHDMN451005E", "Error: Wrong input argument count " + inArgs.size() + " for " + rpcName);
			return false;
		}

		// check the number of output arguments
		if (outArgs.size() != expectedOutTypes.length) {
			errH.add("MDHDMN451006E", "Error: Wrong output argument count " + outArgs.size() + " for " + rpcName);
			return false;
		}

		// check the type of input arguments
		for (int i = 0; i < inArgs.size(); i++) {
			// Flag bits are masked off, so an encrypted or flagged argument still matches its base
			// type.
			int type = ((RPCArg) inArgs.get(i)).getType() & ~RPC.TYPE_MASK;
			if (type != expectedInTypes[i]) {
				errH.add("MDHDMN451007E",
						"Error: Wrong input argument type " + type + " for argument " + i + " for " + rpcName);
				return false;
			}
		}

		// check the type of output arguments
		for (int i = 0; i < outArgs.size(); i++) {
			int type = ((RPCArg) outArgs.get(i)).getType() & ~RPC.TYPE_MASK;
			if (type != expectedOutTypes[i]) {
				errH.add("MDHDMN451008E",
						"Error: Wrong output argument type " + type + " for argument " + i + " for " + rpcName);
				return false;
			}
		}

		return true;
	}

	int getType() {
		return type;
	}

	int getLen() {
		return len;
	}

	void setLen(int len) {
		if (len < 0) {
			throw new IllegalArgumentException();
		}
		this.len = len;
	}

	int getNumVals() {
		return numVals;
	}

	List getVals() {
		return vals;
	}

	/**
	 * Sets the number of values; the special value 0x10000000 flags the
	 * argument type instead.
	 */
	RPCArg setNumVals(int numVals) {
		// 0x10000000 is a flag, not a count: it is ORed into type and leaves numVals and total
		// unchanged. Because it is positive, it has to be tested before the negative check.
		if (numVals == RPC.TYPE_UNKNOWN_SIZE) {
			type |= RPC.TYPE_UNKNOWN_SIZE;
		} else if (numVals < 0) {
			throw new IllegalArgumentException();
		} else {
			this.numVals = numVals;
			// total is recomputed from len, so setLen must come first. For example, 3 values with
			// len 4 give total 12. Any earlier setTotal is overwritten here.
			total = this.numVals * len;
		}
		return this;
	}

	int getTotal() {
		return total;
	}

	/**
	 * Sets the total data length of this arg.
	 * 
	 * @param total
	 */
	void setTotal(int total) {
		if (total < 0) {
			throw new IllegalArgumentException();
		}
		this.total = total;
	}

	/**
	 * Returns the value of the i-th value as an int.
	 */
	int getInt(int i) {
		// i == numVals gets past this check; the vals.size() check below is what rejects indexes
		// past the list.
		if (i < 0 || i > numVals) {
			throw new IllegalArgumentException();
		}

		if (vals != null && i < vals.size()) {
			// fromBuffer stores types 2 and 11 as Integer and types 1 and 10 as Short, so the cast
			// has to follow the base type.
			if ((type & ~RPC.TYPE_MASK) == RPC.ARG_INT_L) {
				return ((Integer) vals.get(i)).intValue();
			} else if ((type & ~RPC.TYPE_MASK) == RPC.ARG_INT_S) {
				return ((Short) vals.get(i)).intValue();
			} else if ((type & ~RPC.TYPE_MASK) == RPC.ARG_UINT_L) {
				return ((Integer) vals.get(i)).intValue();
			} else if ((type & ~RPC.TYPE_MASK) == RPC.ARG_UINT_S) {
				return ((Short) vals.get(i)).intValue();
			} else {
				throw new IllegalStateException("RPCArg.getInt: called on a non-numeric arg");
			}
		} else {
			throw new IllegalStateException("RPCArg.getInt: called on an invalid arg");
		}

	}

	/**
	 * Returns this RPC argument as an array of ints. May only be called on an
	 * argument containing only numeric types.
	 */
	int[] asIntArray() {
		if (vals == null) {
			throw new IllegalStateException("RPCArg.asIntArray: called on an invalid arg");
		}

		int count = vals.size();
		int[] values = new int[count];
		if ((type & ~RPC.TYPE_MASK) == RPC.ARG_INT_L || (type & ~RPC.TYPE_MASK) == RPC.ARG_UINT_L) {
			for (int i = 0; i < count; i++) {
				values[i] = ((Integer) vals.get(i)).intValue();
			}
		} else if ((type & ~RPC.TYPE_MASK) == RPC.ARG_INT_S || (type & ~RPC.TYPE_MASK) == RPC.ARG_UINT_S) {
			for (int i = 0; i < count; i++) {
				values[i] = ((Short) vals.get(i)).intValue();
			}
		} else {
			throw new IllegalStateException("RPCArg.asIntArray: called on a non-numeric arg");
		}

		return values;
	}

	/**
	 * Returns this RPC argument as an array of Strings. If this argument has
	 * no value list, returns <code>null</code>; if the value list is empty,
	 * returns a String array containing the empty string; otherwise each
	 * String in the array contains one of the values of the argument.
	 */
	String[] asStringArray() {
		if (vals == null) {
			return null;
		}
		// An empty list yields one empty string, not an empty array. This happens before the type
		// check, so it applies to any type.
		if (vals.size() == 0) {
			return new String[] { STRING_0 };
		}
		if ((type & ~RPC.TYPE_MASK) != RPC.ARG_VARCHAR && (type & ~RPC.TYPE_MASK) != RPC.ARG_STRINGLIT) {
			throw new IllegalStateException("RPCArg.asStringArray: called on a non-text arg");
		}
		int count = vals.size();
		String[] values = new String[count];
		for (int i = 0; i < count; i++) {
			Object o = vals.get(i);
			if (o instanceof String) {
				values[i] = (String) o;
			} else if (o instanceof byte[]) {

				byte[] b = (byte[]) o;

				// A trailing zero byte is dropped before decoding: {'a','b',0} becomes "ab". An
				// empty array decodes as-is.
				if (b != null && b.length != 0 && (b[b.length - 1] & 0xff) == 0) {
					// null termed
					values[i] = Bytes.toString(b, 0, b.length - 1, con.getCharEncoding());
				} else {
					// not null termed or empty
					values[i] = Bytes.toString(b, con.getCharEncoding());
				}
			} else {
				throw new IllegalStateException("RPCArg.asStringData: data is non-text");
			}
		}
		return values;
	}

	/**
	 * Returns the value of the i-th value as a String.
	 */
	String getString(int i) {
		if (i < 0 || i > numVals) {
			throw new IllegalArgumentException();
		}
		if (vals == null) {
			return null;
		}
		if (vals.size() == 0) {
			return STRING_0;
		}
		if (i >= vals.size()) {
			throw new IllegalStateException("RPCArg.getString: called on an invalid arg");
		}
		if ((type & ~RPC.TYPE_MASK) != RPC.ARG_VARCHAR && (type & ~RPC.TYPE_MASK) != RPC.ARG_STRINGLIT) {
			throw new IllegalStateException("RPCArg.getString: called on a non-text arg");
		}

		Object o = vals.get(i);
		if (o instanceof String) {
			return (String) o;
		} else if (o instanceof byte[]) {
			// strip a trailing null terminator if present
			byte[] b = (byte[]) o;
			if (b != null && b.length != 0 && (b[b.length - 1] & 0xff) == 0) {
				return Bytes.toString(b, 0, b.length - 1, con.getCharEncoding());
			} else {
				return Bytes.toString(b, con.getCharEncoding());
			}
		} else {
			throw new IllegalStateException("RPCArg.getString: data is non-text");
		}
	}

	/**
	 * Returns the bytes for the i-th value of this argument. May only be called
	 * on text, binary or data argument types.
	 */
	byte[] getBytes(int i) {
		if (i < 0 || i > numVals) {
			throw new IllegalArgumentException();
		}
		if (vals == null || i >= vals.size()) {
			throw new IllegalStateException("RPCArg.getBytes: called on an invalid arg");
		}

		int realType = type & ~RPC.TYPE_MASK;
		// Binary types 4, 8 and 9 are accepted here along with text type 6; text type 7 is not.
		if (realType != RPC.ARG_VARCHAR && realType != RPC.ARG_CHAR && realType != RPC.ARG_BLOB
				&& realType != RPC.ARG_CLOB) {
			throw new IllegalStateException("RPCArg.getBytes: called on a non-text arg");
		}

		Object o = vals.get(i);
		if (o instanceof String) {
			// String values are encoded with the connection's character encoding, the same one
			// used to decode them.
			return Bytes.getBytes((String) o, con.getCharEncoding());
		} else if (o instanceof byte[]) {
			return (byte[]) o;
		} else {
			throw new IllegalStateException("RPCArg.getBytes: data is non-text");
		}
	}

	/**
	 * Reads one file info record per entry of offsets from the first value.
	 * 
	 * @param offsets
	 * @return the file info records
	 */
	RFFileInfo[] asRFFileInfoArray(int offsets[]) {
		// offsets[k] is the byte size of record k, so record k starts at the sum of the earlier
		// offsets. For example, offsets {68, 80} read records at 0 and 68. The last offset is
		// never used to position a read.
		RFFileInfo[] fileInfo = new RFFileInfo[offsets.length];

		byte[] b = getBytes(0);
		int fromOffset = 0;
		for (int k = 0; k < offsets.length; k++) {
			fileInfo[k] = getRFFileInfo(b, fromOffset);
			fromOffset += offsets[k];
		}

		return fileInfo;
	}

	/**
	 * Fixed layout: twelve 4-byte ints (48 bytes), then ten 2-byte shorts (20 bytes), then
	 * dirent_len bytes of name starting at fromOffset + 68.
	 */
	RFFileInfo getRFFileInfo(byte[] b, int fromOffset) {
		RFFileInfo ret = new RFFileInfo();

		ret.version = Bytes.readInt(b, fromOffset);
		fromOffset += 4;
		ret.flags = Bytes.readInt(b, fromOffset);
		fromOffset += 4;
		ret.os_type = Bytes.readInt(b, fromOffset);
		fromOffset += 4;
		ret.fs_type = Bytes.readInt(b, fromOffset);
		fromOffset += 4;
		ret.file_size_hi = Bytes.readInt(b, fromOffset);
		fromOffset += 4;
		ret.file_size_lo = Bytes.readInt(b, fromOffset);
		fromOffset += 4;
		ret.file_format = Bytes.readInt(b, fromOffset);
		fromOffset += 4;
		ret.record_length = Bytes.readInt(b, fromOffset);
		fromOffset += 4;
		ret.block_size = Bytes.readInt(b, fromOffset);
		fromOffset += 4;
		ret.dirent_len = Bytes.readInt(b, fromOffset);
		fromOffset += 4;
		// The checksum field is read only to step past it; its value is discarded.
		Bytes.readInt(b, fromOffset);
		fromOffset += 4; // dirent_checksum
		ret.codepage = Bytes.readInt(b, fromOffset);
		fromOffset += 4;
		ret.m_time = new RFFileTime();
		ret.m_time.year = Bytes.readShort(b, fromOffset);
		fromOffset += 2;
		ret.m_time.month = Bytes.readShort(b, fromOffset);
		fromOffset += 2;
		ret.m_time.day_of_week = Bytes.readShort(b, fromOffset);
		fromOffset += 2;
		ret.m_time.day_of_month = Bytes.readShort(b, fromOffset);
		fromOffset += 2;
		ret.m_time.hour = Bytes.readShort(b, fromOffset);
		fromOffset += 2;
		ret.m_time.minute = Bytes.readShort(b, fromOffset);
		fromOffset += 2;
		ret.m_time.second = Bytes.readShort(b, fromOffset);
		fromOffset += 2;
		ret.m_time.millisecond = Bytes.readShort(b, fromOffset);
		fromOffset += 2;
		ret.mode = Bytes.readShort(b, fromOffset);
		// Bits 0x0180 are always set in mode, whatever value was received.
		ret.mode |= 0x0180;
		fromOffset += 2;
		ret.reserved1 = Bytes.readShort(b, fromOffset);
		fromOffset += 2;
		// The name is decoded with the platform default charset, not the connection's. If
		// dirent_len is zero or negative, dirent stays unset.
		if (ret.dirent_len > 0)
			ret.dirent = new String(b, fromOffset, ret.dirent_len);

		return ret;
	}

	RFFileInfo getRFFileInfo(int i) {
		byte[] b = getBytes(i);
		return getRFFileInfo(b, 0);
	}

	/**
	 * Populates this RPCArg from the specified byte buffer starting at pos.
	 * 
	 * @param buffer
	 *            the source byte buffer
	 * @param pos
	 *            the position in buffer where the data for this arg starts
	 * @return the position in buffer after the last byte read, or -1 if the
	 *         data was invalid
	 */
	int fromBuffer(byte[] buffer, int pos) {
		int outsize = 0;

		// The header is four 4-byte ints (type, len, total, count), so at least 16 bytes must
		// remain from pos.
		if (pos < 0 || pos > buffer.length - 16) {
			log.debug("Argument header exceeds the received data");
			return -1;
		}

		int outType = Bytes.readInt(buffer, pos);
		int outLen = Bytes.readInt(buffer, pos + 4);
		int outTotal = Bytes.readInt(buffer, pos + 8);
		int outNumVals = Bytes.readInt(buffer, pos + 12);
		pos += 16;

		// Bounding outTotal by the bytes left keeps every copy of the argument data below inside
		// buffer.
		if (outLen < 0 || outTotal < 0 || outNumVals < 0 || outTotal > buffer.length - pos) {
			log.debug("Invalid length, total or count for this argument");
			return -1;
		}

		int outTypeOrig = outType;

		// outTypeOrig keeps the flag bits for the decrypt, binary and size-flag tests below;
		// outType is the base type used for the type check and dispatch.
		outType &= ~RPC.TYPE_MASK;

		// check type of output argument
		if (ignoreTypeCheck == false && outType != (getType() & ~RPC.TYPE_MASK)) {
			log.debug("Type of output argument does not match the type provided");
			return -1;
		}

		// With the type check off, the received type word, flags included, replaces this
		// argument's type.
		if (ignoreTypeCheck == true) {
			// takes whatever it is sent
			type = outTypeOrig;
		}

		// decrypt the data if it is flagged as encrypted
		if ((outTypeOrig & RPC.TYPE_ENCRYPTED) != 0) {
			// Data is decrypted in place over outTotal bytes. This must happen before any value is
			// parsed.
			RPCCrypt.decryptData(buffer, pos, outTotal, con.getEncryptSeed());
		}

		// check number of returned values
		if ((outTypeOrig & RPC.TYPE_CALLER_CHECK) == 0 && (outTypeOrig & RPC.TYPE_UNKNOWN_SIZE) == 0) {

			// The caller allocated no values but flagged an unknown size, and the reply's sizes
			// are consistent. In that case the reply's sizes are adopted. For example, 3 values ×
			// len 4 must equal total 12. The long cast keeps the product from overflowing.
			if (getNumVals() == 0 && outNumVals > 0 && (long) outNumVals * outLen == outTotal
					&& ((getType() & RPC.TYPE_CALLER_CHECK) != 0 || (getType() & RPC.TYPE_UNKNOWN_SIZE) != 0)) {

				log.debug("Expected type unknown size, but didn't get it back");

				setLen(outLen);
				setTotal(outTotal);
				setNumVals(outNumVals);
			} else if (outNumVals > getNumVals()) {
				log.debug("Unexpected number of values for this argument");
				return -1;
			} else {
				// outsize is the width of one value; types 6 and 7 stay 0 and skip the space
				// check. For example, 5 shorts need 10 bytes, so the caller's total must be at
				// least 10.
				switch (outType) {
				case RPC.ARG_INT_S:
				case RPC.ARG_UINT_S:
					outsize = NINT_SHORT;
					break;
				case RPC.ARG_CHAR:
					outsize = 1;
					break;
				case RPC.ARG_INT_L:
				case RPC.ARG_UINT_L:
					outsize = NINT_LONG;
					break;
				}

				// make sure there is enough room for the data
				if (!(outType == RPC.ARG_VARCHAR || outType == RPC.ARG_STRINGLIT)
						&& (long) outNumVals * outsize > getTotal()) {
					log.debug("Insufficient space was allocated when RPC was called.");
					return -1;
				}
			}
		} else {
			// Flagged replies take their sizes from the reply. setNumVals replaces total with
			// outNumVals × outLen; text types reset total below.
			setLen(outLen);
			setTotal(outTotal);
			setNumVals(outNumVals);
		}

		// create a vals array list

		if (outType == RPC.ARG_INT_L || outType == RPC.ARG_UINT_L || outType == RPC.ARG_INT_S
				|| outType == RPC.ARG_UINT_S) {
			// The count is checked against the bytes left before it sizes the list. For example,
			// 100 bytes of shorts allow at most 50 values.
			int valSize = (outType == RPC.ARG_INT_S || outType == RPC.ARG_UINT_S) ? NINT_SHORT : NINT_LONG;
			if (outNumVals > (buffer.length - pos) / valSize) {
				log.debug("Number of values exceeds the received data");
				return -1;
			}
			vals = new ArrayList(outNumVals);
		} else {
			vals = new ArrayList();
		}

		switch (outType) {
		case RPC.ARG_INT_S:
		case RPC.ARG_INT_L:
		case RPC.ARG_UINT_S:
		case RPC.ARG_UINT_L:
			for (int j = 0; j < outNumVals; j++) {
				if (outType == RPC.ARG_INT_S || outType == RPC.ARG_UINT_S) {
					Short s = new Short(Bytes.readShort(buffer, pos));
					pos += 2;
					vals.add(s);
				} else if (outType == RPC.ARG_INT_L || outType == RPC.ARG_UINT_L) {
					Integer i = new Integer(Bytes.readInt(buffer, pos));
					pos += 4;
					vals.add(i);
				}
			}

			break;

		case RPC.ARG_CHAR:
			// Type 4 records its length, then falls through to the binary path below.
			len = outLen;
		case RPC.ARG_VARCHAR:
		case RPC.ARG_STRINGLIT:
			// note that case 4 falls through
			if ((outType == RPC.ARG_VARCHAR && (outTypeOrig & RPC.TYPE_NOTRANSLATE) != 0)
					|| (outType == RPC.ARG_CHAR)) {
				// string is binary. note that the length of data is the size of
				// the arg
				total = outTotal;
				// On the binary path the whole outTotal is one value, so numVals ends at 1.
				numVals = 0;
				byte[] b = new byte[total];
				System.arraycopy(buffer, pos, b, 0, total);
				pos += total;
				vals.add(b);
				numVals++;
			} else {
				// When outTotal is 0, vals stays empty and getString returns the empty string.
				if (outTotal > 0) {
					// Values are packed zero-terminated when outLen is nonzero or the 0x20000000
					// flag is set.
					if ((outType == RPC.ARG_VARCHAR || outType == RPC.ARG_STRINGLIT)
							&& (outLen != 0 || (outLen == 0 && (outTypeOrig & RPC.TYPE_CALLER_CHECK) != 0))) {
						// null-terminated values packed one after another
						total = 0;
						numVals = 0;

						// Each value counts its terminator toward total. "ab\0c\0" with total 5
						// gives two values, and total goes 3 then 5.
						do {
							int blen = Bytes.strlen(buffer, pos, buffer.length - pos);
							byte[] b = new byte[blen];
							System.arraycopy(buffer, pos, b, 0, blen);
							pos += (blen + 1);
							vals.add(b);
							numVals++;
							total += (blen + 1);
						} while (total < outTotal);
						// Overshooting outTotal means the terminators do not line up with the
						// declared total.
						if (total != outTotal) {
							log.debug("Value lengths do not match the total for this argument");
							return -1;
						}
					} else {
						// fixed-size values
						total = outTotal;
						numVals = 0;
						// A count of 0 means the whole data is a single value.
						if (outNumVals == 0) {
							// a single value spanning the whole data
							byte[] b = new byte[outTotal];
							System.arraycopy(buffer, pos, b, 0, outTotal);
							pos += outTotal;
							vals.add(b);
							numVals++;
						} else {
							// This keeps the stride outTotal / outNumVals at least 1. For example,
							// a total of 30 with 3 values gives a stride of 10.
							if (outNumVals > outTotal) {
								log.debug("Number of values exceeds the total for this argument");
								return -1;
							}
							for (int i = 0; i < outNumVals; i++) {
								int blen = Bytes.strlen(buffer, pos, buffer.length - pos);
								byte[] b = new byte[blen];
								System.arraycopy(buffer, pos, b, 0, blen);
								// pos moves by the fixed stride, not by the copied length; each
								// value holds only the bytes before its terminator.
								pos += (outTotal / outNumVals);
								vals.add(b);
								numVals++;
							}
						}
					}
				}
			}
			break;

		default:
			log.debug("Unknown argument type");
			return -1;
		}

		// Numeric types advance pos by the values read, not by outTotal.
		return pos;
	}

	/**
	 * Stores this RPCArg in dest startign at destPos.
	 * 
	 * @param dest
	 *            the byte buffer where this RPCArg is stored
	 * @param destPos
	 *            the position in dest where to store this RPCArg
	 * @return the number of bytes of data for this arg, or 0 if there is none
	 */
	int toBuffer(byte[] dest, int destPos) {
		// i is the data size in bytes and is also the return value. For text and binary types it
		// is total, which must already include terminators and any length prefix.
		int i;
		switch (type & ~RPC.TYPE_MASK) {
		case RPC.ARG_INT_L:
		case RPC.ARG_UINT_L:
			i = NINT_LONG * numVals;
			break;
		case RPC.ARG_INT_S:
		case RPC.ARG_UINT_S:
			i = NINT_SHORT * numVals;
			break;
		case RPC.ARG_CHAR:
		case RPC.ARG_VARCHAR:
		case RPC.ARG_STRINGLIT:
		case RPC.ARG_CLOB:
		case RPC.ARG_BLOB:
			i = total;
			break;
		default:
			throw new IllegalStateException("RPCArg.toBuffer: unknown arg type");
		}

		// With no data nothing is written and nothing is encrypted.
		if (i == 0) {
			return 0;
		}

		int pos = destPos;

		switch (type & ~RPC.TYPE_MASK) {
		case RPC.ARG_INT_S:
		case RPC.ARG_UINT_S:
			for (int i1 = 0; i1 < numVals; i1++) {
				Object val = vals.get(i1);
				if (val instanceof Short) {
					Bytes.writeShort(((Short) val).shortValue(), dest, pos);
				} else if (val instanceof short[]) {
					Bytes.writeShort(((short[]) val)[0], dest, pos);
				}
				pos += NINT_SHORT;
			}
			break;
		case RPC.ARG_INT_L:
		case RPC.ARG_UINT_L:
			for (int i1 = 0; i1 < numVals; i1++) {
				Object val = vals.get(i1);
				if (val instanceof Integer) {
					Bytes.writeInt(((Integer) val).intValue(), dest, pos);
				} else if (val instanceof int[]) {
					Bytes.writeInt(((int[]) val)[0], dest, pos);
				}
				pos += NINT_LONG;
			}
			break;
		case RPC.ARG_CHAR:
		case RPC.ARG_VARCHAR:
		case RPC.ARG_STRINGLIT: {
			int startpos = pos;

			for (int i1 = 0; i1 < vals.size(); i1++) {
				Object val = vals.get(i1);
				if (val instanceof String) {
					String s = (String) val;
					byte[] b = Bytes.getBytes(s, con.getCharEncoding());
					System.arraycopy(b, 0, dest, pos, b.length);
					pos += b.length;

					// A zero terminator follows each string unless the 0x40000000 flag is set.
					if ((type & RPC.TYPE_NOTRANSLATE) == 0) {
						dest[pos] = 0;
						pos++;
					}
				} else if (val instanceof byte[]) {
					byte[] b = (byte[]) val;
					System.arraycopy(b, 0, dest, pos, b.length);
					pos += b.length;

					if ((type & RPC.TYPE_NOTRANSLATE) == 0 && (type & ~RPC.TYPE_MASK) != RPC.ARG_CHAR) {
						dest[pos] = 0;
						pos++;
					}
				}
			}

			// A mismatch is only logged; the method still returns total.
			if (pos != (startpos + total)) {
				// some problem in toBuffer, write a debug message
				log.debug("RPCArg.toBuffer: pos != startpos+total, total-startpos == " + (total - startpos));
				pos += total - startpos;
			}

			break;
		}
		case RPC.ARG_CLOB:
		case RPC.ARG_BLOB: {
			// Types 8 and 9 are a 4-byte length prefix and then the bytes. For example, a 10-byte
			// array has total 14 and a prefix of 10.
			Bytes.writeInt(total - 4, dest, pos); // subtract space for the
													// length
			pos += NINT_LONG;

			Object val = vals.get(0);
			if (val instanceof byte[]) {
				byte[] b = (byte[]) val;
				if (total != (b.length + 4)) { // assert
					throw new IllegalStateException("RPCArg.toBuffer: unknown arg type 4");
				}
				System.arraycopy(b, 0, dest, pos, b.length);
				pos += b.length;
			} else {
				throw new IllegalStateException("RPCArg.toBuffer: unknown arg type 3");
			}
			break;
		}
		default:
			throw new IllegalStateException("RPCArg.toBuffer: unknown arg type 2");
		}

		// encrypt
		if ((type & RPC.TYPE_ENCRYPTED) != 0) {
			// Encryption runs after every byte is written and covers exactly the i data bytes from
			// destPos, matching the decrypt in fromBuffer.
			RPCCrypt.encryptData(dest, destPos, i, con.getEncryptSeed());
		}
		return i;
	}

	int type;

	private LCNetConnection con;

	private int len;

	private int total;

	private int numVals;

	private List vals;

	static final Short SHORT_0 = new Short((short) 0);

	static final Integer INT_0 = new Integer(0);

	static final Character CHAR_0 = new Character(' ');

	static final String STRING_0 = "";

	/* Logger */
	private static Log log = LogFactory.getLog("com.fenmemex.dmnet");

}

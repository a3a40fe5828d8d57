/*
 * Static helpers for text and for MIDP record stores. stringToBytes writes strings as two bytes
 * per char, high byte first, and bytesToChars reads them back; a string starting with the <ENG>
 * marker uses one byte per char on both sides. The record methods wrap this encoding around
 * RecordStore calls that open the store, act and close it, and each swallows its exceptions.
 * bytesToString decodes UTF-8 style bytes, which is not the format stringToBytes writes.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.rms.RecordStore;

/**
 * 讀寫 協助工具
 */
public class RmsTextUtil {


	/**
	 * Plain values set by the three-argument constructor; none of the static methods in this class
	 * reads them.
	 */
	public short seat, kind, value ;


	 public RmsTextUtil( short seat , short kind , short value )
	 {
		 this.seat = seat ; 
		 this.kind = kind ;
		 this.value = value ;
	} 

	 public RmsTextUtil()
	 {}
	 

	/**
	 * Cuts original at each occurrence of separator and keeps empty pieces, so split("a,,b", ",")
	 * yields "a", "" and "b". The text after the last separator, even if empty, always becomes the
	 * final piece.
	 */
	public static String[] split(String original, String separator) { 
		
		int i = 0 ;
		int index = 0;
		String[] nstr; 
		Vector nodes = new Vector();
		index = original.indexOf(separator, i); 
		while (index > -1) {
			if (index >= i) {
				nodes.addElement(original.substring(i, index));
				i = index + separator.length(); 
			}
			index = original.indexOf(separator, i);  
		} 
		nodes.addElement(original.substring(i, original.length()));

		nstr = new String[nodes.size()];

		for (int k = 0; k < nstr.length; k++) {
			nstr[k] = (String) nodes.elementAt(k); 
		}

		return nstr;
	}
 

	/**
	 * 將 Unicode 格式的 byte[] 轉換成 char[]
	 * @param in byte[] 來源資料
	 * @param off 來源資料的起始位置
	 * @param len 要轉換的位元組數
	 * @return char[]
	 */
	public static char[] bytesToChars(byte[] in, int off, int len) {
		// The <ENG> check looks at the first five bytes of the whole array, not at off. The marker
		// bytes are not removed from the result.
		boolean forceNonUnicode = false;

		// 檢查強制以 Non-Unicode 解析字串
		if (in.length >= "<ENG>".length()) {
			forceNonUnicode = true;
			char[] c = "<ENG>".toCharArray();
			for (int i = 0; i < c.length; i++) {
				if ((char) in[i] != c[i]) {
					forceNonUnicode = false;
					break;
				}
			}
		}

		if (forceNonUnicode) { 
			char[] out = new char[len];
			for (int i = 0; i < out.length; i++) {
				out[i] = (char) in[off + i];
			}
			return out;
		}

		// Each pair of bytes forms one char, high byte first: 0x4E then 0x2D gives 0x4E2D. An odd
		// len drops its last byte.
		char[] out = new char[len / 2];
		for (int i = 0; i < out.length; i++) {
			out[i] = (char) (((in[off + (i << 1)] & 0xff) << 8) | (in[off
					+ (i << 1) + 1] & 0xff));
		}
		return out;
	}

	/**
	 * 將字串轉換成 Unicode 格式的 byte[]
	 * @param _in 來源字串
	 * @return byte[]
	 */
	public static byte[] stringToBytes(String _in) {
		char[] in = _in.toCharArray();
		// Mirrors bytesToChars: a string starting with <ENG>, marker included, is written one byte
		// per char, keeping only the low eight bits of each char.
		boolean forceNonUnicode = false;

		// 檢查強制以 Non-Unicode 解析字串
		if (in.length >= "<ENG>".length()) {
			forceNonUnicode = true;
			char[] c = "<ENG>".toCharArray();
			for (int i = 0; i < c.length; i++) {
				if (in[i] != c[i]) {
					forceNonUnicode = false;
					break;
				}
			}
		}

		if (forceNonUnicode) {
			byte[] out = new byte[in.length];
			for (int i = 0; i < in.length; i++) {
				out[i] = (byte) (in[i]);
			}
			return out;
		}
		
		// Two bytes per char, so a 3-char string gives 6 bytes that bytesToChars turns back into
		// the same 3 chars.
		byte[] out = new byte[in.length << 1];
		for (int i = 0; i < in.length; i++) {
			out[i << 1] = (byte) ((in[i] >> 8) & 0xff);
			out[(i << 1) + 1] = (byte) in[i];
		}
		return out;
	}
 
	/**
	 * 將字串根據長度割成多行
	 * @param f 字型
	 * @param text 來源字串
	 * @param maxWidth 未使用,單行的最大長度固定為 217
	 * @return String[] 分割後的多行陣列
	 */
	public static String[] wrapText(Font f, String text, int maxWidth) {
		// A null font, or null or empty text, gives an empty array rather than one empty row.
		if (f == null || text == null || text.equals(""))
			return new String[0];
		try { 
			int row = 1;
			int totalWidth = 0;
			int rowWidth = 0;
			int cutPos = 0;
			int linkedFontCutPos = 0;
			char[] src = text.toCharArray();

			// Entry k, for k of 1 or more, is the index of the last char of row k-1, so row i runs
			// from entry i plus one to entry i+1. Entry 0 is a placeholder, and row 0 starts at
			// index 0.
			Vector rowStopXs = new Vector();
			rowStopXs.addElement(new Integer(0));

			for (int i = 0; i < src.length; i++) {
				int charNowWidth = BaseGameCanvas.getCharWidth(src[i], f);

				// A real newline, or backslash followed by n, ends the row just before it. The
				// next row then starts on that sequence, which the slicing loop below skips.
				if (src[i] == '\n' ) {
					rowStopXs.addElement(new Integer(i - 1));
					totalWidth = 0;
					rowWidth = 0;
					row++;
					linkedFontCutPos = i + 1;
					continue;
				}
				else if ( src[i] == '\\' &&  i + 1 < src.length && src[i + 1] == 'n' ) 
				{
					
					rowStopXs.addElement(new Integer( i - 1 )); 
					totalWidth = 0; 
					rowWidth = 0;
					row++;  
					i++;
					linkedFontCutPos = i + 1;
					continue;
				}
				 
				
				// If a break point exists on this row, the row ends there and the width measured
				// past it carries into the new row: totalWidth 210, rowWidth 150 and a 10-wide
				// char leave 70. Otherwise the row ends at this char and the width restarts at 0.
				if (totalWidth + charNowWidth > 217) {
					if (rowWidth > 0) {
						rowStopXs.addElement(new Integer(linkedFontCutPos));
						totalWidth = (totalWidth + charNowWidth - rowWidth);
						rowWidth = 0;
					} else {
						rowStopXs.addElement(new Integer(i));
						totalWidth = 0;
						rowWidth = 0;
						linkedFontCutPos = i + 1;
					}
					row++;
				} else {
					totalWidth += charNowWidth;
					// Any char with a non-zero high byte, or a space, hyphen or tab not at index
					// 0, is a break point. rowWidth records the row width up to and including it.
					if (((src[i] & 0xff00) > 0 || src[i] == ' ' || src[i] == '-' || src[i] == '\t')
							&& i != 0) {
						linkedFontCutPos = i;
						rowWidth = totalWidth;
					}

				}
			}
			rowStopXs.addElement(new Integer(text.length() - 1));

			String[] str = new String[row];
			for (int i = 0; i < str.length; i++) {
				int end = 0;
				if (i < str.length - 1) {
					end = ((Integer) rowStopXs.elementAt(i + 1)).intValue();
				} else {
					end = text.length() - 1;
				}
				int star = 0;
				if (i > 0) {
					star = ((Integer) rowStopXs.elementAt(i)).intValue() + 1;
				}
				
				if ( src[star] == '\n' )
				{
					star += 1;
				} 
				else if ( src[star] == '\\' &&  (star + 1) < src.length && src[star + 1] == 'n'  ) 
				{
					star += 2; 
				}
				
				// A row holding only a newline starts past its end: for "a\n\nb" the rows are "a",
				// "" and "b".
				if ( star > end )
				{
					// 若一行只有一個字元 且為換行符號
					str[i] = ""; 
				}else
				{
					str[i] = text.substring(star, end + 1); 
				}
			}

			return str;
		} catch (Exception e) {
			// Any failure while measuring or slicing returns a single row holding the exception's
			// message.
			return new String[] { e.getMessage() };
		}
	}
  
	/**
	 * 將 byte[] 轉換成字串
	 * @param bytes byte[]
	 * @return String
	 */
	public static String bytesToString(byte[] bytes) {  
		// Decodes sequences of one to six bytes. A lead byte that matches no form, or that lacks
		// enough 10xxxxxx continuation bytes, adds "?" and moves on by one byte.
		char c = 0;
		int i = 0;
		if ( bytes == null )
			return "" ;
		StringBuffer r = new StringBuffer();
		for (; i < bytes.length; i++) {
			if ((bytes[i] & (byte)0x80) == 0) {
				c = (char) (bytes[i]);
				r.append(new Character(c).toString());
			} else if ((bytes[i] & (byte)0xE0) == (byte)0xC0) {
				if (bytes.length > i + 1 && (bytes[i + 1] & (byte)0xC0) == (byte)0x80) {
					// The bytes 0xC3 0xA9 give (0x03 << 6) | 0x29 = 0xE9.
					c = (char) (((char) (bytes[i] & (byte)0x1F) << 6) | (char) (bytes[i + 1] & (byte)0x3F));
					i += 1;
					r.append(new Character(c).toString());
				} else {
					r.append("?"); 
				}
			} else if ((bytes[i] & (byte)0xF0) == (byte)0xE0) {
				if (bytes.length > i + 2 && (bytes[i + 1] & (byte)0xC0) == (byte)0x80 && (bytes[i + 2] & (byte)0xC0) == (byte)0x80) {
					// The bytes 0xE4 0xB8 0xAD give (0x4 << 12) | (0x38 << 6) | 0x2D = 0x4E2D.
					c = (char) (((char) (bytes[i] & (byte)0x0F) << 12) | ((char) (bytes[i + 1] & (byte)0x3F) << 6) | ((char) (bytes[i + 2] & (byte)0x3F) << 0));
					i += 2;
					r.append(new Character(c).toString());
				} else {
					r.append("?"); 
				}
			} else if ((bytes[i] & (byte)0xF8) == (byte)0xF0) {
				if (bytes.length > i + 3 && (bytes[i + 1] & (byte)0xC0) == (byte)0x80 && (bytes[i + 2] & (byte)0xC0) == (byte)0x80 && (bytes[i + 3] & (byte)0xC0) == (byte)0x80) {
					// The cast to char keeps only the low 16 bits, so larger values from this form
					// and the longer forms lose their upper bits.
					c = (char) (((char) (bytes[i] & (byte)0x07) << 18) | ((char) (bytes[i + 1] & (byte)0x3F) << 12) | ((char) (bytes[i + 2] & (byte)0x3F) << 6) | ((char) (bytes[i + 3] & (byte)0x3F) << 0));
					i += 3;
					r.append(new Character(c).toString());
				} else {
					r.append("?"); 
				}
			} else if ((bytes[i] & (byte)0xFC) == (byte)0xF8) {
				if (bytes.length > i + 4 && (bytes[i + 1] & (byte)0xC0) == (byte)0x80 && (bytes[i + 2] & (byte)0xC0) == (byte)0x80 && (bytes[i + 3] & (byte)0xC0) == (byte)0x80 && (bytes[i + 4] & (byte)0xC0) == (byte)0x80) {
					c = (char) (((char) (bytes[i] & (byte)0x03) << 24) | ((char) (bytes[i + 1] & (byte)0x3F) << 18) | ((char) (bytes[i + 2] & (byte)0x3F) << 12) | ((char) (bytes[i + 3] & (byte)0x3F) << 6) | ((char) (bytes[i + 4] & (byte)0x3F) << 0));
					i += 4;
					r.append(new Character(c).toString());
				} else {
					r.append("?"); 
				}
			} else if ((bytes[i] & (byte)0xFE) == (byte)0xFC) {
				if (bytes.length > i + 5 && (bytes[i + 1] & (byte)0xC0) == (byte)0x80 && (bytes[i + 2] & (byte)0xC0) == (byte)0x80 && (bytes[i + 3] & (byte)0xC0) == (byte)0x80 && (bytes[i + 4] & (byte)0xC0) == (byte)0x80 && (bytes[i + 5] & (byte)0xC0) == (byte)0x80) {
					c = (char) (((char) (bytes[i] & (byte)0x03) << 30) | ((char) (bytes[i + 1] & (byte)0x3F) << 24) | ((char) (bytes[i + 2] & (byte)0x3F) << 18) | ((char) (bytes[i + 3] & (byte)0x3F) << 12) | ((char) (bytes[i + 4] & (byte)0x3F) << 6) | ((char) (bytes[i + 5] & (byte)0x3F) << 0));
					i += 5;
					r.append(new Character(c).toString());
				} else {
					r.append("?"); 
				}
			} else {
				r.append("?"); 
			}
		}
		return r.toString();
	}
 

	/**
	 * 建立 RMS
	 * @param storeName RMS的名稱
	 */
	public static void createStore(String storeName) {
		// Opening with create set to true makes the store if it is absent; it is closed right
		// away, and any failure is dropped.
		try {
			// 建立 RecordStore
			RecordStore store = RecordStore.openRecordStore(storeName, true);
			store.closeRecordStore();
		} catch (Exception e) {
		}
	}

	/**
	 * 刪除 RMS
	 * @param storeName RMS的名稱
	 */
	public static void deleteStore(String storeName) {
		try {
			RecordStore.deleteRecordStore(storeName);
		} catch (Exception e) {
		}
	}

	/**
	 * 檢查 Record 是否存在
	 * @param storeName RMS的名稱
	 * @return true:RMS已存在;false:不存在
	 */
	public static boolean storeExists(String storeName) {
		RecordStore store = null;
		// Opening with create set to false fails when the store is absent; any exception, whatever
		// its cause, is reported as false.
		try {
			// 開啟 RecordStore
			store = RecordStore.openRecordStore(storeName, false);
			store.closeRecordStore();
			return true;
		} catch (Exception e) {
			try {
				// 若物件存在 則作關閉
				if (store != null) {
					store.closeRecordStore();
				}
			} catch (Exception e1) {
			}
			return false;
		}
	}

	/**
	 * 讀取 RMS
	 * @param storeName RMS的名稱
	 * @param ids 索引
	 * @return 內容
	 */
	public static byte[][] readRecords(String storeName, int[] ids) {
		byte[][] rec = new byte[ids.length][];
		if (rec.length == 0)
			return new byte[0][0];
		RecordStore store = null;
		// Any failure, such as a missing store or a bad id, discards the records read so far and
		// returns an empty array rather than a partial one.
		try {
			// 開啟 Record
			store = RecordStore.openRecordStore(storeName, false);
			for (int i = 0; i < rec.length; i++) {
				// 取出 Record
				rec[i] = store.getRecord(ids[i]);
			}
			// 關閉 Record
			store.closeRecordStore();
			return rec;
		} catch (Exception e) {
			try {
				// 若物件存在 則作關閉
				if (store != null) {
					store.closeRecordStore();
				}
			} catch (Exception e1) {
			}
			return new byte[0][0];
		}
	}

	/**
	 * 新增至 RMS
	 * @param storeName RMS的名稱
	 * @param strs 新增的字串陣列
	 */
	public static void addRecords(String storeName, String[] strs) {
		// 將字串陣列 轉換
		// 1. byte[][]
		// 2. byte[][] 的 length
		// 3. byte[][] 的 offset
		byte[][] bytes = new byte[strs.length][];
		int[] lengths = new int[strs.length];
		int[] offsets = new int[strs.length];
		for (int k = 0; k < strs.length; k++) {
			bytes[k] = stringToBytes(strs[k]);
			lengths[k] = bytes[k].length;
			offsets[k] = 0;
		}

		// 開啟 RecordStore
		RecordStore store = null;
		try {
			store = RecordStore.openRecordStore(storeName, false);

			// 將 bytes 新增至 Record
			for (int i = 0; i < bytes.length; i++) {
				// The store must already exist, and the store chooses the record ids. If one add
				// fails, the records added before it stay and the rest are skipped without notice.
				store.addRecord(bytes[i], offsets[i], lengths[i]);
			}

			// 關閉
			store.closeRecordStore();
		} catch (Exception e) {
			try {
				// 若物件存在 則作關閉
				if (store != null) {
					store.closeRecordStore();
				}
			} catch (Exception e1) {
			}
		}
	}

	/**
	 * 更新 RMS 值
	 * @param storeName RMS的名稱
	 * @param strs 更新的字串陣列
	 * @param ids 索引
	 */
	public static void updateRecords(String storeName, String[] strs, int[] ids) {
		// 將字串陣列 轉換 byte[][]
		byte[][] bytes = new byte[strs.length][];
		for (int k = 0; k < strs.length; k++) {
			bytes[k] = stringToBytes(strs[k]);
		}

		// 開啟 RecordStore
		RecordStore store = null;
		try {
			store = RecordStore.openRecordStore(storeName, false);

			// 將 bytes 更新至 Record
			for (int i = 0; i < bytes.length; i++) { 
				// strs[i] replaces the record with id ids[i], so ids needs at least as many
				// entries as strs. A failure silently stops the remaining updates.
				store.setRecord(ids[i], bytes[i], 0, bytes[i].length);
			}

			// 關閉
			store.closeRecordStore();
		} catch (Exception e) {
			try {
				// 若物件存在 則作關閉
				if (store != null) {
					store.closeRecordStore();
				}
			} catch (Exception e1) {
			}
		}
	}

	/**
	 * 從 RMS 中讀取字串
	 * @param ids 索引
	 * @param storeName RMS的名稱
	 * @return String[]
	 */
	public static String[] readStrings(String storeName, int[] ids) {
		byte[][] rec = readRecords(storeName, ids);
		String[] str = new String[rec.length];
		for (int k = 0; k < rec.length; k++) {
			// A record without data, as a stored empty string is, reads back as null.
			// 將 byte[] 轉換為字串
			str[k] = rec[k] == null ? "" : new String(bytesToChars(rec[k], 0, rec[k].length));
		}
		return str;
	}
}

/*
 * Turns a UTF-16LE text file into pages of wrapped lines and draws them, with a header and a
 * footer, onto a Canvas. openBook maps the whole file read-only and sets the byte offsets
 * m_mbBufBegin and m_mbBufEnd, which bound the page on screen. pageDown reads whole paragraphs
 * forward from m_mbBufEnd, each ending at a 0x0a 0x00 byte pair, and wraps them with mPaint until
 * the visible height is filled; pageUp walks paragraphs backward from m_mbBufBegin. nextPage and
 * prePage move those offsets and rebuild m_lines, which onDraw then paints. The layout uses the
 * line height set by setFontSize and the background bitmap set by setBg.
 */
package com.evmerel.wjc.bbreader.activity.read;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.Log;

import com.dradator.common.log.LogRoot;
import com.evmerel.wjc.bbreader.activity.utils.DisplayUtil;
import com.evmerel.wjc.bbreader.activity.utils.StyleSaveUtil;
import com.evmerel.wjc.bbreader.utils.Constants;
import com.evmerel.wjc.bbreader.utils.ResourceUtilss;
import com.evmerel.wjc.bbreader.utils.StringUtils;
import com.beldarel.bbreader.Ioc;
import com.beldarel.bbreader.common.BitmapUtilsExtension;
import com.beldarel.bbreader.reading.fonts.FontMeta;
import com.beldarel.bbreader.reading.fonts.IFontsManager;
import com.beldarel.readeroid.R;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 将文件中的文字流加载，变更为可绘制的文本行数据（list集合）
 * 
 * 采用MappedByteBuffer处理大数据的文本文件来分割成各个字节，将各个字节转化成文字，在通过是否是换行符或其他符号来截取一个个的段落
 *
 */
@SuppressLint({ "ResourceAsColor", "ResourceAsColor" })
public class BookPageFactory {
	private static final String TAG = BookPageFactory.class.getName();
	private String foreText;// 当前页的第一行
	// Text colours per theme, parsed in the constructor from parallel resource arrays; setBg and
	// init index this list and titleColorList with the same theme number.
	public ArrayList<Integer> textColorList = new ArrayList<Integer>();
	public ArrayList<Integer> titleColorList = new ArrayList<Integer>();
	

	private File book_file;
	private MappedByteBuffer m_mbBuf;// 整本书映射到内存中的字节
	// Both offsets count bytes, so each UTF-16LE character counts 2; the page on screen covers the
	// bytes from m_mbBufBegin up to, but not including, m_mbBufEnd.
	private int m_mbBufBegin;// 当前页面文字在文件中开始的位置
	private int m_mbBufEnd;// 当前页面文字在文件中结束的位置
	private int m_mbBufLen;// 全书总长度
	private int mWidth;// 视图的总宽和总高
	private int mHeight;
	private Paint mPaint;// 画内容的画笔
	private Paint zPaint;
	private Bitmap m_book_bg = null;
	private final String m_strCharsetName = "UTF-16LE";// 字符编码
	private Context context;
	public int m_fontSize;
	private float mVisibleWidth;// 有效宽度，即mWidth - 2*MoginWidth //marginWidth以及mHeight 用于调整阅读页左右上下边距
	private float mVisibleHeight;
	private boolean m_isfirstPage, m_islastPage;
	// 每行显示的文字
	public  List<String> m_lines = new CopyOnWriteArrayList<String>();

	private String chapterName;
	private int m_backColor = 0; // 背景颜色
	private int marginWidth = 0; // 左右与边缘的距离
	private int marginHeight = 0; // 上下与边缘的距离
	private String pageNum;
	private Paint linepaint;
	private Paint titlepaint;
	public StyleSaveUtil util;

	public BookPageFactory(Context context, int width, int height) {
		super();
		this.context = context;
		this.mWidth = width;
		this.mHeight = height;
		String[] zwcolor = context.getResources().getStringArray(R.array.zwcolor);
		String[] orcolor = context.getResources().getStringArray(R.array.orcolor);
		String[] redcolor = context.getResources().getStringArray(R.array.redcolor);
		// The three colour arrays are read in step by index, so orcolor and redcolor need at least
		// as many entries as zwcolor.
		for (int i = 0; i < zwcolor.length; i++) {
			textColorList.add(Color.parseColor(zwcolor[i]));
			topTextColorList.add(Color.parseColor(orcolor[i]));
			titleColorList.add(Color.parseColor(redcolor[i]));
		}
		util = new StyleSaveUtil(context);
		// 调整阅读页左右距离
		marginWidth = DisplayUtil.getLeftRightBianJu(context);
		// 调整阅读页上下距离
		marginHeight = DisplayUtil.getTopBottomBianJu(context);
		// marginWidth, marginHeight and sst are set before init because init reads all three.
		sst = new StyleSaveUtil(context);
		init();
	}

	public void openBook(String strFilePath) throws IOException {
		this.openBook(strFilePath, 0);
	}

	public void openBook(String strFilePath, int pos) throws IOException {
		book_file = new File(strFilePath);
		long lLen = book_file.length();
		m_mbBufLen = (int) lLen;
		// The file is read as UTF-16LE throughout. pos is a byte offset and should be even.
		// The mapping stays valid once the file is closed.
		RandomAccessFile bookRaf = new RandomAccessFile(book_file, "r");
		m_mbBuf = bookRaf.getChannel().map(FileChannel.MapMode.READ_ONLY, 0, lLen);
		bookRaf.close();
		// Begin and end both start at pos and m_lines is emptied, so the next onDraw lays out the
		// first page forward from pos.
		m_mbBufEnd = pos;
		m_mbBufBegin = pos;
		m_lines.clear();
	}

	// 得到上一段开头的位置，分段
	private byte[] readParagraphBack(int nFromPos) {
		long begin = System.currentTimeMillis();
		int nSize = 0;
		int i = nFromPos;
		byte b0, b1;
		if (m_strCharsetName.equals("UTF-16LE")) {
			// Scans back from the character just before nFromPos, skipping the line break that
			// ends this paragraph, until it meets the previous break; i then points just past it.
			// Example with "A\nB\n" in 8 bytes and nFromPos 8: the pair at 6 is skipped, the pair
			// at 2 matches, i becomes 4, and bytes 4 to 7 ("B\n") are returned.
			i = nFromPos - 2;
			while (i > 0) {
				b0 = m_mbBuf.get(i);
				b1 = m_mbBuf.get(i + 1);
				// 判断换行符
				// UTF-16LE中换行符\n占两个字节
				if (b0 == 0x0a && b1 == 0x00 && i != nFromPos - 2) {
					i += 2;
					break;
				}
				i--;
			}

		} else {
			i = nFromPos - 1;
			while (i > 0) {
				b0 = m_mbBuf.get(i);
				if (b0 == 0x0a && i != nFromPos - 1) {
					i++;
					break;
				}
				i--;
			}
		}
		// With no earlier break the paragraph runs from the start of the file; nFromPos below 2
		// leaves i negative, hence the clamp.
		if (i < 0)
			i = 0;
		nSize = nFromPos - i;

		byte[] buf = new byte[nSize];
		for (int j = 0; j < nSize; j++) {
			buf[j] = m_mbBuf.get(i + j);
		}
		long end = System.currentTimeMillis();
		LogRoot.getDebugLogger().info("read paragraph back cost..." + (end - begin) + "ms");
		return buf;
	}
	

	// Reads two bytes at a time from nFromPos up to and including the first 0x0a 0x00 pair, or to
	// the end of the file, and returns that span; its length is what pageDown adds to m_mbBufEnd.
	// For "Hi\n" at offset 0 the loop stops with i at 6, so 6 bytes come back.
	private byte[] readParagraphForward(int nFromPos) {
		long begin = System.currentTimeMillis();
		// 记录起始点
		int nStart = nFromPos;
		int i = nStart;
		int lineSize = 0;
		byte b0 = 0, b1 = 0;
		while (i < m_mbBufLen) {
			b0 = m_mbBuf.get(i++);
			b1 = 0;
			// With an odd file length, the last byte has no partner. That read throws, and the
			// paragraph ends there, at the end of the file.
			try {
				b1 = m_mbBuf.get(i++);
			} catch (IndexOutOfBoundsException e) {
				// 已到文件末尾，按段落结束处理
				b0 = 0x0a;
				i = m_mbBufLen;
			}
			if (b0 == 0x0a && b1 == 0x00) {
				break;
			}
		}
		lineSize = i - nStart;

		byte[] buf = new byte[lineSize];
		for (i = 0; i < lineSize; i++) {
			buf[i] = m_mbBuf.get(nFromPos + i);
		}
		long end = System.currentTimeMillis();
		LogRoot.getDebugLogger().info("read paragraph forward cost..." + (end - begin) + "ms");
		return buf;
	}

	// Away from the first page, pageUp moves m_mbBufBegin back one page and sets m_mbBufEnd to it,
	// then pageDown fills m_lines forward from there, so the previous page is laid out exactly as
	// a forward read would lay it out.
	public void prePage() {
		if (m_mbBufBegin <= 0) {
			m_mbBufBegin = 0;
			m_isfirstPage = true;
		} else {
			m_isfirstPage = false;
			m_lines.clear();
			pageUp();
			m_lines = pageDown();
		}
	}

	// Encodes the chars with the file's charset and returns the encoder buffer's backing array.
	private byte[] getBytes(char[] chars) {
		Charset cs = Charset.forName(m_strCharsetName);
		CharBuffer cb = CharBuffer.allocate(chars.length);
		cb.put(chars);
		cb.flip();
		ByteBuffer bb = cs.encode(cb);

		return bb.array();
	}

	// theme is an index into the color lists and into Constants.READ_BG_LIST alike.
	public void setBg(int theme) {
		mPaint.setColor(textColorList.get(theme));// 这是阅读页文字的颜色
		mPaint.setAntiAlias(true);
		zPaint.setColor(textColorList.get(theme));
		titlepaint.setColor(titleColorList.get(theme));
		pt.setColor(textColorList.get(theme));
		// The cast needs context to be an Activity; the background is tiled to the view width and
		// to the second value from getScreenPix.
		int[] pix = StringUtils.getScreenPix((Activity) context);

		Bitmap bg = BitmapFactory.decodeResource(context.getResources(),
				Constants.READ_BG_LIST.get(theme));

		m_book_bg = BitmapUtilsExtension.createTiledBitmap(bg, this.mWidth,
				pix[1]);

	}

	/**
	 * 将段落字节解码为文字，段首全角空格缩进最多保留两个
	 * 
	 * @param buf
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	private String normalizeText(byte[] buf) throws UnsupportedEncodingException {
		String strParagraph;
		if (buf.length >= 8) {

			// 统计段首的全角空格（0x00 0x30）个数，找到缩进部分
			int spaceNum = 0;
			// In UTF-16LE the full-width space U+3000 is the byte pair 0x00 0x30. Only paragraphs
			// of at least 8 bytes are checked, and only leading pairs in the first half of the
			// buffer are counted, so an 8-byte buffer counts at most 2.
			for (int i = 0; i < buf.length / 2; i += 2) {
				if (!(buf[i] == 0x00 && buf[i + 1] == 0x30)) {
					break;
				}
				spaceNum++;
			}
			// Keeps two of the leading spaces: with 5 counted, substring(3) drops 3 characters.
			if (spaceNum > 2) {
				strParagraph = new String(buf, m_strCharsetName);
				strParagraph = strParagraph.substring((spaceNum - 2));
			} else {
				strParagraph = new String(buf, m_strCharsetName);
			}
		} else {
			strParagraph = new String(buf, m_strCharsetName);
		}
		return strParagraph;
	}

	/***
	 * 根据页面的宽度高度，加载出每页显示的文字
	 * 
	 * @return
	 */
	private List<String> pageDown() {
		long begin = System.currentTimeMillis();
		String strParagraph = "";
		List<String> lines = new ArrayList<String>();

		int paragraphIndex = 0;
		int curHeight = 0;
		// Each pass reads one paragraph at m_mbBufEnd and advances past all of it; text that does
		// not fit is handed back further down. The loop ends once the height is reached or the
		// file ends.
		while (curHeight < mVisibleHeight && m_mbBufEnd < m_mbBufLen) {
			byte[] paraBuf = readParagraphForward(m_mbBufEnd);
			m_mbBufEnd += paraBuf.length;
			try {
				strParagraph = normalizeText(paraBuf);
			} catch (UnsupportedEncodingException e) {

			}
			// The line break is taken off the text, so a blank paragraph is left empty.
			String strReturn = "";
			if (strParagraph.indexOf("\n") != -1) {
				strReturn = "\n";
				strParagraph = strParagraph.replace(strReturn, "");
			} else if (strParagraph.indexOf("\r") != -1) {
				strReturn = "\r";
				strParagraph = strParagraph.replace(strReturn, "");
			}

			if (strParagraph.length() == 0) {
				// A blank paragraph at the top of a page is not shown: m_mbBufBegin moves past its
				// break bytes (2 for "\n"), so the page starts at the next paragraph.
				if (paragraphIndex == 0) {
					try {
						m_mbBufBegin += strReturn.getBytes(m_strCharsetName).length;
					} catch (UnsupportedEncodingException e) {
						Log.e(TAG, e.getMessage(), e);
					}
				} else {
					// 空段落占一个段间距
					lines.add(strParagraph);
					curHeight += DisplayUtil.getDuanBetween(context);
				}
			}

			while (strParagraph.length() > 0) {
				// breakText gives how many characters fit in mVisibleWidth. Each line adds
				// m_fontSize, and a line that would bring the height to mVisibleHeight or beyond
				// is not added; pageUp fits pages by the same rule.
				int nSize = mPaint.breakText(strParagraph, true, mVisibleWidth, null);
				curHeight += m_fontSize;

				if (curHeight >= mVisibleHeight) {
					break;
				}

				lines.add(strParagraph.substring(0, nSize));

				strParagraph = strParagraph.substring(nSize);
			}

			// Example: 10 characters left over from a paragraph ending in "\n" make 22 bytes, so
			// m_mbBufEnd moves back to the first character not shown.
			if (strParagraph.length() != 0) {
				try {
					// 本页放不下的文字退回，单位是字节，连同段尾的换行
					m_mbBufEnd -= (strParagraph + strReturn).getBytes(m_strCharsetName).length;
				} catch (UnsupportedEncodingException e) {
				}
			}
			paragraphIndex++;
		}

		Iterator<String> iter = lines.iterator();

		if (iter.hasNext()) {
			// foreText keeps the first line of the page, read through getForeText.
			this.foreText = iter.next();
		}

		long end = System.currentTimeMillis();
		LogRoot.getDebugLogger().info("read pagedown cost..." + (end - begin) + "ms");
		return lines;
	}

	/**
	 * 从当前页起始位置向前回退一页
	 */
	private void pageUp() {
		long begin = System.currentTimeMillis();
		if (m_mbBufBegin < 0)
			m_mbBufBegin = 0;
		Vector<String> lines = new Vector<String>();
		int curHeight = 0;
		String strParagraph = "";
		// Each pass reads the paragraph ending at m_mbBufBegin, moves m_mbBufBegin to its start,
		// wraps it as pageDown would and puts its lines in front of those already gathered, until
		// the height reaches mVisibleHeight or the start of the file.
		while (curHeight < mVisibleHeight && m_mbBufBegin > 0) {
			Vector<String> paraLins = new Vector<String>();
			byte[] paraBuf = readParagraphBack(m_mbBufBegin);
			m_mbBufBegin -= paraBuf.length;
			try {
				strParagraph = normalizeText(paraBuf);
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			// Measured without its closing line break, as pageDown measures it. The break goes back
			// on the last line, so dropping lines below still moves the start past it.
			String strReturn = strParagraph.endsWith("\n") ? "\n" : "";
			strParagraph = strParagraph.substring(0, strParagraph.length() - strReturn.length());
			if (strParagraph.length() == 0) {
				paraLins.add(strParagraph);
				// pageDown takes blank paragraphs below its last text line without measuring them
				if (curHeight > 0) {
					curHeight += DisplayUtil.getDuanBetween(context);
				}
			}
			while (strParagraph.length() > 0) {
				int nSize = mPaint.breakText(strParagraph, true, mVisibleWidth, null);
				paraLins.add(strParagraph.substring(0, nSize));
				strParagraph = strParagraph.substring(nSize);
				curHeight += m_fontSize;
			}
			paraLins.set(paraLins.size() - 1, paraLins.lastElement() + strReturn);
			lines.addAll(0, paraLins);

		}
		// Whole paragraphs may overshoot a page. Lines are dropped from the top, and the start
		// moves forward by their byte length, until the rest fits as pageDown fits it (below the
		// visible height).
		while (curHeight >= mVisibleHeight) {
			try {
				String line = lines.remove(0);
				// Each UTF-16LE character of the dropped line counts 2 bytes, so a 15-character
				// line moves the start 30 bytes; a blank line of "\n" moves it 2 and gives back
				// one paragraph spacing.
				m_mbBufBegin += line.getBytes(m_strCharsetName).length;
				if (line.replace("\n", "").length() == 0) {
					curHeight -= DisplayUtil.getDuanBetween(context);
				} else {
					curHeight -= m_fontSize;
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

		}
		// End equals begin so that the pageDown run next in prePage lays the page out from the new
		// start.
		m_mbBufEnd = m_mbBufBegin;
		long end = System.currentTimeMillis();
		LogRoot.getDebugLogger().info("read pageup cost..." + (end - begin) + "ms");

	}

	// The new page starts where the shown one ended; at the end of the file only m_islastPage is
	// set and m_lines is kept.
	public void nextPage() {
		if (m_mbBufEnd >= m_mbBufLen) {
			m_islastPage = true;
		} else {
			m_islastPage = false;
			m_lines.clear();
			m_mbBufBegin = m_mbBufEnd;
			m_lines = pageDown();
		}
	}

	public int intdealLevel;
	public static int intLevel;

	public void onDraw(Canvas c) {

		// After openBook, or whenever the list is empty, the page is laid out from m_mbBufEnd on
		// the first draw.
		if (m_lines.size() == 0)
			m_lines = pageDown();
		if (m_mbBufEnd >= m_mbBufLen) {
			m_islastPage = true;
		} else {
			m_islastPage = false;
		}
		if (m_mbBufBegin <= 0) {
			m_mbBufBegin = 0;
			m_isfirstPage = true;
		} else {
			m_isfirstPage = false;
		}
		// Lines are drawn at baselines: each text line moves y down by m_fontSize before drawing,
		// while an empty line, a blank paragraph, moves it only by the paragraph spacing.
		if (m_lines.size() > 0) {
			c.drawBitmap(m_book_bg, 0, 0, null);// 背景

			int y = DisplayUtil.getTopBetweenContent(context);// 调整行距
			int index = 0;
			// 分段
			for (String sline : m_lines) {
				if (("").equals(sline)) {
					y += DisplayUtil.getDuanBetween(context);
					c.drawText(sline, marginWidth, y, mPaint);
				} else if (this.m_mbBufBegin == 0 && index == 0) {
					// 开头空格
					y += m_fontSize;
					// At the very start of the book the first line loses its first four characters
					// when they trim to empty.
					if (sline.length() > 4) {
						if (sline.substring(0, 4).trim().equals(""))
							sline = sline.substring(4);
						c.drawText(sline, marginWidth, y, mPaint);
					} else {
						c.drawText(sline, marginWidth, y, mPaint);
					}
				} else {
					y += m_fontSize;
					c.drawText(sline, marginWidth, y, mPaint);
				}
				index++;

			}
		}
		// 在上角绘制标题
		if (chapterName != null) {
			// The rule under the header sits 12 units below the title baseline and spans the
			// visible width.
			c.drawText(chapterName, marginWidth, DisplayUtil.getZhangjieBetweenTop(context), titlepaint);
			c.drawLine(marginWidth, DisplayUtil.getZhangjieBetweenTop(context) + 12, marginWidth + mVisibleWidth,
					DisplayUtil.getZhangjieBetweenTop(context) + 12, linepaint);
		} else {
			c.drawText("标题", marginWidth, DisplayUtil.getZhangjieBetweenTop(context), titlepaint);
			c.drawLine(marginWidth, DisplayUtil.getZhangjieBetweenTop(context) + 12, marginWidth + mVisibleWidth,
					DisplayUtil.getZhangjieBetweenTop(context) + 12, linepaint);
		}
		// 绘制页脚
		// 绘制当前位置占全书百分比
		String strPercent = showChapterFirstNum();
		// The percentage is right-aligned: its measured width is taken off the right margin.
		c.drawText(strPercent, mWidth - marginWidth - pt.measureText(strPercent),
				mHeight - DisplayUtil.getDuanBetween(context) + DisplayUtil.gettwo(context), pt);
		// 绘制时间
		onDrawTime(c);

		onDrawBatary(c);

	}

	private Paint pt;

	public String showChapterFirstNum() {

		// Example: m_mbBufBegin 1234 of 10000 bytes gives 0.1234, shown as "12.3%"; the text is
		// also kept in strPercent.
		float firstNum = (float) (Float.valueOf(this.m_mbBufBegin) * 1.0 / this.m_mbBufLen);
		// 保留一位百分比小数
		DecimalFormat df = new DecimalFormat("#0.0");
		strPercent = df.format(firstNum * 100) + "%";

		return strPercent;
	}

	public String strPercent;

	public void onDrawTime(Canvas c) {
		Date date = new Date(System.currentTimeMillis());
		// HH gives a 24-hour clock; the time shares the footer baseline with the percentage.
		SimpleDateFormat dFormat = new SimpleDateFormat("HH:mm");
		c.drawText(dFormat.format(date), marginWidth + 50, mHeight - DisplayUtil.getDuanBetween(context) + DisplayUtil.gettwo(context), titlepaint);

	}

	public Bitmap lightbp;

	StyleSaveUtil sst;

	public void onDrawBatary(Canvas c) {
		// The battery image is looked up by name from the rounded level, so level 47 loads
		// "light50"; it is decoded and scaled on every draw.
		lightbp = BitmapFactory.decodeResource(context.getResources(),
				ResourceUtilss.getDrawableResource(context, "light" + roundToTen(sst.getlight())));
		// 调整电池高度
		Bitmap battery = Bitmap.createScaledBitmap(lightbp, DisplayUtil.getLightHeightBetween(context),
				DisplayUtil.getLightWidthBetween(context), true);
		c.drawBitmap(battery, marginWidth, mHeight - DisplayUtil.getDuanBetween(context) - DisplayUtil.getone(context), null);
	}

	// 将数值四舍五入到十位
	public int roundToTen(int level) {
		// Rounds half up for levels from 0: 44 gives 40, 45 gives 50, 100 stays 100.
		int lightnum = level / 10;
		if (level % 10 >= 5) {
			lightnum++;
		}
		return lightnum * 10;

	}

	// m_fontSize becomes the line advance, the text height from the font metrics plus the extra
	// line spacing; pageDown, pageUp and onDraw all use it as the height of one line, so set it
	// before laying out a page.
	public void setFontSize(int fontSize) {
		this.mPaint.setTextSize(fontSize);
		this.zPaint.setTextSize(fontSize);
		Paint.FontMetrics fm = mPaint.getFontMetrics();
		// 字体大小
		m_fontSize = (int) (fm.descent - fm.ascent);
		// 行距
		m_fontSize += DisplayUtil.getHangHeight(context);// 行间距
	}

	public boolean isfirstPage() {
		return m_isfirstPage;
	}

	public boolean islastPage() {
		return m_islastPage;
	}

	public int getBufBegin() {
		return m_mbBufBegin;
	}

	public int getBufLength() {
		return m_mbBufLen;
	}

	// Only the start moves; m_mbBufEnd and m_lines stay as they are.
	public void setBufBegin(int val) {
		this.m_mbBufBegin = val;
	}

	public int getBufEnd() {
		return this.m_mbBufEnd;
	}

	public String getPageNum() {
		return this.pageNum;
	}

	public void setPageNum(String val) {
		this.pageNum = val;
	}

	public String getForeText() {
		return this.foreText;
	}

	public void setChapterName(String chapterName) {
		this.chapterName = chapterName;
	}

	@SuppressLint("ResourceAsColor")
	public void init() {
		// Fonts load first so enableTextFont at the end can apply one. Colours come from the theme
		// index sst.getreadbg(), and the text size uses the current m_fontSize, 0 when called from
		// the constructor, until setFontSize sets the real size.
		this.loadFonts();
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);// 画文字，抗锯齿
		linepaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		titlepaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		titlepaint.setColor(titleColorList.get(0));
		titlepaint.setTextSize(23);

		linepaint.setColor(titleColorList.get(0));
		mPaint.setColor(textColorList.get(sst.getreadbg()));
		mPaint.setTextSize(m_fontSize);
		zPaint = new Paint(Paint.ANTI_ALIAS_FLAG);// 粗体，抗锯齿
		zPaint.setTextAlign(Paint.Align.LEFT);
		zPaint.setFakeBoldText(true);
		zPaint.setColor(textColorList.get(sst.getreadbg()));
		zPaint.setTextSize(m_fontSize);

		pt = new Paint(Paint.ANTI_ALIAS_FLAG);// 画百分比，右下角
		pt.setTextSize(DisplayUtil.getZhangJieFontSize(context));
		pt.setColor(textColorList.get(sst.getreadbg()));

		mPaint.setTextAlign(Paint.Align.LEFT);
		mPaint.setTextSize(m_fontSize);
		mVisibleWidth = mWidth - marginWidth * 2;
		mVisibleHeight = mHeight - marginHeight * 2;

		enableTextFont();
	}

	// Recomputes the text area from the margins; setmHeight alone does not change mVisibleHeight,
	// so call this after it.
	public void resetHeight() {
		mVisibleWidth = mWidth - marginWidth * 2;
		mVisibleHeight = mHeight - marginHeight * 2;
	}

	public ArrayList<Integer> topTextColorList = new ArrayList<Integer>();

	public void setmHeight(int mHeight) {
		this.mHeight = mHeight;
	}

	public int getmHeight() {
		return mHeight;
	}

	private void enableTextFont() {
		if (font != null) {
			mPaint.setTypeface(font);
		}
	}

	public Typeface font;

	// Takes the first font the font manager lists; with none, or on any exception, font stays as
	// it was and mPaint keeps its typeface.
	private void loadFonts() {
		try {
			IFontsManager fontManager = Ioc.resolve(IFontsManager.class);
			Collection<FontMeta> fonts = fontManager.getFontMetaCollection();
			if (fonts.size() != 0) {
				FontMeta fontMeta = fonts.iterator().next();
				font = fontManager.resolveFont(fontMeta);
			}
		}catch (Exception ex) {
			LogRoot.getLogger().error(ex);
		}
	}
}

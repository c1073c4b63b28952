/*
 * Returns fixed in-code lists of market classifies, search tags and books, wrapped in
 * MarketClassifyEntityList and BooksItemList where a wrapper is used. The classify and book
 * builders first block the calling thread for one or two seconds through waitForRandom, which
 * draws from one shared Random and passes the count to waitFor. mockTags returns at once. Each
 * call builds new lists.
 */
package com.beldarel.bbreader.modules.remote;

import com.beldarel.bbreader.data.entities.book.BookEntity;
import com.beldarel.bbreader.data.entities.book.BooksItemList;
import com.beldarel.bbreader.data.entities.marketclassify.MarketClassifyEntity;
import com.beldarel.bbreader.data.entities.marketclassify.MarketClassifyEntityList;
import com.beldarel.bbreader.data.entities.search.TagEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class MockData {
	/**
	 * One generator shared by every caller; java.util.Random may be used from several threads.
	 */
	private static Random random = new Random();

	public static MarketClassifyEntityList mockMces() {
		waitForRandom();
		MarketClassifyEntityList result = new MarketClassifyEntityList();

		// Eleven entries: ids run 11 to 19 and then 110 and 111, while the last argument keeps
		// counting from 11 to 21, so that number does not follow the id digits.
		ArrayList<MarketClassifyEntity> entities = new ArrayList<MarketClassifyEntity>();
		entities.add(new MarketClassifyEntity("11", "玄幻", 3, "这个是玄幻", 11));
		entities.add(new MarketClassifyEntity("12", "言情", 3, "这个是玄幻", 12));
		entities.add(new MarketClassifyEntity("13", "都市", 3, "这个是玄幻", 13));
		entities.add(new MarketClassifyEntity("14", "异能", 3, "这个是玄幻", 14));
		entities.add(new MarketClassifyEntity("15", "超脱", 3, "这个是玄幻", 15));
		entities.add(new MarketClassifyEntity("16", "刺杀", 3, "这个是玄幻", 16));
		entities.add(new MarketClassifyEntity("17", "大明湖畔", 3, "这个是玄幻", 17));
		entities.add(new MarketClassifyEntity("18", "气定神闲", 3, "这个是玄幻", 18));
		entities.add(new MarketClassifyEntity("19", "意气风发", 3, "这个是玄幻", 19));
		entities.add(new MarketClassifyEntity("110", "时光沙漏", 3, "这个是玄幻", 20));
		entities.add(new MarketClassifyEntity("111", "诡诈", 3, "这个是玄幻", 21));

		result.setMarketClassEntities(entities);
		return result;
	}

	/**
	 * Unlike the other two builders, this one does not wait, and it returns a plain list rather
	 * than a wrapper entity.
	 */
	public static List<TagEntity> mockTags() {
		List<TagEntity> mockTags = new ArrayList<TagEntity>();
		mockTags.add(new TagEntity("武侠玄幻", "武侠玄幻"));
		mockTags.add(new TagEntity("都市言情", "都市言情"));
		mockTags.add(new TagEntity("警匪", "警匪"));
		mockTags.add(new TagEntity("诡诈", "诡诈"));
		mockTags.add(new TagEntity("圣王大钟寺", "圣王大钟寺"));
		mockTags.add(new TagEntity("果园老农", "果园老农"));
		mockTags.add(new TagEntity("古墓丽影", "古墓丽影"));
		mockTags.add(new TagEntity("青春铭", "青春铭"));
		mockTags.add(new TagEntity("酒醒入定", "酒醒入定"));
		mockTags.add(new TagEntity("气定神闲", "气定神闲"));
		return mockTags;
	}

	public static BooksItemList mockBooks() {
		waitForRandom();
		BooksItemList bookItems = new BooksItemList();
		ArrayList<BookEntity> books = new ArrayList<BookEntity>();
		books.add(new BookEntity("108021", "致我们即将逝去的青春", "尼格罗唯其尼格罗唯其尼格罗唯其，尼格罗唯其尼格罗唯其！"
				+ "尼格罗唯其尼格罗唯其尼格罗唯其。。。", "赵薇", 1, 0, 1000000L));
		// Only this entry uses the constructor with two extra int arguments; every other book
		// passes seven values.
		books.add(new BookEntity("105", "总裁的欢喜冤家", "他听从千年之前她对他说的话守护者魔界，再次到她隐藏身份只想守护她保护她，"
				+ "每一次都想对她温柔一点。", "丽兰儿", 1, 0, 20103023L, 1000, 0));
		books.add(new BookEntity("106", "暗算上部-深海突围", "仓古岁月，无声时空。在这无声的时空里，是摧残星月，奇才的戒指。"
				+ "还有星辰气势磅礴的诞生于毁灭。", "人精性", 1, 0, 10012L));
		books.add(new BookEntity("106", "紫贝壳的约定", "十五年前的一句誓言，约定医生。传说拥有紫贝壳的恋人就是完美的恋人，"
				+ "紫贝壳的信物，完美的爱恋现在开始，一堆贝壳，让两个人约定了一生。", "刘谦", 1, 0, 1023L));
		books.add(new BookEntity("104", "拽上我的复仇公主", "尼格罗唯其尼格罗唯其尼格罗唯其，尼格罗唯其尼格罗唯其！尼格罗唯其尼格罗唯其尼格罗唯其。。。",
				"赵薇", 1, 0, 111123L));
		books.add(new BookEntity("101", "檀香刑", "尼格罗唯其尼格罗唯其尼格罗唯其，尼格罗唯其尼格罗唯其！尼格罗唯其尼格罗唯其尼格罗唯其。。。",
				"赵薇", 1, 0, 98345L));
		books.add(new BookEntity("102", "世界史", "尼格罗唯其尼格罗唯其尼格罗唯其，尼格罗唯其尼格罗唯其！尼格罗唯其尼格罗唯其尼格罗唯其。。。",
				"赵薇", 1, 0, 2391L));
		books.add(new BookEntity("103", "步步惊心", "尼格罗唯其尼格罗唯其尼格罗唯其，尼格罗唯其尼格罗唯其！尼格罗唯其尼格罗唯其尼格罗唯其。。。",
				"赵薇", 1, 0, 1101002L));

		bookItems.setBookEntities(books);
		return bookItems;
	}

	public static void waitForRandom() {
		// nextInt(2) yields 0 or 1, so the wait is 1 or 2 seconds.
		int seconds = random.nextInt(2) + 1;
		waitFor(seconds);
	}

	public static void waitFor(long seconds) {
		try {
			// seconds is a long, so the product is computed in long; waitFor(2) sleeps 2000 ms.
			Thread.sleep(1000 * seconds);
		} catch (InterruptedException e) {
			// Thread.sleep clears the interrupted status when it throws, and this handler does not
			// set it again, so the caller returns normally with no sign of the interrupt.
			e.printStackTrace();
		}
	}
}

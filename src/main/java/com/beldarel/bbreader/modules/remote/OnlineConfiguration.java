/*
 * Builds store-server request URLs from a base address and tops them up with account and client
 * query parameters. EndPoints fixes the base and static-resource addresses once, when the class is
 * first loaded, and derives every path constant and URL builder from them. configUrl recognises a
 * URL by those same bases and appends the uid, version, channel and platform values it lacks. The
 * bases come from system properties, so those must be set before EndPoints is first touched; later
 * changes have no effect.
 */
package com.beldarel.bbreader.modules.remote;

import com.beldarel.bbreader.account.BlendAccount;
import com.beldarel.bbreader.common.URLToolkits;

public class OnlineConfiguration {

	/**
	 * 尝试为URL进行配置
	 */
	public static String configUrl(String url) {
		// Only URLs containing SelfUriPart or BaseUrl are changed, and any other URL comes back as
		// given. A null url throws NullPointerException here.
		if (url.contains(EndPoints.SelfUriPart) || url.contains(EndPoints.BaseUrl)) {
			// Picks ? for the first parameter and & after that; each branch sets the flag after
			// appending. For example, a bare .../querytiles.proc becomes
			// .../querytiles.proc?uid=<id>&br_version=8100&br_channel=10004&platform=a.
			boolean hasFirstParam = url.contains("?");
			// The uid parameter itself, not a longer name such as tpuid, skips the append.
			if (!url.contains("?uid=") && !url.contains("&uid=")) {
				url += getParamDivider(hasFirstParam) + "uid=" + BlendAccount.Instance.getAccount().getSaAcctId();
				hasFirstParam = true;
			}

			// These are plain substring tests, so the name appearing anywhere in the URL, even in
			// the path or in a value, skips the append.
			if (!url.contains("br_version")) {
				url += getParamDivider(hasFirstParam) + "br_version=" + "8100";
				hasFirstParam = true;
			}

			if (!url.contains("br_channel")) {
				url += getParamDivider(hasFirstParam) + "br_channel=" + "10004";
				hasFirstParam = true;
			}

			if (!url.contains("platform")) {
				url += getParamDivider(hasFirstParam) + "platform=" + "a";
			}

			if (!url.startsWith("http://") && !url.startsWith("https://")) {
				url = "http://" + url;
			}
		}
		return url;
	}

	private static String getParamDivider(boolean hasFirstParam) {
		return hasFirstParam ? "&" : "?";
	}

	public static class EndPoints {
		// Both can be pointed at another store with the system properties bbreader.store.url and
		// bbreader.store.static.url (the store stand-in in stubs/ sets them).
		public static final String BaseUrl = System.getProperty("bbreader.store.url", "http://203.0.113.10:8085/snrs");
		public static final String SelfUriPart = "books.example";
		public static final String StaticResourceBaseUrl = System.getProperty("bbreader.store.static.url", "http://203.0.113.10");

		/**
		 * Static initializers run in textual order, and a forward reference by simple name will
		 * not compile, so BaseUrl and StaticResourceBaseUrl must stay above everything built from
		 * them.
		 */
		public static final String CheckUpgradeUrl = BaseUrl + "/api/upgrade/v1.php";

		public static final String searchByKeywords = BaseUrl + "/api/store/search.proc";

		/**
		 * Arguments are joined in raw, with no URL encoding; only searchByKeywords(String) encodes
		 * its input.
		 */
		public static String querySuggestBooks(String thirdPlatform, String thirdPlatformUid, int begin, int end) {
			return BaseUrl + "/api/store/suggests.proc?begin=" + begin + "&end=" + end + "&tp=" + thirdPlatform
					+ "&tpuid=" + thirdPlatformUid;
		}
		/**
		 * A method and a field may share a name in Java, so both querySuggestBooks and
		 * searchByKeywords exist as the bare path and as a builder.
		 */
		public static final String querySuggestBooks = BaseUrl + "/api/store/suggests.proc";

		public static String getBookExtraInfo(String bookGuid) {
			return queryBookExtraInfo + "?bookid=" + bookGuid;
		}
		public static final String queryBookExtraInfo = BaseUrl + "/api/store/bookinfo.proc";

		public static final String queryMarketClassifies = BaseUrl + "/api/store/querytiles.proc";

		public static String getBookCoverUrl(String bookGuid) {
			return bookCover + bookGuid + ".cover.jpg";
		}
		public static final String bookCover = StaticResourceBaseUrl + "/publish/book_covers/";

		public static String querySimpleChapters(String bookid, int from) {
			return querySimpleChapters + "?bookid=" + bookid + "&from=" + from;
		}
		public static final String querySimpleChapters = BaseUrl + "/api/store/querysimplechapters.proc";

		public static String queryBooks(String marketCId, int beginIndex, int endIndex) {
			return queryBooks + "?mcid=" + marketCId + "&begin=" + beginIndex + "&end=" + endIndex;
		}
		public static final String queryBooks = BaseUrl + "/api/store/querytilebooks.proc";

		public static String searchByKeywords(String key) {
			return searchByKeywords + "?keywords=" + URLToolkits.tryEncode(key);
		}

		public final static String querySearchTags = BaseUrl + "/api/searchtags";

		/**
		 * Uses the same path as downloadChapters, with a fixed range of 1 to 10.
		 */
		public static String getDownloadBBKMetaUrl(String bookGuid) {
			return downloadBBKMeta + "?bookid=" + bookGuid + "&begin=1&end=10";
		}
		public static final String downloadBBKMeta = BaseUrl + "/api/download/bookpartial.proc";

		public static String getDownloadChaptersPkgUrl(String bookGuid, int fromIndex, int toIndex) {
			return downloadChapters + "?bookid=" + bookGuid + "&begin=" + fromIndex + "&end="
					+ toIndex;
		}
		public static final String downloadChapters = BaseUrl + "/api/download/bookpartial.proc";
	}
}

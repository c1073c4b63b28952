package com.beldarel.bbreader.modules.reader.bbkextension;

import com.dradator.common.Action;
import com.dradator.common.RemoteResult;
import com.beldarel.snrs.bbk.BBKFile;

/**
 * Reference-counted access to BBK files: each successful open needs one releaseSync.
 */
public interface IBBKFilesPool {
	void openAsync(String bbkPathUri, Action<RemoteResult<BBKFile>> callback);
	BBKFile openSync(String bbkPathUri);
	void releaseSync(BBKFile bbkFile);
}

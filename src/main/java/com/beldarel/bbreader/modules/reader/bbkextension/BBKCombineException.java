/*
 * Checked exception for a failed chapter combine; BBKDownloader passes it to onInterrupted when a
 * block's downloadAndCombine result reports no combine.
 */
package com.beldarel.bbreader.modules.reader.bbkextension;

public class BBKCombineException extends Exception {

    private static final long serialVersionUID = 2304948616756774566L;

    public BBKCombineException() {
        super();
    }

    public BBKCombineException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public BBKCombineException(String detailMessage) {
        super(detailMessage);
    }

    public BBKCombineException(Throwable throwable) {
        super(throwable);
    }
}

/*
 * Outcome of one block download-and-combine: whether the combine succeeded and how many chapters
 * it added. BBKDownloader reads a success with 0 chapters as the end of the book.
 */
package com.beldarel.bbreader.modules.reader.bbkextension;

public class CombineResult {

    /**
     * Success result. A count of 0 ends the download chain as completed.
     */
    public static CombineResult createCombinedResult(int combinedChaptersNum) {
        CombineResult result = new CombineResult();
        result.hasCombined = true;
        result.combinedChpatersNum = combinedChaptersNum;

        return result;
    }

    /**
     * Failure result, which BBKDownloader turns into onInterrupted. The count keeps its default of
     * 0.
     */
    public static CombineResult createFailureCombineResult() {
        CombineResult result = new CombineResult();
        result.hasCombined = false;

        return result;
    }

    private boolean hasCombined;
    /**
     * Meaningful only when hasCombined is true.
     */
    private int combinedChpatersNum;

    /**
     * @return the hasCombined
     */
    public boolean isHasCombined() {
        return hasCombined;
    }

    /**
     * @param hasCombined the hasCombined to set
     */
    public void setHasCombined(boolean hasCombined) {
        this.hasCombined = hasCombined;
    }

    /**
     * @return the combinedChpatersNum
     */
    public int getCombinedChpatersNum() {
        return combinedChpatersNum;
    }

    /**
     * @param combinedChpatersNum the combinedChpatersNum to set
     */
    public void setCombinedChpatersNum(int combinedChpatersNum) {
        this.combinedChpatersNum = combinedChpatersNum;
    }
}

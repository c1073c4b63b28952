/*
 * Callback through which an implementer receives a line count.
 */
package com.beldarel.bbreader.controls;

public interface ILineCount {
    void reportLineNumber(int lineCount);
    
}

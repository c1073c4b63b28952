package com.beldarel.bbreader.modules.shelf;

import com.beldarel.bbreader.BrActivityBase;

/**
 * The main shelf screen that the splash opens.
 */
public class MainShelfActivity extends BrActivityBase {
}

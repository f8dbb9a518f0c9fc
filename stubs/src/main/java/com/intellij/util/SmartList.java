// Stand-in for the host IDE's API: a list that is small when it holds few elements (here a plain ArrayList).
package com.intellij.util;

import java.util.ArrayList;

public class SmartList<E> extends ArrayList<E> {
}

/*
 * Wraps a list of results of type T as one value, keeping the list reference it is given.
 */
package com.ixriza.im.chat.ui.share;

import java.util.List;

public class SearchResult<T> {
    public List<T> result;

    public SearchResult(List<T> result) {
        this.result = result;
    }
}

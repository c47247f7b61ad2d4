// Stand-in for the Baidu map SDK's SearchResult, written from this project's callers:
// the error code of a search answer.
package com.baidu.mapapi.search.core;

public class SearchResult {

    public enum ERRORNO {
        NO_ERROR, RESULT_NOT_FOUND
    }

    public ERRORNO error;
}
